/*
 * Plugs the directions training into GameTestBase. Six buttons each enter one direction, and
 * playback is read off the anzeige text by finding it in either word list. The training's own test
 * checks that the shown words stay in the language that was set when the game opened.
 */
package ch.evrelix.memorytraining;

import static ch.evrelix.memorytraining.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionActivityTest extends GameTestBase<DirectionActivity> {
    private static final int[] BUTTONS = {R.id.d0, R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5};
    private static final List<String> ENGLISH = Arrays.asList(
            "Turn left", "Go straight on", "Turn right", "Go up", "Turn around", "Go down");
    private static final List<String> GERMAN = Arrays.asList(
            "Biege links ab", "Gehe geradeaus", "Biege rechts ab", "Gehe hinauf", "Umdrehen", "Gehe hinunter");

    @Override
    int choice() {
        return 4;
    }

    @Override
    String key() {
        return "DIRECTION";
    }

    @Override
    String tutorialKey() {
        return "TUTORIAL_DIRECTION";
    }

    @Override
    int interstitial() {
        return R.string.interstitial_directions;
    }

    @Override
    List<Integer> watch(DirectionActivity a) throws InterruptedException {
        // indexOf gives -1 for the list that lacks the text, so max takes the index from whichever
        // language matches. A text found in neither list stays -1 and fails watchDisplay's check.
        return watchDisplay(a, now -> Math.max(ENGLISH.indexOf(now), GERMAN.indexOf(now)));
    }

    @Override
    void enter(DirectionActivity a, int element) {
        tap(a, BUTTONS[element]);
    }

    @Test
    public void wordsKeepTheLanguageTheGameOpenedIn() throws InterruptedException {
        prefs().edit().putBoolean("LANGUAGE", true).commit();
        DirectionActivity a = openPlaying();
        // German is on when the game opens and is switched off right after. The word shown later
        // must still be German, while the comments read "Watch" and "Correct" in English.
        prefs().edit().putBoolean("LANGUAGE", false).commit();
        // Tapping every button during playback must leave the comments at "Watch".
        for (int button : BUTTONS) {
            tap(a, button);
        }
        assertEquals("Watch", text(a, R.id.comments));
        List<Integer> sequence = watch(a);
        enter(a, sequence.get(0));
        assertEquals(GERMAN.get(sequence.get(0)), text(a, R.id.anzeige));
        assertEquals("Correct", text(a, R.id.comments));
    }
}
