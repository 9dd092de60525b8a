/*
 * A memory game in which a red marker travels between four corner tiles to show a growing path,
 * and the player then repeats that path by touching the tiles. onCreate places the tiles and calls
 * init, which seeds the path with one start tile. giveSequence appends a move and runs a 300 ms
 * timer that calls showPath to animate each move; when the last move is shown, checkSequence opens
 * the repeat phase. onTouchEvent turns touches into tile indices for checkClick, which either
 * extends the path or ends the game in gameOver. Timers post onto the handler, so all shared state
 * is changed on one thread, and settings and scores live in the "MemoryData" preferences.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PathActivity extends BasicActivity {

    /**
     * Both timers are replaced by a new instance each time a path is shown, because a cancelled
     * Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    private Timer moveTimer = new Timer();
    private Handler handler = new Handler();
    private FrameLayout dialog, load, tutorialFrame;
    /**
     * The hit flags mark a tile already counted in the current gesture, so dragging over it fires
     * checkClick once; touched means a press was accepted, clickable means the repeat phase is
     * open, nextStep means the current move animation has finished, and timeover means the ad wait
     * has ended.
     */
    private boolean leavePending, nextStep, gameover, hit1, hit2, hit3, hit4, touched, quitPending, clickable, timeover;
    /**
     * The first entry is the marker's start tile and each later entry is one move, so the score is
     * the list size minus one; every entry indexes tilePositions and must be 0 to 3.
     */
    private List<Integer> list;
    private int[][] tilePositions;
    private String[][] tutorialTexts;
    /**
     * languageIndex picks the row of tutorialTexts (0 English, 1 German); sequenceIndex is the
     * entry being shown and clickIndex is the entry the next touch must match.
     */
    private int points, animationStep, sequenceIndex, clickIndex, quitCount, tutorialStep, languageIndex;
    private InterstitialAd myInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path);

        // Each language row holds six pages, and nextTutorial uses the length of row 0 for both
        // rows, so the rows must stay the same length.
        tutorialTexts = new String[][]{{getString(R.string.t_game21_en), getString(R.string.t_game22_en), getString(R.string.t_game23_en), getString(R.string.t_game24_en), getString(R.string.t_game25_en), getString(R.string.t_game26_en)},
                {getString(R.string.t_game21_de), getString(R.string.t_game22_de), getString(R.string.t_game23_de), getString(R.string.t_game24_de), getString(R.string.t_game25_de), getString(R.string.t_game26_de)}};

        initialiseActivity();
        // Views are stored under short keys that the rest of the class reads through writeText,
        // setViewPosition and iv.get.
        addTextViewToMap(new String[]{"points", "c", "hs", "dialog"}, new int[]{R.id.points, R.id.comments, R.id.highscore, R.id.dialog});
        addImageViewToMap(new String[]{"w1", "w2", "w3", "w4", "red", "back", "tryagain"}, new int[]{R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.red, R.id.back, R.id.tryagain});

        // All three overlays start hidden: the message box, the tutorial layer and the ad loading
        // cover.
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

        // Params 0 make a square of width / 10 for the tiles and the marker, 1 sizes the back
        // button and 2 sizes the try again button.
        addLayout(new FrameLayout.LayoutParams[]{new FrameLayout.LayoutParams(width / 10, width / 10), new FrameLayout.LayoutParams(buttonSize * 3, buttonSize, Gravity.BOTTOM | Gravity.RIGHT), new FrameLayout.LayoutParams(buttonSize * 4, buttonSize, Gravity.BOTTOM | Gravity.LEFT)});
        setmultipleLayout(new String[]{"w1", "w2", "w3", "w4", "red"}, 0);
        setLayout("back", 1);
        setLayout("tryagain", 2);

        // Each pair is the top-left corner of a tile. For example, with width 1000 and height
        // 2000, the tiles sit at (50, 550), (850, 550), (50, 1350) and (850, 1350), and each is
        // 100 px square.
        tilePositions = new int[][]{{width / 20, height / 2 - width * 9 / 20}, {width - width * 3 / 20, height / 2 - width * 9 / 20}, {width / 20, height / 2 + width * 7 / 20}, {width - width * 3 / 20, height / 2 + width * 7 / 20}};
        setViewPosition("w1", tilePositions[0][0], tilePositions[0][1]);
        setViewPosition("w2", tilePositions[1][0], tilePositions[1][1]);
        setViewPosition("w3", tilePositions[2][0], tilePositions[2][1]);
        setViewPosition("w4", tilePositions[3][0], tilePositions[3][1]);

        // The best score shown depends on the difficulty flag, because each difficulty keeps its
        // own high score.
        if (getDiff()) {
            writeText("hs", "Best: " + getHighscoreHard());
        } else {
            writeText("hs", "Best: " + getHighscore());
        }

        setmultipleClickable(new String[]{"back", "tryagain"});
        // When the tutorial is still pending, init does not start a path; nextTutorial starts it
        // after the last page.
        init();

        if (getTutorial()) {
            if (getLang()) {
                showTutorial(1);
            } else {
                showTutorial(0);
            }
        }
    }

    private void showTutorial(int lang) {
        tutorialStep = 0;

        languageIndex = lang;

        writeText("dialog", tutorialTexts[languageIndex][tutorialStep]);
        dialog.setVisibility(View.VISIBLE);
        tutorialFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Each tap shows the next page. Once the sixth page is passed, it hides the tutorial, stores
     * that it was seen so it never shows again, and starts the first path.
     */
    public void nextTutorial(View v) {
        tutorialStep++;
        if (tutorialStep < tutorialTexts[0].length) {
            writeText("dialog", tutorialTexts[languageIndex][tutorialStep]);
        } else {
            dialog.setVisibility(View.INVISIBLE);
            tutorialFrame.setVisibility(View.INVISIBLE);
            setTutorial();
            giveSequence();
        }
    }

    /**
     * Hides only the message box; the tutorial layer stays as it is.
     */
    public void closeDialog(View v) {
        dialog.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets everything for a new game, both on start and from the try again button, and throws
     * away the old path.
     */
    private void init() {
        iv.get("tryagain").setVisibility(View.INVISIBLE);
        iv.get("red").setVisibility(View.INVISIBLE);
        hit1 = false;
        hit2 = false;
        hit3 = false;
        hit4 = false;
        touched = false;
        clickable = false;
        gameover = false;
        points = 0;
        writeText("points", "" + points);

        list = new ArrayList<Integer>();
        list.add(Random(4, 0));

        if (!getTutorial()) {
            giveSequence();
        }
    }

    /**
     * On hard, once the path has more than one entry, showing starts at its last known tile, so
     * only the new move is animated; otherwise the whole path is replayed. For example, with [2,
     * 0, 3] on hard, the marker is placed on tile 3 and moves only to the new tile, while on
     * normal it starts on 2 and moves to 0, 3 and the new tile.
     */
    private void giveSequence() {
        writeText("c", "Watch");
        if (getDiff() && list.size() > 1) {
            sequenceIndex = list.size() - 1;
        } else {
            sequenceIndex = 0;
        }
        nextStep = true;
        int nextTile;
        // The new tile must differ from the last one, or the marker would have no distance to
        // travel and the move would be invisible.
        do {
            nextTile = Random(4, 0);
        } while (nextTile == list.get(list.size() - 1));
        list.add(nextTile);

        // The marker jumps to the start tile without animation.
        iv.get("red").setVisibility(View.VISIBLE);
        setViewPosition("red", tilePositions[list.get(sequenceIndex)][0], tilePositions[list.get(sequenceIndex)][1]);

        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    public void run() {
                        // Ticks arriving while a move is still animating are skipped, so this 300
                        // ms timer waits on showPath without a second schedule.
                        if (nextStep) {
                            // When the last entry has been shown, the timer stops, the marker
                            // hides and the repeat phase begins.
                            if (sequenceIndex >= list.size() - 1) {
                                timer.cancel();
                                timer.purge();
                                iv.get("red").setVisibility(View.INVISIBLE);
                                checkSequence();
                            } else {
                                sequenceIndex++;
                                showPath();
                            }
                        }
                    }
                });
            }

        }, 1000, 300);
    }

    /**
     * Each 15 ms tick moves the marker by 1/(100 - step) of the distance still left. This covers
     * the same share of the original distance every tick, about 100 ticks or 1.5 s per move. For
     * example, 800 px becomes 8 px per tick.
     */
    private void showPath() {
        animationStep = 0;
        nextStep = false;
        moveTimer = new Timer();
        moveTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    public void run() {
                        if (animationStep < 100) {
                            // The divisor is never zero, because this branch runs only while
                            // animationStep is below 100.
                            final int x = (int) (iv.get("red").getX() + (tilePositions[list.get(sequenceIndex)][0] - iv.get("red").getX()) / (100 - animationStep));
                            final int y = (int) (iv.get("red").getY() + (tilePositions[list.get(sequenceIndex)][1] - iv.get("red").getY()) / (100 - animationStep));
                            setViewPosition("red", x, y);
                            animationStep++;
                        } else {
                            // The int casts drop fractions, so the final snap lands the marker
                            // exactly on the tile before the show timer may advance.
                            setViewPosition("red", tilePositions[list.get(sequenceIndex)][0], tilePositions[list.get(sequenceIndex)][1]);
                            nextStep = true;
                            moveTimer.cancel();
                            moveTimer.purge();
                        }
                    }
                });
            }

        }, 0, 15);
    }

    /**
     * The player must repeat the whole list from clickIndex 0, including the start tile that the
     * marker only sat on.
     */
    private void checkSequence() {
        clickIndex = 0;
        writeText("c", "Repeat");
        sequenceIndex = 0;
        touched = false;
        clickable = true;
        hit1 = false;
        hit2 = false;
        hit3 = false;
        hit4 = false;
    }

    /**
     * A matching tile advances clickIndex. Matching the last entry scores the number of moves and
     * starts a longer path; for example, [2, 0] touched as 2 then 0 gives 1 point.
     */
    private void checkClick(int i) {
        if (i == list.get(clickIndex)) {
            clickIndex++;
            writeText("c", "Correct");
            if (clickIndex == list.size()) {
                clickable = false;
                points = list.size() - 1;
                writeText("points", "" + points);
                giveSequence();
            }
        } else {
            writeText("c", "Wrong");
            clickable = false;
            gameOver();
        }
    }

    /**
     * Counts the finished game, reports the score against the stored best and offers a retry; an
     * ad follows only when ads are enabled and Random(3, 0) does not return 1.
     */
    private void gameOver() {
        setPlay();
        gameover = true;
        updateHighScore();
        iv.get("tryagain").setVisibility(View.VISIBLE);

        if (getADS() && Random(3, 0) != 1) {
            showAD();
        }
    }

    /**
     * The loading cover shows for at most 5 s. timeover lets whichever comes first win, so an ad
     * that loads after the timeout is never shown.
     */
    private void showAD() {
        MobileAds.initialize(this, getString(R.string.ads));
        AdRequest adRequest = new AdRequest.Builder().build();

        myInterstitialAd = new InterstitialAd(this);
        myInterstitialAd.setAdUnitId(getString(R.string.interstitial_paths));
        myInterstitialAd.loadAd(adRequest);
        timeover = false;
        load.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(!timeover) {
                    load.setVisibility(View.INVISIBLE);
                    timeover = true;
                }
            }
        }, 5000);


        myInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                load.setVisibility(View.INVISIBLE);
                if(!timeover) {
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
     * Tests whether a point lies in the tile's square widened by margin on every side; with width
     * 1000 and margin 20, tile 0 accepts x strictly between 30 and 170.
     */
    private boolean isOnView(float x, float y, int tile, int margin) {
        return x > tilePositions[tile][0] - margin && x < tilePositions[tile][0] + width / 10 + margin && y > tilePositions[tile][1] - margin && y < tilePositions[tile][1] + width / 10 + margin;
    }

    /**
     * Only a strictly higher score replaces the stored best for the current difficulty; a tie
     * shows the normal summary.
     */
    private void updateHighScore() {
        if (getDiff()) {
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
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = true;
        if (clickable) {
            if (e.getAction() == MotionEvent.ACTION_DOWN && !touched && e.getY() < height - buttonSize && dialog.getVisibility() == View.INVISIBLE) {
                touched = true;
                // touching outside every tile ends the game
                if (!isOnView(e.getX(), e.getY(), 0, 20) && !isOnView(e.getX(), e.getY(), 1, 20) && !isOnView(e.getX(), e.getY(), 2, 20) && !isOnView(e.getX(), e.getY(), 3, 20)) {
                    clickable = false;
                    gameOver();
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP && touched) {
                touched = false;
                clickIndex--;
                writeText("c", "");
                hit1 = false;
                hit2 = false;
                hit3 = false;
                hit4 = false;
            }
            // Each tile is checked on every event, so a drag that keeps touched set counts each
            // tile it enters.
            if (isOnView(e.getX(), e.getY(), 0, 20) && !hit1 && touched) {
                checkClick(0);
                hit1 = true;
            }
            // The release margin of 100 is wider than the hit margin of 20, so small jitter at a
            // tile's edge does not count the tile twice.
            if (!isOnView(e.getX(), e.getY(), 0, 100) && hit1) {
                hit1 = false;
                writeText("c", "");
            }
            if (isOnView(e.getX(), e.getY(), 1, 20) && !hit2 && touched) {
                checkClick(1);
                hit2 = true;
            }
            if (!isOnView(e.getX(), e.getY(), 1, 100) && hit2) {
                hit2 = false;
                writeText("c", "");
            }
            if (isOnView(e.getX(), e.getY(), 2, 20) && !hit3 && touched) {
                checkClick(2);
                hit3 = true;
            }
            if (!isOnView(e.getX(), e.getY(), 2, 100) && hit3) {
                hit3 = false;
                writeText("c", "");
            }
            if (isOnView(e.getX(), e.getY(), 3, 20) && !hit4 && touched) {
                checkClick(3);
                hit4 = true;
            }
            if (!isOnView(e.getX(), e.getY(), 3, 100) && hit4) {
                hit4 = false;
                writeText("c", "");
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (!leavePending && !gameover) {
                    leavePending = true;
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
                } else {
                    dialog.setVisibility(View.INVISIBLE);
                    timer.cancel();
                    moveTimer.cancel();
                    startActivity(new Intent(getApplicationContext(), StartActivity.class));
                    finish();
                }
                break;
            // Restarts right away; init starts a new path unless the tutorial is still pending.
            case R.id.tryagain:
                dialog.setVisibility(View.INVISIBLE);
                writeText("c", "");
                init();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
                timer.cancel();
                moveTimer.cancel();
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Defaults to true, so the tutorial shows until setTutorial stores false; commit writes at
     * once.
     */
    private boolean getTutorial() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getBoolean("TUTORIAL_PATH", true);
    }

    private void setTutorial() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("TUTORIAL_PATH", false);
        e.commit();
    }

    /**
     * Defaults to false, which selects the English texts.
     */
    private boolean getLang() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getBoolean("LANGUAGE", false);
    }

    /**
     * Adds one to the stored count of played games, reading the old value through getPlay.
     */
    private void setPlay() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("#PLAYPATH", getPlay() + 1);
        e.commit();
    }

    private int getPlay() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getInt("#PLAYPATH", 0);
    }

    /**
     * Defaults to true, so ads are shown unless the flag was stored as false.
     */
    private boolean getADS() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getBoolean("ADS", true);
    }

    /**
     * The normal and hard high scores use separate keys and both start at 0.
     */
    private int getHighscore() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getInt("HIGHSCOREPATH", 0);
    }

    private void setHighscore(int highscore) {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("HIGHSCOREPATH", highscore);
        e.commit();
    }

    private int getHighscoreHard() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getInt("HIGHSCOREPATHHARD", 0);
    }

    private void setHighscoreHard(int highscore) {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("HIGHSCOREPATHHARD", highscore);
        e.commit();
    }

    /**
     * Defaults to false, which is the normal difficulty used by giveSequence and the score keys.
     */
    private boolean getDiff() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getBoolean("DIFFICULTY", false);
    }
}
