/*
 * Stand-in for the MagicIndicator library's ColorTransitionPagerTitleView (not served by any
 * registry): a SimplePagerTitleView whose colour blends from the normal to the selected colour as
 * its page is swiped in.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    protected void applyColor() {
        setTextColor((Integer) EVALUATOR.evaluate(selectedFraction, normalColor, selectedColor));
    }
}
