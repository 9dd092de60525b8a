/*
 * Plugs the numbers training into GameTestBase. The keys b0 to b9 enter digits, and playback is
 * read from the anzeige text parsed as an integer. The training's own test checks the phone-style
 * key layout and that keys are ignored during playback.
 */
package ch.evrelix.memorytraining;

import static ch.evrelix.memorytraining.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberActivityTest extends GameTestBase<NumberActivity> {
    private static final int[] KEYS = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9};

    @Override
    int choice() {
        return 3;
    }

    @Override
    String key() {
        return "NUMBER";
    }

    @Override
    String tutorialKey() {
        return "TUTORIAL_NUMBER";
    }

    @Override
    int interstitial() {
        return R.string.interstitial_numbers;
    }

    @Override
    List<Integer> watch(NumberActivity a) throws InterruptedException {
        // parseInt throws on a display that is not a number, which fails the watch.
        return watchDisplay(a, Integer::parseInt);
    }

    @Override
    void enter(NumberActivity a, int element) {
        tap(a, KEYS[element]);
    }

    @Test
    public void keypadLikeAPhoneShowsDigitAndIsIgnoredDuringPlayback() throws InterruptedException {
        NumberActivity a = openPlaying();
        // Pressing every key during playback must leave the comments at "Watch".
        for (int key : KEYS) {
            tap(a, key);
        }
        assertEquals("Watch", text(a, R.id.comments));
        View one = a.findViewById(R.id.b1), three = a.findViewById(R.id.b3), four = a.findViewById(R.id.b4);
        View seven = a.findViewById(R.id.b7), eight = a.findViewById(R.id.b8), zero = a.findViewById(R.id.b0);
        // Phone layout: 1 sits left of 3 on the same row, with 4 below it and 7 below 4. Then 0
        // sits below 7, in the same column as 8.
        assertTrue(one.getX() < three.getX() && one.getY() == three.getY() && one.getY() < four.getY());
        assertTrue(four.getY() < seven.getY() && seven.getY() < zero.getY() && zero.getX() == eight.getX());

        List<Integer> digits = watch(a);
        enter(a, digits.get(0));
        // The entered digit is echoed in anzeige.
        assertEquals("" + digits.get(0), text(a, R.id.anzeige));
        assertEquals("Correct", text(a, R.id.comments));
    }
}
