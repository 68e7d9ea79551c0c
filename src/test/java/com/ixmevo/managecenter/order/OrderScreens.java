package com.ixmevo.managecenter.order;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.haibin.calendarview.CalendarView;
import com.ixmevo.managecenter.Harness;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrderByStatus;
import com.ixmevo.managecenter.net.NetworkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/** Helpers shared by the booking, my-bookings, approval and order-centre tests. */
abstract class OrderScreens extends Harness {

    /** Signs in and opens the home screen once its device tree has loaded. */
    static MainActivity home(String account, String password) {
        signIn(account, password);
        MainActivity home = start(MainActivity.class);
        ListView tree = home.findViewById(R.id.lv_equipment);
        waitFor("device tree", () -> tree.getAdapter().getCount() > 0);
        return home;
    }

    /** The day n days from today. */
    static Calendar day(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return c;
    }

    /** The calendar's key of that day (Calendar.toString of the stand-in: yyyyMMdd). */
    static String key(Calendar c) {
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** The slot rows' date text ("MM-dd"). */
    static String mmdd(Calendar c) {
        return key(c).substring(4, 6) + "-" + key(c).substring(6);
    }

    /** The tv_time text the screens show for that day ("Y-M-D", not padded). */
    static String date(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Chooses the day in a screen's calendar: ll_before/ll_next to its month, then a tap on its cell (six weeks from Sunday). */
    static void pickDay(Activity screen, Calendar day) {
        String[] shown = text(screen, R.id.tv_time).split("-");
        int months = (day.get(Calendar.YEAR) - Integer.parseInt(shown[0])) * 12 + day.get(Calendar.MONTH) + 1 - Integer.parseInt(shown[1]);
        for (; months != 0; months -= Integer.signum(months)) {
            settle();
            click(screen, months > 0 ? R.id.ll_next : R.id.ll_before);
        }
        settle();
        CalendarView calendar = screen.findViewById(R.id.calendarView);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float top = 32 * calendar.getResources().getDisplayMetrics().density;
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = top + (calendar.getHeight() - top) / 6f * (cell / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field of a stand-in view (what it shows). */
    static Object field(Object view, String name) {
        try {
            Field f = view.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until every request sent has been answered, so a late answer cannot overwrite a newer one. */
    static void settle() {
        OkHttpClient client = (OkHttpClient) field(NetworkManager.getInstance(), "okHttpClient");
        waitFor("the answers", () -> client == null || client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The days the calendar marks. */
    static Map<?, ?> marks(CalendarView calendar) {
        return (Map<?, ?>) field(calendar, "schemes");
    }

    /** The rows a RecyclerView shows, laid out. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return out;
    }

    /** The texts of one view id in each row. */
    static List<String> texts(List<View> rows, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The rows a list shows. */
    static List<View> rows(AdapterView<?> list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getView(i, null, list));
        }
        return out;
    }

    /** Taps the list row whose view `id` shows `text`. */
    static void clickRow(AdapterView<?> list, int id, String text) {
        List<String> shown = texts(rows(list), id);
        int i = shown.indexOf(text);
        assertTrue(text + " in " + shown, i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view under root that shows this text (a tab title, a dialog button). */
    static void clickText(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab page shown in a tabbed screen (my bookings, approval). */
    static View tab(Activity screen) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The list of the tab page shown. */
    static ListView page(Activity screen) {
        return tab(screen).findViewById(R.id.lv_reservation);
    }

    /** Opens the order with this id from the shown tab, and waits for its details. */
    static <T extends Activity> T openOrder(Activity tabs, int id, Class<T> screen) {
        int[] at = {-1};
        waitFor("order " + id + " in the list", () -> {
            for (int i = 0; i < page(tabs).getAdapter().getCount(); i++) {
                if (((EquipmentOrderByStatus) page(tabs).getAdapter().getItem(i)).getId() == id) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        page(tabs).performItemClick(null, at[0], at[0]);
        T details = next(screen);
        waitFor("order " + id, () -> text(details, R.id.tv_status).length() > 0);
        return details;
    }

    /** The popup shown last (time wheels, lead time). */
    static View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Turns the popup's hour and minute wheels (minutes in steps of 5) and confirms. */
    static void pickTime(Activity screen, int field, int hour, int minute) {
        click(screen, field);
        ViewGroup wheels = popup().findViewById(R.id.timepickerview);
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(1)).setValue(minute / 5);
        popup().findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
