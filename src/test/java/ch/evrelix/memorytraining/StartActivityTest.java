/*
 * Checks the start screen through its controls. The tests cover the first-run intro and tutorial,
 * stepping through the four trainings with the arrows, and the language and difficulty toggles.
 * They also cover which screen the start and other-apps buttons open, where the bottom buttons sit
 * with and without a banner, and the Back rule. State passes through the MemoryData preferences,
 * which are set before a screen is built or read after taps. A screen with no TUTORIAL_START
 * stored shows the intro, so every test except the first one uses openAfterTutorial.
 */
package ch.evrelix.memorytraining;

import static ch.evrelix.memorytraining.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity open() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private StartActivity openAfterTutorial() {
        prefs().edit().putBoolean("TUTORIAL_START", false).commit();
        return open();
    }

    @Test
    public void firstRunTutorialPagesThenStoredAsDone() {
        StartActivity a = open();
        assertTrue(shown(a, R.id.dialogframe));
        assertEquals(a.getString(R.string.t_start1), text(a, R.id.dialog));
        // Start and the other-apps button do nothing on the intro page.
        tap(a, R.id.start);
        tap(a, R.id.acul);
        assertNull(shadowOf(a).getNextStartedActivity());
        // The language button works, keeping the intro under its notice.
        tap(a, R.id.lang);
        // The language notice goes above the intro text with a blank line between them, and the
        // tutorial pages that follow are German.
        assertEquals(a.getString(R.string.lang_de) + "\n\n" + a.getString(R.string.t_start1), text(a, R.id.dialog));

        // Dismissing the intro opens the tutorial overlay at page 2.
        tap(a, R.id.dialogframe);
        assertTrue(shown(a, R.id.tutorial));
        assertEquals(a.getString(R.string.t_start2_de), text(a, R.id.dialog));
        int[] pages = {R.string.t_start3_de, R.string.t_start4_de, R.string.t_start5_de};
        for (int page : pages) {
            tap(a, R.id.tutorial);
            assertEquals(a.getString(page), text(a, R.id.dialog));
        }
        // The tap after page 5 closes the overlay and stores the tutorial as done, so a second
        // fresh screen shows no dialog.
        tap(a, R.id.tutorial);
        assertFalse(shown(a, R.id.dialogframe));
        assertFalse(shown(a, R.id.tutorial));
        assertFalse(prefs().getBoolean("TUTORIAL_START", true));
        assertFalse(shown(open(), R.id.dialogframe));
    }

    @Test
    public void arrowsStepTrainingsWithWrapAndShowTitleAndPicture() throws InterruptedException {
        StartActivity a = openAfterTutorial();
        // Five titles for four taps of pr: the last tap wraps from Directions back to Simon, and
        // GAMECHOICE follows as i % 4, ending at 0.
        String[] titles = {"Simon", "Paths", "Numbers", "Directions", "Simon"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(a, R.id.title));
            assertEquals(i % 4, prefs().getInt("GAMECHOICE", 0));
            if (i < 4) {
                tap(a, R.id.pr);
            }
        }
        // From Simon (0), pl wraps backwards to Directions (3); one more tap gives Numbers.
        tap(a, R.id.pl);
        assertEquals(3, prefs().getInt("GAMECHOICE", 0));
        tap(a, R.id.pl);
        assertEquals("Numbers", text(a, R.id.title));
        ImageView img = a.findViewById(R.id.img);
        // The picture may arrive after the title, so the test waits up to 5 s of real time for a
        // drawable.
        assertTrue(waitFor(() -> img.getDrawable() != null, 5000));
    }

    @Test
    public void languageAndDifficultyToggle() {
        StartActivity a = openAfterTutorial();
        // With empty preferences the buttons show English and easy, checked by their background
        // drawables.
        assertEquals(R.drawable.button_en, backgroundRes(a, R.id.lang));
        assertEquals(R.drawable.button_easy, backgroundRes(a, R.id.setting));
        tap(a, R.id.lang);
        assertTrue(prefs().getBoolean("LANGUAGE", false));
        assertEquals(R.drawable.button_de, backgroundRes(a, R.id.lang));
        // Each language tap shows a notice in the language just chosen.
        assertEquals(a.getString(R.string.lang_de), text(a, R.id.dialog));
        tap(a, R.id.lang);
        assertEquals(R.drawable.button_en, backgroundRes(a, R.id.lang));
        assertEquals(a.getString(R.string.lang_en), text(a, R.id.dialog));

        tap(a, R.id.setting);
        assertTrue(prefs().getBoolean("DIFFICULTY", false));
        assertEquals(R.drawable.button_hard, backgroundRes(a, R.id.setting));
        tap(a, R.id.setting);
        assertEquals(R.drawable.button_easy, backgroundRes(a, R.id.setting));
    }

    @Test
    public void startOpensChosenTraining() {
        // The list is in GAMECHOICE order, 0 to 3.
        List<Class<? extends Activity>> games = List.of(MainActivity.class, PathActivity.class, NumberActivity.class, DirectionActivity.class);
        for (int g = 0; g < games.size(); g++) {
            prefs().edit().putInt("GAMECHOICE", g).commit();
            StartActivity a = openAfterTutorial();
            tap(a, R.id.start);
            // Building the started activity from its own intent also checks that the game opens.
            Robolectric.buildActivity(games.get(g), assertSwitchedTo(a, games.get(g))).setup();
        }
    }

    @Test
    public void otherAppsButtonOpensAppsScreen() {
        StartActivity a = openAfterTutorial();
        tap(a, R.id.acul);
        assertSwitchedTo(a, AppsActivity.class);
    }

    @Test
    public void bannerLoadsWithAdsOnAndButtonsSitAboveIt() {
        StartActivity a = openAfterTutorial();
        idle(0);
        View ad = a.findViewById(R.id.adView);
        // Exactly one banner load is logged under the Ads tag.
        assertEquals(1, adLogs("banner loadAd"));
        for (int id : new int[]{R.id.lang, R.id.acul}) {
            View v = a.findViewById(id);
            // Both buttons must end at or above the banner's top edge.
            assertTrue(v.getY() + v.getHeight() <= ad.getTop());
        }
    }

    @Test
    public void noBannerWithAdsOffAndButtonsAtTheBottom() {
        prefs().edit().putBoolean("ADS", false).commit();
        StartActivity a = openAfterTutorial();
        idle(0);
        // With ADS false, no load of any kind is logged.
        assertEquals(0, adLogs("loadAd"));
        for (int id : new int[]{R.id.lang, R.id.acul}) {
            View v = a.findViewById(id);
            // Each button's bottom edge equals its parent's height, so it sits flush at the
            // bottom. The cast truncates getY before the height is added.
            assertEquals(((View) v.getParent()).getHeight(), (int) v.getY() + v.getHeight());
        }
    }

    @Test
    public void backTwiceWithinTenSecondsQuits() {
        StartActivity a = openAfterTutorial();
        // LANGUAGE is unset, so the prompt is English.
        assertBackTwiceQuits(a, R.string.quit_en);
    }
}
