/*
 * Runs a digit-sequence memory game: digits flash one at a time on the "anzeige" display, and the
 * player repeats them on a grid of ten number buttons. onCreate lays out the grid and then either
 * starts play through init or shows a tutorial whose last page starts it. giveSequence appends one
 * digit and plays the list back on a 600 ms Timer whose ticks are posted to the main-thread
 * Handler; checkSequence then hands input to checkClick through onClick. Repeating the whole list
 * scores its length and starts the next, longer round, while a wrong digit ends in gameOver, which
 * saves the highscore and may show an interstitial ad. Settings, highscores and the play count
 * live in the "MemoryData" SharedPreferences.
 */
package ch.evrelix.memorytraining;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on helpers inherited from BasicActivity such as writeText, setViewPosition, iv and
 * Random, and on its width and height fields.
 */
public class NumberActivity extends BasicActivity {

    /**
     * True only between checkSequence and the end of a round, so onClick ignores digit presses
     * during playback, after a mistake or before the first round.
     */
    private boolean clickable;
    /**
     * Arms a 10-second window in which a second hardware back press finishes the activity.
     */
    private boolean quitPending;
    /**
     * leavePending is the same window for the back view; gameover lets the back view leave on its
     * first press.
     */
    private boolean leavePending, gameover;
    private int quitPresses;
    /**
     * sequenceIndex is shared by playback and input: while the timer runs it points at the next
     * digit to show, and after checkSequence it points at the next digit the player must press.
     * tickCount counts 600 ms ticks starting from -1.
     */
    private int tickCount, sequenceIndex;
    /**
     * Created with the activity on the main thread; timer ticks and delayed timeouts are posted
     * through it so that view changes happen on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Replaced by giveSequence each round and cancelled when leaving, so no tick touches views
     * after finish.
     */
    private Timer timer = new Timer();
    private int bSize;
    /**
     * The sequence to remember, one digit longer after every giveSequence call.
     */
    private List<Integer> list;
    /**
     * Length of the last sequence repeated in full; 0 until the first round is passed.
     */
    private int points;
    private FrameLayout dialog,load, tutorialFrame;
    /**
     * Indexed [language][step]: row 0 holds the English strings and row 1 the German, six steps
     * each.
     */
    private String[][] tutorialText;
    private int tutorialStep, tutorialLang;
    private InterstitialAd myInterstitialAd;
    /**
     * Shared by the 5-second timeout and onAdLoaded in showAD; whichever runs first sets it, so
     * the ad is shown only if it loads before the timeout.
     */
    private boolean timeover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);

        tutorialText = new String[][]{{getString(R.string.t_game31_en), getString(R.string.t_game32_en), getString(R.string.t_game33_en), getString(R.string.t_game34_en), getString(R.string.t_game35_en), getString(R.string.t_game36_en)},
                {getString(R.string.t_game31_de), getString(R.string.t_game32_de), getString(R.string.t_game33_de), getString(R.string.t_game34_de), getString(R.string.t_game35_de), getString(R.string.t_game36_de)}};
        this.initialiseActivity();

        // These keys are the names later passed to writeText, setTextSize, setViewPosition and
        // iv.get.
        this.addTextViewToMap(new String[]{"points", "c", "hs", "anzeige", "dialog"}, new int[]{R.id.points, R.id.comments, R.id.highscore, R.id.anzeige, R.id.dialog});
        this.addImageViewToMap(new String[]{"b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9", "back", "tryagain"}, new int[]{R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9, R.id.back, R.id.tryagain});
        this.dialog = (FrameLayout) this.findViewById(R.id.dialogframe);
        this.dialog.setVisibility(View.INVISIBLE);
        this.tutorialFrame = (FrameLayout) this.findViewById(R.id.tutorial);
        this.tutorialFrame.setVisibility(View.INVISIBLE);
        this.load = (FrameLayout) this.findViewById(R.id.load);
        this.load.setVisibility(View.INVISIBLE);

        this.defineSize();
        this.setFontAndSize();

        this.setTextSize("dialog", textSize3);
        this.setTextSize("points", textSize1);
        this.setTextSize("anzeige", height / 14);

        //CALCULATE SIZE
        if (height <= 7 * width / 5)
            this.bSize = 2 * width / 9 - 50;
        else
            this.bSize = width / 4 - 50;
        //NUMBERS
        this.addLayout(new FrameLayout.LayoutParams[]{new FrameLayout.LayoutParams(bSize, bSize), new FrameLayout.LayoutParams(3 * buttonSize, buttonSize, Gravity.BOTTOM | Gravity.RIGHT), new FrameLayout.LayoutParams(4 * buttonSize, buttonSize, Gravity.BOTTOM | Gravity.LEFT)});
        // bSize is two ninths of the width minus 50 on screens no taller than 7/5 of their width,
        // else a quarter minus 50. For example, 1080x1920 gives 1920 > 1512, so 270 - 50 = 220 px,
        // while 1080x1440 gives 240 - 50 = 190 px. Every digit button is a bSize square.
        this.setmultipleLayout(new String[]{"b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9"}, 0);
        this.setLayout("back", 1);
        this.setLayout("tryagain", 2);


        //SET POSITIONS
        this.setViewPosition("anzeige", -1, height / 2 - (4 * bSize + 40 + height / 8) / 2);
        // Display and digits form a block of height 4*bSize + 40 + height/8, centred vertically:
        // the display sits at its top, rows 1-3, 4-6 and 7-9 follow below a height/8 + 10 band,
        // and 0 is centred in the bottom row, with 10 px gaps. With height 1920 and bSize 220 the
        // block is 1160 px high and starts at y 380.
        this.setViewPosition("b0", width / 2 - bSize / 2, height / 2 + (4 * bSize + 40 + height / 8) / 2 - bSize);
        // Row tops step by bSize + 10: here 380 + 240 + 10 = 630, then 860 for 4-6, 1090 for 7-9
        // and 1320 for 0, which ends at the block's bottom, 1540.
        this.setViewPosition("b1", width / 2 - 3 * bSize / 2 - 10, height / 2 - (4 * bSize + 40 + height / 8) / 2 + height / 8 + 10);
        this.setViewPosition("b2", width / 2 - bSize / 2, height / 2 - (4 * bSize + 40 + height / 8) / 2 + height / 8 + 10);
        this.setViewPosition("b3", width / 2 + bSize / 2 + 10, height / 2 - (4 * bSize + 40 + height / 8) / 2 + height / 8 + 10);
        this.setViewPosition("b4", width / 2 - 3 * bSize / 2 - 10, height / 2 - (4 * bSize + 40 + height / 8) / 2 + height / 8 + 20 + bSize);
        this.setViewPosition("b5", width / 2 - bSize / 2, height / 2 - (4 * bSize + 40 + height / 8) / 2 + height / 8 + 20 + bSize);
        this.setViewPosition("b6", width / 2 + bSize / 2 + 10, height / 2 - (4 * bSize + 40 + height / 8) / 2 + height / 8 + 20 + bSize);
        this.setViewPosition("b7", width / 2 - 3 * bSize / 2 - 10, height / 2 + (4 * bSize + 40 + height / 8) / 2 - 2 * bSize - 10);
        this.setViewPosition("b8", width / 2 - bSize / 2, height / 2 + (4 * bSize + 40 + height / 8) / 2 - 2 * bSize - 10);
        this.setViewPosition("b9", width / 2 + bSize / 2 + 10, height / 2 + (4 * bSize + 40 + height / 8) / 2 - 2 * bSize - 10);

        //HIGHSCORE
        if (this.getDiff())
            this.writeText("hs", "Best: " + this.getHighscoreHard());
        else
            this.writeText("hs", "Best: " + this.getHighscore());


        this.setmultipleClickable(new String[]{"back", "tryagain", "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9"});
        // init starts the first round only when the tutorial is already done; otherwise
        // nextTutorial starts it after the last page.
        this.init();
        // A getLang value of true selects the German tutorial row.
        if (this.getTutorial())
            if (this.getLang())
                this.showTutorial(1);
            else
                this.showTutorial(0);
    }


    /**
     * Shows page 0 of the chosen language in the shared dialog frame, with the tutorial frame also
     * made visible; nextTutorial advances through the pages.
     */
    private void showTutorial(int lang) {
        this.tutorialStep = 0;
        this.tutorialLang = lang;
        this.writeText("dialog", tutorialText[lang][this.tutorialStep]);
        this.dialog.setVisibility(View.VISIBLE);
        this.tutorialFrame.setVisibility(View.VISIBLE);
    }


    //VIEW METHOD
    public void nextTutorial(View v) {
        // Stepping past the sixth page hides both frames and records the tutorial as seen, so init
        // starts rounds directly from then on. It then starts the first round, which init held
        // back.
        this.tutorialStep++;
        if (tutorialStep < tutorialText[0].length)
            this.writeText("dialog", tutorialText[this.tutorialLang][this.tutorialStep]);
        else {
            this.dialog.setVisibility(View.INVISIBLE);
            this.tutorialFrame.setVisibility(View.INVISIBLE);
            this.setTutorial();
            this.giveSequence();
        }
    }


    //VIEW METHOD
    public void closeDialog(View v) {
        this.dialog.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets a game: the list starts with one random digit and giveSequence adds another, so the
     * first round shows two digits. Called from onCreate and from the try-again view.
     */
    private void init() {
        this.iv.get("tryagain").setVisibility(View.INVISIBLE);
        this.clickable = false;
        this.gameover = false;
        this.points = 0;
        this.writeText("points", this.points + "");
        this.writeText("anzeige", "");
        this.list = new ArrayList<Integer>();
        this.list.add(this.Random(10, 0));
        if (!this.getTutorial())
            this.giveSequence();
    }


    /**
     * In hard mode (getDiff true), after the first round, playback starts at the old list size, so
     * only the digit appended here is shown; otherwise the whole list replays from index 0.
     */
    private void giveSequence() {
        this.writeText("c", "Watch");
        if (this.getDiff() && this.list.size() > 1)
            this.sequenceIndex = this.list.size();
        else
            this.sequenceIndex = 0;
        // Starting at -1 gives two blank ticks before the first digit appears.
        this.tickCount = -1;
        this.list.add(this.Random(10, 0));

        this.timer = new Timer();
        // Ticks every 600 ms on the Timer's own thread and posts the work to handler, because
        // Android views may only be changed on the main thread.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // In Java, -1 % 2 is -1, so tick -1 takes the off branch. For a normal
                        // two-digit list: ticks -1 and 0 do nothing, tick 1 shows list[0], tick 2
                        // blanks it, tick 3 shows list[1], and tick 4 blanks it and, with
                        // sequenceIndex at 2, stops the timer and calls checkSequence, 3 s after
                        // the first tick.
                        if (tickCount % 2 == 1) { //ON PERIOD
                            if (tickCount != -1) { //NOT FIRST TICK
                                if (sequenceIndex >= list.size()) {
                                    timer.cancel();
                                    timer.purge();
                                    checkSequence();
                                    return;
                                }
                                writeText("anzeige", list.get(sequenceIndex) + "");
                                sequenceIndex++;
                            }
                        } else { //OFF PERIOD
                            // Blanks the display after each shown digit; once the index has passed
                            // the last digit, playback is over. The return skips the tickCount
                            // increment because the timer is already cancelled.
                            if (sequenceIndex > 0) { //NOT FIRST
                                writeText("anzeige", "");
                                if (sequenceIndex >= list.size()) {
                                    timer.cancel();
                                    timer.purge();
                                    checkSequence();
                                    return;
                                }
                            }

                        }
                        tickCount++;
                    }
                });
            }
        }, 0, 600);
    }


    /**
     * Resets the index to 0 so the player repeats the whole list from the start, hard mode
     * included, and only then enables the digit buttons.
     */
    private void checkSequence() {
        this.writeText("c", "Repeat");
        this.writeText("anzeige", "");
        this.sequenceIndex = 0;
        this.clickable = true;
    }

    /**
     * Echoes the pressed digit and compares it with the expected one at sequenceIndex. Because
     * clickable is true, sequenceIndex is below the list size here.
     */
    private void checkClick(int number) {
        this.writeText("anzeige", number + "");
        if (number == list.get(sequenceIndex)) {
            this.sequenceIndex++;
            //CORRECT
            this.writeText("c", "Correct");
            // After the last digit, points become the list length (for example 2 after a two-digit
            // list), and giveSequence starts the next round one digit longer. Clicks stay off
            // until that round's playback ends.
            if (sequenceIndex == list.size()) {
                this.clickable = false;
                this.points = this.list.size();
                this.writeText("points", this.points + "");
                this.writeText("anzeige", "");
                this.giveSequence();
            }
        } else {
            //WRONG
            this.writeText("c", "Wrong");
            this.writeText("anzeige", "");
            this.clickable = false;
            this.gameOver();
        }
    }


    /**
     * Counts the play, saves or reports the highscore and shows the try-again view. When the ADS
     * setting is on, it also shows an interstitial unless Random(3, 0) returns 1.
     */
    private void gameOver() {
        this.setPlay();
        this.gameover = true;
        this.updateHighScore();
        this.iv.get("tryagain").setVisibility(View.VISIBLE);
        if (this.getADS() && this.Random(3, 0) != 1)
            this.showAD();
    }


    /**
     * Starts loading an interstitial and covers the screen with the load frame. If the load
     * finishes before the 5-second task, the overlay goes and the ad is shown. If the timeout
     * fires first, the overlay goes and a later load only hides the already hidden overlay, never
     * showing the ad.
     */
    private void showAD() {
        MobileAds.initialize(this, this.getString(R.string.ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        this.myInterstitialAd = new InterstitialAd(this);
        this.myInterstitialAd.setAdUnitId(getString(R.string.interstitial_numbers));
        this.myInterstitialAd.loadAd(adRequest);
        this.timeover = false;

        this.load.setVisibility(View.VISIBLE);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!timeover) {
                    load.setVisibility(View.INVISIBLE);
                    timeover = true;
                }

            }
        }, 5000);

        this.myInterstitialAd.setAdListener(new AdListener() {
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


    //VIEW METHOD
    public void doNothing(View v){

    }


    /**
     * Compares points with the stored best for the current difficulty. Only a strictly higher
     * score is saved and announced, so a tie with a best of 5 shows "Your Highscore: 5" and "Your
     * Points: 5". Either way the result appears in the dialog.
     */
    private void updateHighScore() {
        if (this.getDiff())
            if (this.points > this.getHighscoreHard()) {
                this.writeText("dialog", "New Highscore! " + this.points);
                this.dialog.setVisibility(View.VISIBLE);
                this.setHighscoreHard(this.points);
                this.writeText("hs", "Best: " + this.getHighscoreHard());
            } else {
                this.writeText("dialog", "Your Highscore: " + this.getHighscoreHard() + "\nYour Points: " + points);
                this.dialog.setVisibility(View.VISIBLE);
            }
        else if (this.points > this.getHighscore()) {
            this.writeText("dialog", "New Highscore! " + this.points);
            this.dialog.setVisibility(View.VISIBLE);
            this.setHighscore(this.points);
            this.writeText("hs", "Best: " + this.getHighscore());
        } else {
            this.writeText("dialog", "Your Highscore: " + this.getHighscore() + "\nYour Points: " + points);
            this.dialog.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Routes presses on the back view, the try-again view and the ten digit views; digit presses
     * count only while clickable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // A second press within 10 seconds, or any press after game over, cancels the
                // playback timer and returns to StartActivity. A first press during play only
                // shows the confirmation and arms leavePending, which the delayed task disarms.
                if (this.leavePending || this.gameover) {
                    this.dialog.setVisibility(View.INVISIBLE);
                    this.timer.cancel();
                    startActivity(new Intent(getApplicationContext(), StartActivity.class));
                    finish();
                } else {
                    this.leavePending = true;
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            leavePending = false;
                            dialog.setVisibility(View.INVISIBLE);
                        }
                    }, 10000);
                    if (this.getLang())
                        this.writeText("dialog", this.getString(R.string.back_de));
                    else
                        this.writeText("dialog", this.getString(R.string.back_en));
                    this.dialog.setVisibility(View.VISIBLE);
                }
                break;
            // This view is visible only after gameOver, when no playback timer runs, so init can
            // start a fresh game directly.
            case R.id.tryagain:
                this.dialog.setVisibility(View.INVISIBLE);
                this.writeText("c", "");
                this.init();
                break;
            default:
                if (this.clickable) {
                    switch (v.getId()) {
                        case R.id.b0:
                            this.checkClick(0);
                            break;
                        case R.id.b1:
                            this.checkClick(1);
                            break;
                        case R.id.b2:
                            this.checkClick(2);
                            break;
                        case R.id.b3:
                            this.checkClick(3);
                            break;
                        case R.id.b4:
                            this.checkClick(4);
                            break;
                        case R.id.b5:
                            this.checkClick(5);
                            break;
                        case R.id.b6:
                            this.checkClick(6);
                            break;
                        case R.id.b7:
                            this.checkClick(7);
                            break;
                        case R.id.b8:
                            this.checkClick(8);
                            break;
                        case R.id.b9:
                            this.checkClick(9);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * The first back-key press shows the quit message and arms quitPending for 10 seconds; a
     * second press in that window cancels the timer and finishes without opening StartActivity.
     * Returning true consumes the key, so the system does not finish the activity on the first
     * press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.quitPending) {
                this.quitPending = true;
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quitPending = false;
                        quitPresses = 0;
                        dialog.setVisibility(View.INVISIBLE);
                    }
                }, 10000);
                this.quitPresses++;
                if (this.getLang())
                    this.writeText("dialog", this.getString(R.string.quit_de));
                else
                    this.writeText("dialog", this.getString(R.string.quit_en));
                this.dialog.setVisibility(View.VISIBLE);
            } else {
                this.dialog.setVisibility(View.INVISIBLE);
                this.timer.cancel();
                finish();
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }


    /**
     * Defaults to true, so the tutorial shows until setTutorial stores false.
     */
    private boolean getTutorial() {
        return this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE).getBoolean("TUTORIAL_NUMBER", true);
    }


    /**
     * commit writes synchronously before returning.
     */
    private void setTutorial() {
        SharedPreferences sp = this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("TUTORIAL_NUMBER", false);
        e.commit();
    }


    /**
     * The default, false, selects English strings; true selects German.
     */
    private boolean getLang() {
        return this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE).getBoolean("LANGUAGE", false);
    }


    /**
     * Read-modify-write of the play counter, once per game over.
     */
    private void setPlay() {
        SharedPreferences sp = this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("#PLAYNUMBER", this.getPlay() + 1);
        e.commit();
    }


    private int getPlay() {
        return this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE).getInt("#PLAYNUMBER", 0);
    }

    /**
     * Ads stay on unless the stored flag is false.
     */
    private boolean getADS() {
        return this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE).getBoolean("ADS", true);
    }


    /**
     * Best normal-mode score; 0 when none is stored.
     */
    private int getHighscore() {
        return this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE).getInt("HIGHSCORENUMBER", 0);
    }


    private void setHighscore(int highscore) {
        SharedPreferences sp = this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("HIGHSCORENUMBER", highscore);
        e.commit();
    }


    /**
     * Best hard-mode score, kept under its own key; 0 when none is stored.
     */
    private int getHighscoreHard() {
        return this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE).getInt("HIGHSCORENUMBERHARD", 0);
    }


    private void setHighscoreHard(int highscore) {
        SharedPreferences sp = this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("HIGHSCORENUMBERHARD", highscore);
        e.commit();
    }


    /**
     * True selects hard mode, which replays only the newest digit and uses the hard highscore key.
     */
    private boolean getDiff() {
        return this.getSharedPreferences("MemoryData", Context.MODE_PRIVATE).getBoolean("DIFFICULTY", false);
    }


}
