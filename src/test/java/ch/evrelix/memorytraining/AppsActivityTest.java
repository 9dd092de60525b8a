/*
 * Drives the other-apps screen as a user would. Each test clears TUTORIAL_START, taps acul on a
 * real StartActivity and builds AppsActivity from the intent that tap started. The tests check
 * that each store button fires its own view link, that ten quick taps on the apps icon flip the
 * ADS preference with a notice, that slower taps change nothing, and the Back rule. The test and
 * the app share state only through the MemoryData preferences.
 */
package ch.evrelix.memorytraining;

import static ch.evrelix.memorytraining.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {

    /**
     * The start tutorial must be off first, because on the intro page acul starts nothing and
     * getNextStartedActivity would return null.
     */
    private AppsActivity open() {
        prefs().edit().putBoolean("TUTORIAL_START", false).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        tap(start, R.id.acul);
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
    }

    private void tapApps(AppsActivity a, int times) {
        for (int i = 0; i < times; i++) {
            tap(a, R.id.apps);
        }
    }

    @Test
    public void storeButtonsOpenTheirOwnLinkAndLabelsNameThem() {
        AppsActivity a = open();
        for (int row : new int[]{R.id.f1, R.id.f2, R.id.f3, R.id.f4, R.id.f5, R.id.f6}) {
            assertTrue(shown(a, row));
        }
        int[][] rows = {{R.id.b_etw, R.id.t_etw}, {R.id.b_binoxxo, R.id.t_bin}, {R.id.b_bimaru, R.id.t_bimaru},
                {R.id.b_ee, R.id.t_ee}, {R.id.b_mt, R.id.t_mt}};
        Set<String> links = new HashSet<>();
        for (int[] row : rows) {
            tap(a, row[0]);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            String link = view.getData().toString();
            assertTrue(link.startsWith("https://"));
            // The label, lowercased with its spaces removed, must be the link's last dotted part.
            // A label "Foo Bar" needs a link ending in ".foobar", and the failure message shows
            // both.
            String words = text(a, row[1]).toLowerCase().replace(" ", "");
            assertTrue(words + " / " + link, link.endsWith("." + words));
            links.add(link);
        }
        // Five distinct links mean no two buttons share a target.
        assertEquals(5, links.size());
        assertFalse(a.isFinishing());

        tap(a, R.id.back);
        assertSwitchedTo(a, StartActivity.class);
    }

    @Test
    public void tenTapsOnAppsIconToggleAds() {
        AppsActivity a = open();
        tapApps(a, 10);
        // ADS counts as on when it is unset, so the first ten taps turn it off.
        assertFalse(prefs().getBoolean("ADS", true));
        assertTrue(shown(a, R.id.dialogframe));
        assertEquals(a.getString(R.string.noads_en), text(a, R.id.dialog));
        tap(a, R.id.dialogframe);
        // LANGUAGE is switched only after the screen opened, yet the second notice is German, so
        // the language is read when the toggle happens.
        prefs().edit().putBoolean("LANGUAGE", true).commit();
        tapApps(a, 10);
        assertTrue(prefs().getBoolean("ADS", false));
        assertEquals(a.getString(R.string.ads_de), text(a, R.id.dialog));
    }

    @Test
    public void tooFewOrTooSlowTapsChangeNothing() {
        AppsActivity a = open();
        tapApps(a, 9);
        // The 10 s pauses split the taps into runs of 9, 5 and 5. None of these reaches ten, so
        // ADS is never written and no dialog shows.
        idle(10000);
        tapApps(a, 5);
        idle(10000);
        tapApps(a, 5);
        assertFalse(prefs().contains("ADS"));
        assertFalse(shown(a, R.id.dialogframe));
    }

    @Test
    public void backTwiceWithinTenSecondsQuits() {
        prefs().edit().putBoolean("LANGUAGE", true).commit();
        AppsActivity a = open();
        assertBackTwiceQuits(a, R.string.quit_de);
    }
}
