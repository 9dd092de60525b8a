/*
 * Static helpers that every test class uses to read the MemoryData preferences, move the main
 * looper's clock, tap views, press Back, and read text, visibility and backgrounds. tap and
 * pressBack end with idle(0), so anything the app posted runs before the next assertion. waitFor
 * is the one helper that lets real time pass, for work done on timer threads rather than on the
 * looper clock.
 */
package ch.evrelix.memorytraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests do as a user: taps, Back, time passing; and what they read off the screen. */
final class TestSupport {
    private TestSupport() {
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. Robolectric gives each test a fresh application, so these
        // preferences start empty.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MemoryData", 0);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs each task due in that span; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void pressBack(Activity activity) {
        // Sends both the down and the up of the key, as a real press would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** The quit rule: a first Back shows the prompt for 10 s, a second Back within them finishes. */
    static void assertBackTwiceQuits(Activity activity, int prompt) {
        pressBack(activity);
        assertEquals(activity.getString(prompt), text(activity, R.id.dialog));
        assertTrue(shown(activity, R.id.dialogframe));
        assertFalse(activity.isFinishing());
        // After 10 s the prompt has hidden and the first press no longer counts, so the next press
        // starts over and only the one after it finishes.
        idle(10000);
        assertFalse(shown(activity, R.id.dialogframe));
        pressBack(activity);
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /** The screen started the given activity and closed itself; returns the intent it started. */
    static Intent assertSwitchedTo(Activity activity, Class<? extends Activity> next) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return started;
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A hidden view is never clicked, as a user could not reach it; the error names the view's
        // resource entry.
        if (!view.isShown()) {
            throw new AssertionError("not on screen: " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle(0);
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // Checks only the view's own flag, unlike isShown, so a VISIBLE child inside a hidden
        // parent counts as shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int backgroundRes(Activity activity, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Lets real time pass for timer threads, running what they post to the main looper. */
    static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Polls every 20 ms of wall time and runs due looper tasks between polls without moving
        // the looper clock. It returns false once the deadline has passed with the condition still
        // false.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            idle(0);
        }
        return true;
    }

    static long adLogs(String part) {
        // Counts messages under the Ads tag that contain part, so a short part such as "loadAd"
        // matches every kind of load.
        return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.contains(part)).count();
    }
}
