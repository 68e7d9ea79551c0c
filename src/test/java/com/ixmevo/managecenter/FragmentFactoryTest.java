/*
 * Checks that the shared FragmentFactory, first obtained with one activity's fragment manager,
 * still places a fragment in a second activity when it is asked again with that second activity's
 * manager and the same container id.
 */
package com.ixmevo.managecenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixmevo.managecenter.global.fragment.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared fragment factory when a second screen (or the same one, recreated) uses it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFactoryTest {

    @Test
    public void aSecondScreenGetsItsOwnFragment() {
        FragmentActivity first = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.getInstance(first.getSupportFragmentManager(), android.R.id.content).fragment(Fragment.class.getName());
        FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.getInstance(second.getSupportFragmentManager(), android.R.id.content).fragment(Fragment.class.getName());
        // Fragment transactions are committed on the main looper, so it has to be idled before the
        // second manager can report the fragment as added.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.getSupportFragmentManager().findFragmentById(android.R.id.content).isAdded());
    }
}
