/*
 * Stand-in for the MagicIndicator library's SimplePagerTitleView (not served by any registry): a
 * centred text title shown in the selected colour while its page is the current one, otherwise in
 * the normal colour.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    protected int normalColor = 0xFF666666;
    protected int selectedColor = 0xFF000000;
    protected float selectedFraction;

    public SimplePagerTitleView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        setMinHeight((int) (40 * density));
        applyColor();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        applyColor();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        applyColor();
    }

    @Override
    public void onSelectedFraction(float fraction) {
        selectedFraction = fraction;
        applyColor();
    }

    protected void applyColor() {
        setTextColor(selectedFraction >= 0.5f ? selectedColor : normalColor);
    }
}
