/*
 * Resolves the app's launcher intent through Robolectric's package manager and checks that it
 * starts MainActivity and leaves it resumed.
 */
package com.valnelin.supershare;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherIntentStartsMainActivity() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valnelin.supershare");
        // Loads the launcher component's class by name; asSubclass throws ClassCastException if it
        // is not an Activity.
        Class<? extends Activity> started =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // setup() drives the activity through create, start and resume; the controller is closed
        // when the block ends.
        try (ActivityController<? extends Activity> controller =
                     Robolectric.buildActivity(started, launch).setup()) {
            assertTrue(controller.get() instanceof MainActivity);
            assertTrue(controller.get().isResumed());
        }
    }
}
