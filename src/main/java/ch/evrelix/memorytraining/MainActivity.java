/*
 * Runs a four-colour sequence memory game: each round appends a random colour index to a list,
 * replays the list by lighting squares on a 400 ms timer, then lets the player repeat it by touch.
 * giveSequence drives playback and hands over to checkSequence, onTouchEvent feeds each hit square
 * to checkClick, and a full correct repeat starts the next round while a mistake calls gameOver.
 * The shared fields sequenceStep and clickable switch the activity between showing the sequence
 * and accepting input, and list holds the game's colours until init replaces it. Tutorial state,
 * language, difficulty, the ad setting, a play count and two highscores are kept in the
 * "MemoryData" SharedPreferences.
 */
package ch.evrelix.memorytraining;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BasicActivity {

    /**
     * Created with the no-argument constructor during construction, so it is bound to the looper
     * of the thread that builds the activity; timer tasks post through it to reach that thread.
     */
    private Handler handler = new Handler();
    /**
     * blinkTick counts 400 ms playback ticks starting from -1; sequenceStep is the next list index
     * to light during playback and the next index to match during input.
     */
    private int blinkTick, sequenceStep;
    /**
     * Colour indices of the current game, handled as 0 to 3 by startBlink; it grows by one entry
     * per round and is replaced only by init.
     */
    private List<Integer> list;
    /**
     * clickable is true only between checkSequence and the end of the player's repeat; gameover
     * lets the back button leave without confirmation.
     */
    private boolean clickable, gameover;
    private boolean yPressed, gPressed, rPressed, bPressed;
    /**
     * Side length in pixels of each unlit square, also used as the touch hit box.
     */
    private int bSize;
    private int points;
    /**
     * Replaced on each giveSequence call; the back handlers cancel whichever one is current.
     */
    private Timer timer = new Timer();
    private FrameLayout dialog, tutorialFrame, load;
    /**
     * Each arms a ten-second window in which a second back tap or key press confirms leaving.
     */
    private boolean leavePending, quitPending;
    private int quitCount;
    /**
     * Indexed [language][step]: row 0 English, row 1 German, six steps each.
     */
    private String[][] tutorialText;
    private int tutorialStep, tutorialLang;
    /**
     * Shared between the five-second timeout and onAdLoaded, so the ad is shown only if it loads
     * before the timeout has run.
     */
    private boolean timeover;
    private InterstitialAd myInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Tutorial Text
        tutorialText = new String[][]{{getString(R.string.t_game11_en), getString(R.string.t_game12_en), getString(R.string.t_game13_en), getString(R.string.t_game14_en), getString(R.string.t_game15_en), getString(R.string.t_game16_en)}, {getString(R.string.t_game11_de), getString(R.string.t_game12_de), getString(R.string.t_game13_de), getString(R.string.t_game14_de), getString(R.string.t_game15_de), getString(R.string.t_game16_de)}};

        // Activity auf BasicActivity initialisieren
        initialiseActivity();
        // TextViews zur Map hinzufügen und auf XML-Elemente verweisen
        addTextViewToMap(new String[]{"points", "c", "hs", "dialog"}, new int[]{R.id.points, R.id.comments, R.id.highscore, R.id.dialog});
        // ImageViews zur Map hinzufügen und auf XML-Elemente verweisen
        addImageViewToMap(new String[]{"y", "ya", "g", "ga", "r", "ra", "b", "ba", "back", "tryagain"}, new int[]{R.id.y, R.id.y_a, R.id.g, R.id.g_a, R.id.r, R.id.r_a, R.id.b, R.id.b_a, R.id.back, R.id.tryagain});

        // diverse FrameLayout initialisieren
        dialog = (FrameLayout) findViewById(R.id.dialogframe);
        dialog.setVisibility(View.INVISIBLE);
        tutorialFrame = (FrameLayout) findViewById(R.id.tutorial);
        tutorialFrame.setVisibility(View.INVISIBLE);
        load = (FrameLayout) findViewById(R.id.load);
        load.setVisibility(View.INVISIBLE);

        defineSize();
        setFontAndSize();
        setTextSize("dialog", textSize3);
        setTextSize("points", textSize1);

        // Integer arithmetic: half the width minus a 25 px gap, reduced to 19/20. With width 1080,
        // (540 - 25) / 20 = 25, times 19 gives 475, leaving a 25 px left margin that the left
        // squares use as their x.
        bSize = ((width / 2) - 25) / 20 * 19;
        // Index 0 sizes the unlit squares, 1 the lit images at about 11/10 of bSize (475 / 10 * 11
        // = 517), 2 and 3 the back and try-again buttons anchored to the bottom corners.
        addLayout(new LayoutParams[]{new LayoutParams(bSize, bSize)
                , new LayoutParams(bSize / 10 * 11, bSize / 10 * 11)
                , new LayoutParams(buttonSize * 3, buttonSize, Gravity.BOTTOM | Gravity.RIGHT)
                , new LayoutParams(buttonSize * 4, buttonSize, Gravity.BOTTOM | Gravity.LEFT)});
        setmultipleLayout(new String[]{"y", "g", "r", "b"}, 0);
        setmultipleLayout(new String[]{"ya", "ga", "ra", "ba"}, 1);
        setLayout("back", 2);
        setLayout("tryagain", 3);
        // The squares form a 2x2 grid with 25 px on each side of the screen's centre lines; the
        // left column sits at the margin ((width / 2) - 25) / 20.
        setViewPosition("y", ((width / 2) - 25) / 20, height / 2 - bSize - 25);
        setViewPosition("g", width / 2 + 25, height / 2 - bSize - 25);
        setViewPosition("r", ((width / 2) - 25) / 20, height / 2 + 25);
        setViewPosition("b", width / 2 + 25, height / 2 + 25);
        // Each lit image is shifted up and left by that same margin so the larger image overlaps
        // its unlit square; it stays hidden until startBlink.
        setViewPosition("ya", 0, height / 2 - bSize - 25 - ((width / 2) - 25) / 20);
        iv.get("ya").setVisibility(View.INVISIBLE);
        setViewPosition("ga", width / 2 + 25 - ((width / 2) - 25) / 20, height / 2 - bSize - 25 - ((width / 2) - 25) / 20);
        iv.get("ga").setVisibility(View.INVISIBLE);
        setViewPosition("ra", 0, height / 2 + 25 - ((width / 2) - 25) / 20);
        iv.get("ra").setVisibility(View.INVISIBLE);
        setViewPosition("ba", width / 2 + 25 - ((width / 2) - 25) / 20, height / 2 + 25 - ((width / 2) - 25) / 20);
        iv.get("ba").setVisibility(View.INVISIBLE);

        // The shown best score follows the difficulty flag, matching the key that updateHighScore
        // writes.
        if (getDiff()) {
            writeText("hs", "Best: " + getHighscoreHard());
        } else {
            writeText("hs", "Best: " + getHighscore());
        }

        setmultipleClickable(new String[]{"back", "tryagain"});

        // init runs before the tutorial check; while the tutorial is pending it only prepares the
        // list, and nextTutorial later starts playback.
        init();

        if (getTutorial()) {
            // LANGUAGE true selects the German row 1, otherwise the English row 0.
            if (getLang()) {
                showTutorial(1);
            } else {
                showTutorial(0);
            }
        }
    }

    /**
     * Starts at the first step of the chosen language row and shows the dialog and the tutorial
     * overlay together.
     */
    private void showTutorial(int lang) {
        tutorialStep = 0;
        tutorialLang = lang;
        writeText("dialog", tutorialText[lang][tutorialStep]);
        dialog.setVisibility(View.VISIBLE);
        tutorialFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Advances one step per call; after the sixth step it hides both overlays, stores that the
     * tutorial was seen so getTutorial returns false from then on, and starts the first playback.
     */
    public void nextTutorial(View v) {
        tutorialStep++;

        if (tutorialStep < tutorialText[0].length) {
            writeText("dialog", tutorialText[tutorialLang][tutorialStep]);
        } else {
            dialog.setVisibility(View.INVISIBLE);
            tutorialFrame.setVisibility(View.INVISIBLE);
            setTutorial();
            giveSequence();
        }
    }

    /**
     * Hides only the dialog frame; the tutorial and loading frames keep their state.
     */
    public void closeDialog(View v) {
        dialog.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets a game: clears press flags and score, hides try-again, and seeds the list with one
     * colour; giveSequence adds a second before playback, so the first round shows two colours.
     */
    private void init() {

        iv.get("tryagain").setVisibility(View.INVISIBLE);

        yPressed = false;
        gPressed = false;
        rPressed = false;
        bPressed = false;
        clickable = false;
        gameover = false;
        points = 0;
        writeText("points", "" + points);
        list = new ArrayList<>();
        list.add(Random(4, 0));
        if (!getTutorial()) {
            giveSequence();
        }
    }

    /**
     * Appends one colour and replays with a 400 ms timer whose ticks alternate between dim and
     * light. Normal trace from blinkTick -1: ticks -1 and 0 do nothing, tick 1 lights list[0],
     * tick 2 dims it, tick 3 lights list[1], and the dim tick after the last entry calls
     * checkSequence. In hard mode with more than one entry, sequenceStep starts at the old size,
     * so only the new colour lights up.
     */
    private void giveSequence() {
        // "Watch"
        writeText("c", "Watch");
        if (getDiff() && list.size() > 1) {
            sequenceStep = list.size();
        } else {
            sequenceStep = 0;
        }
        blinkTick = -1;
        // Added after sequenceStep is set, so in hard mode sequenceStep points at this new entry.
        list.add(Random(4, 0));

        // A fresh Timer each round, because the previous one was cancelled and a cancelled Timer
        // cannot schedule again.
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the Timer's own thread; posting to handler keeps
                        // the view changes on the handler's thread.
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Animation start
                                        if (blinkTick % 2 == 1) {
                                            if (blinkTick != -1) {
                                                if (sequenceStep >= list.size()) {
                                                    timer.cancel();
                                                    timer.purge();
                                                    checkSequence();
                                                    return;
                                                } else {
                                                    startBlink(list.get(sequenceStep));
                                                    sequenceStep++;
                                                }
                                            }
                                        } else {
                                            // Dim tick: dims the entry lit on the previous tick;
                                            // in hard mode the first ticks also dim
                                            // list[sequenceStep - 1], which was never lit, and
                                            // only reset its images.
                                            if (sequenceStep > 0) {
                                                endBlink(list.get(sequenceStep - 1));
                                                // Stopping only after the dim tick leaves every
                                                // square unlit before input is accepted.
                                                if (sequenceStep >= list.size()) {
                                                    timer.cancel();
                                                    timer.purge();
                                                    checkSequence();
                                                    return;
                                                }
                                            }
                                        }
                                        // Reached only while playback continues, so blinkTick
                                        // stops counting once the timer is cancelled.
                                        blinkTick++;
                                    }
                                }
                        );
                    }
                },
                0, 400);	//startet sofort bei Aufruf und läuft alle 400ms
    }

    /**
     * Matching restarts at index 0, so even in hard mode the player repeats the whole list.
     */
    private void checkSequence() {
        // "Repeat"
        writeText("c", "Repeat");
        sequenceStep = 0;
        clickable = true;
    }

    /**
     * Compares the touched colour with the next expected entry. Example with list [2, 0]: touching
     * 2 moves sequenceStep to 1, touching 0 makes it 2, equal to the size, so points becomes 2 and
     * the next round starts; any other touch at either step ends the game.
     */
    private void checkClick(int i) {
        if (i == list.get(sequenceStep)) {
            sequenceStep++;
            // "Correct"
            writeText("c", "Correct");
            if (sequenceStep == list.size()) {
                clickable = false;
                // The score is the length of the fully repeated sequence, not a count of taps.
                points = list.size();
                writeText("points", "" + points);
                giveSequence();
            }
        } else {
            // "Wrong"
            writeText("c", "Wrong");
            clickable = false;
            gameOver();
        }
    }

    /**
     * Counts a finished game, records or reports the score, offers try-again, and shows an ad when
     * ads are enabled and Random(3, 0) returns anything other than 1.
     */
    private void gameOver() {
        setPlay();
        gameover = true;
        updateHighScore();
        iv.get("tryagain").setVisibility(View.VISIBLE);
        if (getADS() && (Random(3, 0) != 1)) {
            showAD();
        }
    }

    /**
     * Requests an interstitial and shows a loading overlay. A five-second delayed task and the
     * onAdLoaded callback both check timeover and whichever runs first sets it, so an ad that
     * loads after the timeout is not shown; the overlay is hidden in either case.
     */
    private void showAD() {
        MobileAds.initialize(this, getString(R.string.ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        myInterstitialAd = new InterstitialAd(this);
        myInterstitialAd.setAdUnitId(getString(R.string.interstitial_simon));
        myInterstitialAd.loadAd(adRequest);
        timeover = false;
        load.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!timeover) {
                    load.setVisibility(View.INVISIBLE);
                    timeover = true;
                }
            }
        }, 5000);
        myInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                load.setVisibility(View.INVISIBLE);
                if (!timeover) {
                    timeover = true;
                    load.setVisibility(View.INVISIBLE);
                    myInterstitialAd.show();
                }
            }
        });
    }

    public void doNothing(View v) {
    }

    /**
     * Lights square i by hiding its unlit image and showing the larger lit one; indices outside 0
     * to 3 change nothing.
     */
    private void startBlink(int i) {
        switch (i) {
            case 0:
                setActive(iv.get("y"), iv.get("ya"));
                break;
            case 1:
                setActive(iv.get("g"), iv.get("ga"));
                break;
            case 2:
                setActive(iv.get("r"), iv.get("ra"));
                break;
            case 3:
                setActive(iv.get("b"), iv.get("ba"));
                break;
            default:
                break;
        }
    }

    /**
     * Reverse of startBlink; calling it on a square that is already unlit leaves it unlit.
     */
    private void endBlink(int i) {
        switch (i) {
            case 0:
                setInactive(iv.get("y"), iv.get("ya"));
                break;
            case 1:
                setInactive(iv.get("g"), iv.get("ga"));
                break;
            case 2:
                setInactive(iv.get("r"), iv.get("ra"));
                break;
            case 3:
                setInactive(iv.get("b"), iv.get("ba"));
                break;
            default:
                break;
        }
    }

    public void setActive(ImageView inact, ImageView act) {
        inact.setVisibility(View.INVISIBLE);
        act.setVisibility(View.VISIBLE);
    }

    public void setInactive(ImageView inact, ImageView act) {
        inact.setVisibility(View.VISIBLE);
        act.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads and writes the highscore key of the current difficulty; the dialog shows either the
     * new record or the stored best beside this game's points. An equal score does not replace the
     * record.
     */
    private void updateHighScore() {
        if (getDiff()) {
            // NEW HIGHSCORE
            if (points > getHighscoreHard()) {
                writeText("dialog", "New Highscore! " + points);
                dialog.setVisibility(View.VISIBLE);
                setHighscoreHard(points);
                writeText("hs", "Best: " + getHighscoreHard());
            } else {
                writeText("dialog", "Your Highscore: " + getHighscoreHard() + "\nYour Points: " + points);
                dialog.setVisibility(View.VISIBLE);
            }
        } else {
            // NEW HIGHSCORE
            if (points > getHighscore()) {
                writeText("dialog", "New Highscore! " + points);
                dialog.setVisibility(View.VISIBLE);
                setHighscore(points);
                writeText("hs", "Best: " + getHighscore());
            } else {
                writeText("dialog", "Your Highscore: " + getHighscore() + "\nYour Points: " + points);
                dialog.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test uses each unlit image's position and bSize. The pressed flag stops repeated
        // down events from counting again until an up event arrives, inside the square or not.
        if (event.getX() > iv.get("y").getX() && event.getX() < iv.get("y").getX() + bSize && event.getY() > iv.get("y").getY() && event.getY() < iv.get("y").getY() + bSize) {
            // Down events outside input mode, or repeated while the square is held, fall to the
            // else branch and are ignored unless they are up events.
            if (!yPressed && clickable && event.getAction() == MotionEvent.ACTION_DOWN) {
                startBlink(0);
                checkClick(0);
                yPressed = true;
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    endBlink(0);
                    yPressed = false;
                }
            }
        }
        if (event.getX() > iv.get("g").getX() && event.getX() < iv.get("g").getX() + bSize && event.getY() > iv.get("g").getY() && event.getY() < iv.get("g").getY() + bSize) {
            if (!gPressed && clickable && event.getAction() == MotionEvent.ACTION_DOWN) {
                startBlink(1);
                checkClick(1);
                gPressed = true;
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    endBlink(1);
                    gPressed = false;
                }
            }
        }
        if (event.getX() > iv.get("r").getX() && event.getX() < iv.get("r").getX() + bSize && event.getY() > iv.get("r").getY() && event.getY() < iv.get("r").getY() + bSize) {
            if (!rPressed && clickable && event.getAction() == MotionEvent.ACTION_DOWN) {
                startBlink(2);
                checkClick(2);
                rPressed = true;
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    endBlink(2);
                    rPressed = false;
                }
            }
        }
        if (event.getX() > iv.get("b").getX() && event.getX() < iv.get("b").getX() + bSize && event.getY() > iv.get("b").getY() && event.getY() < iv.get("b").getY() + bSize) {
            if (!bPressed && clickable && event.getAction() == MotionEvent.ACTION_DOWN) {
                startBlink(3);
                checkClick(3);
                bPressed = true;
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    endBlink(3);
                    bPressed = false;
                }
            }
        }
        // A finger that slid off a pressed square before lifting ends its blink here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (yPressed) {
                endBlink(0);
            }
            if (gPressed) {
                endBlink(1);
            }
            if (rPressed) {
                endBlink(2);
            }
            if (bPressed) {
                endBlink(3);
            }
            yPressed = false;
            gPressed = false;
            rPressed = false;
            bPressed = false;
        }

        // Returning true keeps this method receiving the rest of each gesture, including the up
        // event that clears the pressed flags.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The first tap arms a ten-second confirmation with the back message in the chosen
            // language; a second tap within that window, or any tap after game over, cancels
            // playback and returns to StartActivity.
            case R.id.back:
                if (leavePending || gameover) {
                    dialog.setVisibility(View.INVISIBLE);
                    timer.cancel();
                    startActivity(new Intent(getApplicationContext(), StartActivity.class));
                    finish();
                } else {
                    leavePending = true;
                    // After ten seconds the confirmation lapses and the dialog is hidden, whatever
                    // text it shows by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leavePending = false;
                            dialog.setVisibility(View.INVISIBLE);
                        }
                    }, 10000);
                    if (getLang()) {
                        writeText("dialog", getString(R.string.back_de));
                    } else {
                        writeText("dialog", getString(R.string.back_en));
                    }
                    dialog.setVisibility(View.VISIBLE);
                }
                break;
            // Clears the status text and restarts through init with a new one-colour list.
            case R.id.tryagain:
                dialog.setVisibility(View.INVISIBLE);
                writeText("c", "");
                init();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key needs two presses within ten seconds to finish the activity; other
        // keys get the default handling.
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!quitPending) {
                quitPending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quitPending = false;
                        quitCount = 0;
                        dialog.setVisibility(View.INVISIBLE);
                    }
                }, 10000);
                quitCount++;
                if (getLang()) {
                    writeText("dialog", getString(R.string.quit_de));
                } else {
                    writeText("dialog", getString(R.string.quit_en));
                }

                dialog.setVisibility(View.VISIBLE);

            } else {
                dialog.setVisibility(View.INVISIBLE);
                // Cancelling the timer stops a playback still in progress from touching views
                // after finish.
                timer.cancel();
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Defaults to true, so the tutorial appears until setTutorial stores false.
     */
    private boolean getTutorial() {
        return getSharedPreferences("MemoryData", MODE_PRIVATE).getBoolean("TUTORIAL_GAME", true);
    }

    private void setTutorial() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("TUTORIAL_GAME", false);
        // commit writes synchronously before returning, as in the other setters here.
        e.commit();
    }

    private boolean getLang() {
        // true means German; the default false selects English.
        return getSharedPreferences("MemoryData", MODE_PRIVATE).getBoolean("LANGUAGE", false);
    }

    /**
     * Read-modify-write of the play counter, starting from 0 when no value is stored.
     */
    private void setPlay() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("#PLAYSIMON", getPlay() + 1);
        e.commit();
    }

    private int getPlay() {
        return getSharedPreferences("MemoryData", MODE_PRIVATE).getInt("#PLAYSIMON", 0);
    }

    private boolean getADS() {
        // Ads stay on unless ADS has been stored as false.
        return getSharedPreferences("MemoryData", MODE_PRIVATE).getBoolean("ADS", true);
    }

    //Highscore
    private int getHighscore() {
        return getSharedPreferences("MemoryData", MODE_PRIVATE).getInt("HIGHSCORESIMON", 0);
    }

    private void setHighscore(int h) {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("HIGHSCORESIMON", h);
        e.commit();
    }

    private int getHighscoreHard() {
        // Hard mode keeps a separate record under its own key, so the two difficulties never
        // overwrite each other.
        return getSharedPreferences("MemoryData", MODE_PRIVATE).getInt("HIGHSCORESIMONHARD", 0);
    }

    private void setHighscoreHard(int h) {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("HIGHSCORESIMONHARD", h);
        e.commit();
    }

    private boolean getDiff() {
        // DIFFICULTY true means hard mode; the default is normal mode.
        return getSharedPreferences("MemoryData", MODE_PRIVATE).getBoolean("DIFFICULTY", false);
    }
}
