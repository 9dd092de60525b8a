/*
 * Checks the launcher splash screen. The package manager must resolve the launcher intent to it,
 * it must start the start screen only once five seconds of main-looper time have passed, and
 * pausing and stopping it beforehand must leave nothing started.
 */
package ch.evrelix.memorytraining;

import static ch.evrelix.memorytraining.TestSupport.assertSwitchedTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EvreLixActivityTest {

    @Test
    public void splashOpensStartScreenAfterFiveSeconds() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("ch.evrelix.memorytraining");
        // Asks the package manager which activity answers the launcher intent and takes the first
        // match.
        String launcherClass = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        assertEquals(EvreLixActivity.class.getName(), launcherClass);
        Activity splash = Robolectric.buildActivity(EvreLixActivity.class, launcher).setup().get();
        // 4900 ms is just under five seconds, so nothing may have started yet. The next 200 ms
        // bring the total to 5100 ms, past the mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = assertSwitchedTo(splash, StartActivity.class);

        // The start screen built from the splash's own intent must carry an ad view.
        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertTrue(start.findViewById(R.id.adView) != null);
    }

    @Test
    public void pausedSplashStartsNothing() {
        ActivityController<EvreLixActivity> controller = Robolectric.buildActivity(EvreLixActivity.class).setup();
        // The splash is paused and stopped before its delay ends, then ten seconds pass.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
