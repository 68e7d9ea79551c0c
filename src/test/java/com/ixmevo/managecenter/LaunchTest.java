/*
 * Launches the app through its package's launch intent and checks which screen the entry activity
 * opens next, depending on the stored preferences. The launch helper builds EntryActivity and then
 * polls for the next started activity, idling the main looper between polls.
 */
package com.ixmevo.managecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixmevo.managecenter.activity.EntryActivity;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.user.LoginActivity;
import com.ixmevo.managecenter.global.MyApplication;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.pref.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent has to name EntryActivity, so the manifest's launcher entry is
        // checked before the activity is built.
        assertEquals(EntryActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(EntryActivity.class, intent).setup();
        long end = System.currentTimeMillis() + 5000;
        Intent next;
        // The next screen may be started after a delay or from another thread. The loop sleeps 50
        // ms and idles the looper until an intent appears or 5 s pass, and assertNotNull fails the
        // test on timeout.
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(next);
        return next;
    }

    @Test
    public void splashOpensLoginWithoutStoredUser() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void splashOpensHomeForStoredUser() throws Exception {
        // read before the prefs are stored, so the class keeps the hosts of a start without a school
        String host = Net.PORT_HOST;
        // An id other than the -1 default stands for a stored user; net_host and net_port give the
        // server address asserted below.
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "id", 7);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "net_host", "10.1.2.3");
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "net_port", 8123);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // the stored school's server
        assertEquals("http://10.1.2.3:8123", Net.PORT_HOST);
        // Net.PORT_HOST is static and outlives this test, so it is put back for the tests that
        // follow.
        Net.PORT_HOST = host;
    }
}
