/*
 * Plugs the Simon training into GameTestBase. Each of the four squares has a plain view and a lit
 * view. Playback is read from which lit view is visible, and input is a real touch down and up at
 * a square's centre. The training's own test checks that a touch lights a square only while held
 * and that input is ignored during playback.
 */
package ch.evrelix.memorytraining;

import static ch.evrelix.memorytraining.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameTestBase<MainActivity> {
    private static final int[] PLAIN = {R.id.y, R.id.g, R.id.r, R.id.b};
    private static final int[] LIT = {R.id.y_a, R.id.g_a, R.id.r_a, R.id.b_a};

    @Override
    int choice() {
        return 1;
    }

    @Override
    String key() {
        return "SIMON";
    }

    @Override
    String tutorialKey() {
        return "TUTORIAL_GAME";
    }

    @Override
    int interstitial() {
        return R.string.interstitial_simon;
    }

    /**
     * Index of the first visible lit view, or -1 when all are dark.
     */
    private static int lit(MainActivity a) {
        for (int i = 0; i < LIT.length; i++) {
            if (shown(a, LIT[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    List<Integer> watch(MainActivity a) throws InterruptedException {
        List<Integer> shown = new ArrayList<>();
        int[] last = {-1};
        assertTrue(waitFor(() -> {
            int now = lit(a);
            // A square counts when it changes from dark to lit, so one square shown twice counts
            // twice if a dark gap separates the two. While a square is lit, its plain view must be
            // hidden.
            if (now >= 0 && last[0] < 0) {
                assertFalse(shown(a, PLAIN[now]));
                shown.add(now);
            }
            last[0] = now;
            return "Repeat".equals(text(a, R.id.comments));
        }, 10000));
        return shown;
    }

    @Override
    void enter(MainActivity a, int element) {
        View square = a.findViewById(PLAIN[element]);
        touch(a, MotionEvent.ACTION_DOWN, centreX(square), centreY(square));
        touch(a, MotionEvent.ACTION_UP, centreX(square), centreY(square));
    }

    @Test
    public void touchLightsSquareUntilLiftedAndIsIgnoredDuringPlayback() throws InterruptedException {
        MainActivity a = openPlaying();
        View green = a.findViewById(R.id.g);
        touch(a, MotionEvent.ACTION_DOWN, centreX(green), centreY(green));
        // The press came during playback, so it must not be judged and the comments stay at
        // "Watch".
        assertEquals("Watch", text(a, R.id.comments));
        touch(a, MotionEvent.ACTION_UP, centreX(green), centreY(green));
        List<Integer> sequence = watch(a);
        View square = a.findViewById(PLAIN[sequence.get(0)]);
        touch(a, MotionEvent.ACTION_DOWN, centreX(square), centreY(square));
        // A touch down alone is judged: "Correct" appears before the finger lifts.
        assertEquals("Correct", text(a, R.id.comments));
        assertTrue(shown(a, LIT[sequence.get(0)]));
        // Slid off before lifting: the square still goes dark and takes the next press.
        touch(a, MotionEvent.ACTION_UP, 1, 1);
        assertFalse(shown(a, LIT[sequence.get(0)]));
        touch(a, MotionEvent.ACTION_DOWN, centreX(square), centreY(square));
        assertTrue(shown(a, LIT[sequence.get(0)]));
        touch(a, MotionEvent.ACTION_UP, centreX(square), centreY(square));
        assertFalse(shown(a, LIT[sequence.get(0)]));
        // After the lift the plain square is visible again.
        assertTrue(shown(a, PLAIN[sequence.get(0)]));
    }
}
