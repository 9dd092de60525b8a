/*
 * Shared test flow for the four trainings. Each subclass supplies its keys, tutorial and ad
 * string, plus two hooks: watch reads one playback and enter plays one element. The tests here run
 * tutorials, growing rounds, hard mode, the interstitial overlay and Back through those hooks
 * alone. Every game is reached through open, which taps start on a real StartActivity with
 * GAMECHOICE set. The tests set state in the shared preferences before opening and read results
 * back from them afterwards.
 */
package ch.evrelix.memorytraining;

import static ch.evrelix.memorytraining.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/** What the four trainings share, played through each one as a user would. */
public abstract class GameTestBase<A extends Activity> {
    /** The game's index on the start screen (GAMECHOICE) and in its tutorial string names. */
    abstract int choice();

    /** The name in its preference keys, such as SIMON in #PLAYSIMON. */
    abstract String key();

    /**
     * Preference key that is stored false once the game's tutorial is done, and that openPlaying
     * sets false to skip it.
     */
    abstract String tutorialKey();

    /**
     * String resource whose text must appear in the logged interstitial load.
     */
    abstract int interstitial();

    /** Watches the playback until "Repeat" and returns the elements it showed. */
    abstract List<Integer> watch(A a) throws InterruptedException;

    /**
     * Enters one element as input. playRound calls it once per element, in order, with only
     * idle(0) between calls.
     */
    abstract void enter(A a, int element);

    /** How many elements hard mode shows in the second round. */
    int hardShown() {
        return 1;
    }

    /**
     * Points expected after a correct sequence of the given length. The default is one point per
     * element.
     */
    int pointsFor(int length) {
        return length;
    }

