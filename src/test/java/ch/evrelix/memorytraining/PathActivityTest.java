/*
 * Plugs the paths training into GameTestBase. Playback is read from which of the four tiles the
 * red marker sits on. Input is one continuous drag: the first element is a touch down and each
 * later element is a move. The fingerDown field links the two hooks, since watch clears it so each
 * answer starts with a down and enter sets it. Points are one less than the path length, and hard
 * mode shows two elements.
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
public class PathActivityTest extends GameTestBase<PathActivity> {
    private static final int[] TILES = {R.id.w1, R.id.w2, R.id.w3, R.id.w4};
    /**
     * True once the current answer has its first element entered. watch clears it, and so does a
     * test after lifting the finger.
     */
    private boolean fingerDown;

    @Override
    int choice() {
        return 2;
    }

    @Override
    String key() {
        return "PATH";
    }

    @Override
    String tutorialKey() {
        return "TUTORIAL_PATH";
    }

    @Override
    int interstitial() {
        return R.string.interstitial_paths;
    }

    @Override
    int hardShown() {
        return 2;
    }

    @Override
    int pointsFor(int length) {
        // A path of 3 tiles scores 2.
        return length - 1;
    }

    @Override
    List<Integer> watch(PathActivity a) throws InterruptedException {
        fingerDown = false;
        View red = a.findViewById(R.id.red);
        List<Integer> shown = new ArrayList<>();
        assertTrue(waitFor(() -> {
            for (int i = 0; i < TILES.length; i++) {
                View tile = a.findViewById(TILES[i]);
                // The marker is on a tile only when their positions match exactly.
                boolean on = red.getX() == tile.getX() && red.getY() == tile.getY();
                // A tile is added when the visible marker sits on it and it differs from the last
                // one recorded, so the marker resting across many polls counts once.
                if (shown(a, R.id.red) && on && (shown.isEmpty() || shown.get(shown.size() - 1) != i)) {
                    shown.add(i);
                }
            }
            return "Repeat".equals(text(a, R.id.comments));
        }, 15000));
        // Once playback ends, the marker must be hidden.
        assertFalse(shown(a, R.id.red));
        return shown;
    }

    @Override
    void enter(PathActivity a, int element) {
        View tile = a.findViewById(TILES[element]);
        // Only the first element is a down. Later elements are moves to the next tile's centre,
        // with no lift in between.
        touch(a, fingerDown ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN, centreX(tile), centreY(tile));
        fingerDown = true;
    }

    @Test
    public void liftingMidPathGoesOnFromLastTileAndNearTouchCounts() throws InterruptedException {
        PathActivity a = openPlaying();
        List<Integer> path = watch(a);
        View first = a.findViewById(TILES[path.get(0)]);
        // Down 15 px above the first tile, within the 20 px margin.
        touch(a, MotionEvent.ACTION_DOWN, centreX(first), first.getY() - 15);
        // The near touch already counts as the first tile.
        assertEquals("Correct", text(a, R.id.comments));
        touch(a, MotionEvent.ACTION_UP, centreX(first), first.getY() - 15);
        // After the lift, the next enter must start with a new down.
        fingerDown = false;
        enter(a, path.get(0));
        enter(a, path.get(1));
        // Restarting from the first tile and moving to the second completes a path of 2, worth 1
        // point.
        assertEquals("1", text(a, R.id.points));
    }

    @Test
    public void touchesOffTheTilesEndTheGameUnlessNotTaken() throws InterruptedException {
        PathActivity a = openPlaying();
        View root = a.findViewById(R.id.red).getRootView();
        float midX = root.getWidth() / 2f;
        // A touch mid-screen during playback must not end the game, because the following watch
        // still has to reach "Repeat".
        touch(a, MotionEvent.ACTION_DOWN, midX, root.getHeight() / 2f);
        touch(a, MotionEvent.ACTION_UP, midX, root.getHeight() / 2f);
        watch(a);
        // The bottom button strip is not taken.
        touch(a, MotionEvent.ACTION_DOWN, midX, root.getHeight() - 2);
        touch(a, MotionEvent.ACTION_UP, midX, root.getHeight() - 2);
        // Nor is a touch while a dialog shows.
        tap(a, R.id.back);
        touch(a, MotionEvent.ACTION_DOWN, midX, 10);
        touch(a, MotionEvent.ACTION_UP, midX, 10);
        // Neither touch ended the game.
        assertFalse(shown(a, R.id.tryagain));
        tap(a, R.id.dialogframe);
        // With the dialog dismissed, a down near the top of the screen ends the game at once and
        // counts one play.
        touch(a, MotionEvent.ACTION_DOWN, midX, 10);
        assertTrue(shown(a, R.id.tryagain));
        assertEquals(1, prefs().getInt("#PLAYPATH", 0));
    }
}
