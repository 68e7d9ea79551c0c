package com.ixmevo.managecenter.message;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmevo.managecenter.Harness;
import com.ixmevo.managecenter.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Lists, rows and gestures of the message and share screens. */
public abstract class ListHarness extends Harness {

    /** The row view the list's adapter makes for position i. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    protected static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    protected static void clickRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickText(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag over the list's pull layout: scrolled to the end, then pulled up (dy < 0) or down. */
    protected static void pull(View root, int dy) {
        ScrollView scroll = root.findViewById(R.id.pull_scrollview);
        scroll.scrollTo(0, dy < 0 ? scroll.getChildAt(0).getHeight() : 0);
        drag(root.findViewById(R.id.refresh_view), dy);
    }

    /** The content of the popup the screen showed last. */
    protected static View popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup.getContentView();
    }

    /** Turns the popup's wheels (year, month, day, hour, minute) to this time. */
    protected static void wheel(View popup, Calendar c) {
        ViewGroup wheels = popup.findViewById(R.id.timepickerview);
        int[] values = {c.get(Calendar.YEAR) - 1970, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
    }

    /** Today plus days, at hour:00. */
    protected static Calendar day(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    protected static String minutes(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
    }
}