    @SuppressWarnings("unchecked")
    A open() {
        // GAMECHOICE is stored zero-based, hence choice() - 1. TUTORIAL_START is set false so the
        // start button acts instead of being held back by the intro.
        prefs().edit().putBoolean("TUTORIAL_START", false).putInt("GAMECHOICE", choice() - 1).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.start);
        Intent intent = shadowOf(start).getNextStartedActivity();
        try {
            // The class is taken from the intent's component, so the test builds whichever
            // activity the start screen actually chose.
            Class<A> game = (Class<A>) Class.forName(intent.getComponent().getClassName());
            A a = Robolectric.buildActivity(game, intent).setup().get();
            // Runs whatever setup posted to the main looper before the test reads the screen.
            idle(0);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    A openPlaying() {
        prefs().edit().putBoolean(tutorialKey(), false).commit();
        return open();
    }

    /** Watches anzeige until "Repeat": each text that follows a blank is one element. */
    List<Integer> watchDisplay(A a, ToIntFunction<String> element) throws InterruptedException {
        List<Integer> shown = new ArrayList<>();
        // A one-element array, so the lambda can update it. Starting blank lets the very first
        // text count.
        String[] last = {""};
        assertTrue(waitFor(() -> {
            String now = text(a, R.id.anzeige);
            // Only a change from blank to text counts. A text held over many polls therefore
            // counts once, and the same element shown twice counts twice when a blank separates
            // the two.
            if (!now.isEmpty() && last[0].isEmpty()) {
                // The mapping must give every shown text an index of 0 or more, and the text
                // itself is the failure message.
                assertTrue(now, element.applyAsInt(now) >= 0);
                shown.add(element.applyAsInt(now));
            }
            last[0] = now;
            return "Repeat".equals(text(a, R.id.comments));
        }, 15000));
        return shown;
    }

    static void touch(Activity a, int action, float x, float y) {
        // The event is dispatched through the activity, so it reaches whichever view lies at x, y.
        // idle(0) then runs anything the handler posted.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
        idle(0);
    }

    static float centreX(View v) {
        // Centre in the parent's coordinates, from getX (left plus translation) plus half the
        // width. For example, x 100 and width 50 give 125.
        return v.getX() + v.getWidth() / 2f;
    }

    static float centreY(View v) {
        return v.getY() + v.getHeight() / 2f;
    }

    List<Integer> playRound(A a, List<Integer> before) throws InterruptedException {
        List<Integer> shown = watch(a);
        List<Integer> sequence = new ArrayList<>(before);
        // In the first round the whole playback is the sequence. Later rounds add only the last
        // shown element to the known ones, so the game may replay everything or only the newest
        // element. For example, before [2, 0] and shown [2, 0, 3] give [2, 0, 3].
        sequence.addAll(before.isEmpty() ? shown : shown.subList(shown.size() - 1, shown.size()));
        for (int element : sequence) {
            enter(a, element);
        }
        // After all elements are entered, the points text must equal pointsFor(sequence length).
        assertEquals("" + pointsFor(sequence.size()), text(a, R.id.points));
        return sequence;
    }

    void lose(A a, List<Integer> sequence) {
        // (first + 1) % 4 never equals the first element; 3 becomes 0, for example. The result is
        // always between 0 and 3, which is valid for every training.
        enter(a, (sequence.get(0) + 1) % 4);
        assertEquals("Wrong", text(a, R.id.comments));
        assertTrue(shown(a, R.id.tryagain));
    }

    @Test
    public void tutorialPagesThenFirstRound() throws InterruptedException {
        prefs().edit().putBoolean("LANGUAGE", true).commit();
        A a = open();
        for (int page = 1; page <= 6; page++) {
            assertTrue(shown(a, R.id.tutorial));
            // Tutorial strings are looked up by name, so page 3 of choice 2 is t_game23_de.
            int id = a.getResources().getIdentifier("t_game" + choice() + page + "_de", "string", a.getPackageName());
            assertEquals(a.getString(id), text(a, R.id.dialog));
            tap(a, R.id.tutorial);
        }
        assertFalse(shown(a, R.id.tutorial));
        assertFalse(shown(a, R.id.dialogframe));
        assertFalse(prefs().getBoolean(tutorialKey(), true));
        // The first round after the tutorial shows two elements.
        assertEquals(2, watch(a).size());
        // Opening again must skip the tutorial because the flag is now stored false.
        A again = open();
        assertFalse(shown(again, R.id.tutorial));
        assertEquals("Watch", text(again, R.id.comments));
    }

    @Test
    public void roundsGrowScoreAndEndInHighscore() throws InterruptedException {
        prefs().edit().putBoolean("ADS", false).commit();
        A a = openPlaying();
        List<Integer> sequence = playRound(a, new ArrayList<>());
        assertEquals(2, sequence.size());
        List<Integer> longer = playRound(a, sequence);
        // The second round must keep the first two elements as its prefix.
        assertEquals(sequence, longer.subList(0, 2));
        int points = pointsFor(3);
        // Three elements were entered correctly; the next playback is watched and then its first
        // element is missed, so the best score is pointsFor(3).
        watch(a);
        lose(a, longer);
        // #PLAY counts finished games: 1 here and 2 after the next loss.
        assertEquals(1, prefs().getInt("#PLAY" + key(), 0));
        assertEquals("New Highscore! " + points, text(a, R.id.dialog));
        assertEquals("Best: " + points, text(a, R.id.highscore));
        assertEquals(points, prefs().getInt("HIGHSCORE" + key(), 0));

        tap(a, R.id.tryagain);
        assertEquals("0", text(a, R.id.points));
        assertFalse(shown(a, R.id.tryagain));
        lose(a, watch(a));
        assertEquals(2, prefs().getInt("#PLAY" + key(), 0));
        // A game below the highscore shows both numbers instead of the new-highscore message.
        assertEquals("Your Highscore: " + points + "\nYour Points: 0", text(a, R.id.dialog));
        assertEquals(0, adLogs("interstitial"));
    }

    @Test
    public void hardModeShowsOnlyTheNewestElement() throws InterruptedException {
        prefs().edit().putBoolean("DIFFICULTY", true).putBoolean("ADS", false).commit();
        A a = openPlaying();
        List<Integer> sequence = playRound(a, new ArrayList<>());
        List<Integer> shown = watch(a);
        assertEquals(hardShown(), shown.size());
        // With hardShown 1 both sublists are empty. With 2, the first shown element must equal the
        // known sequence's element at index 1.
        assertEquals(sequence.subList(3 - hardShown(), 2), shown.subList(0, hardShown() - 1));
        // The newest element is the last one shown.
        sequence.add(shown.get(shown.size() - 1));
        for (int element : sequence) {
            enter(a, element);
        }
        assertEquals("" + pointsFor(3), text(a, R.id.points));
        watch(a);
        lose(a, sequence);
        // Hard mode keeps its own highscore key with a HARD suffix, and the plain key is never
        // written.
        assertEquals(pointsFor(3), prefs().getInt("HIGHSCORE" + key() + "HARD", 0));
        assertFalse(prefs().contains("HIGHSCORE" + key()));
    }

    @Test
    public void interstitialIsAskedBehindLoadOverlay() throws InterruptedException {
        A a = openPlaying();
        lose(a, watch(a));
        // Keeps losing, for up to 30 games, until the load overlay appears, since it need not
        // appear after the first loss.
        for (int tries = 0; !shown(a, R.id.load) && tries < 30; tries++) {
            tap(a, R.id.tryagain);
            lose(a, watch(a));
        }
        assertTrue(shown(a, R.id.load));
        assertTrue(adLogs("interstitial loadAd " + a.getString(interstitial())) > 0);
        View again = a.findViewById(R.id.tryagain);
        // A real touch on tryagain while the overlay shows must not restart the game, so tryagain
        // stays shown.
        touch(a, MotionEvent.ACTION_DOWN, centreX(again), centreY(again));
        touch(a, MotionEvent.ACTION_UP, centreX(again), centreY(again));
        assertTrue(shown(a, R.id.tryagain));
        // Five seconds later the overlay has gone by itself.
        idle(5000);
        assertFalse(shown(a, R.id.load));
    }

    @Test
    public void backButtonAsksFirstAndLeavesOnSecondTapOrAfterGameOver() throws InterruptedException {
        prefs().edit().putBoolean("ADS", false).commit();
        A a = openPlaying();
        tap(a, R.id.back);
        assertEquals(a.getString(R.string.back_en), text(a, R.id.dialog));
        // The prompt hides after 10 s, so the next tap counts as a first one again and only a
        // second tap in a row leaves.
        idle(10000);
        assertFalse(shown(a, R.id.dialogframe));
        tap(a, R.id.back);
        assertFalse(a.isFinishing());
        tap(a, R.id.back);
        assertSwitchedTo(a, StartActivity.class);

        A over = openPlaying();
        lose(over, watch(over));
        // After game over, a single Back tap leaves without asking.
        tap(over, R.id.back);
        assertTrue(over.isFinishing());
    }

    @Test
    public void backKeyTwiceQuits() {
        prefs().edit().putBoolean("LANGUAGE", true).commit();
        A a = openPlaying();
        assertBackTwiceQuits(a, R.string.quit_de);
    }
}
