package com.ixmevo.managecenter;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevo.managecenter.activity.EntryActivity;
import com.ixmevo.managecenter.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start command (README): starts the stand-in backend on loopback, points the app's two
 * fixed addresses at it, launches the app as its host does (the manifest's Application, then the
 * launcher screen) and prints the screen it reaches with the schools it loaded.
 * Run with: mvn -B test -Dtest=StartApp -Dtest.output.file=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Harness {

    @Test
    public void start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(EntryActivity.class, launch);
        LoginActivity login = next(LoginActivity.class);
        // The school button opens the list once the school list has loaded.
        waitFor("the school list", () -> {
            login.findViewById(R.id.image_setting).performClick();
            return ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.lv_school) != null;
        });
        ListView schools = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.lv_school);
        StringBuilder out = new StringBuilder("Screen reached: " + login.getClass().getSimpleName() + "\nSchools:");
        for (int i = 0; i < schools.getAdapter().getCount(); i++) {
            out.append("\n  ").append(((TextView) schools.getAdapter().getView(i, null, schools).findViewById(R.id.tv_manage_name)).getText());
        }
        System.out.println(out);
    }
}
