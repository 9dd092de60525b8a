/*
 * Runs the start screen, which shows one of four trainings as a title and picture, cycles through
 * them with the left and right arrows, toggles language and difficulty, opens the apps screen and
 * launches the chosen training's activity. Every setting lives in the private SharedPreferences
 * file MemoryData and is read fresh on each access, so the language, difficulty and game index
 * survive restarts. On first launch a tutorial runs through the dialog frame; while its opening
 * language-choice message is up, langchoice blocks starting a game or leaving for the apps screen.
 * A first back press arms a ten-second quit window, and a second press inside it closes the
 * activity.
 */
package ch.evrelix.memorytraining;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class StartActivity extends BasicActivity {
    /**
     * Drawable ids indexed by game choice 0 to 3, in the same order as training and imageRequests.
     */
    private int[] trainingImages;
    /**
     * One Glide request per game, built once in onCreate at imgSize; updateTraining only loads the
     * chosen one into the image view.
     */
    private DrawableRequestBuilder[] imageRequests;
    /**
     * True only while the tutorial's first, language-choice message is shown; showTutorial sets it
     * and nextTutorial clears it.
     */
    private boolean langchoice;
    /**
     * Set by the first back press and cleared ten seconds later by a delayed Runnable.
     */
    private boolean quitPending;
    private FrameLayout dialog;
    private Handler handler;
    private AdView myAdView;
    private FrameLayout tutorialFrame;
    /**
     * Starts at -1 so the first nextTutorial call shows entry 0.
     */
    private int tutorialStep;
    private String[] training;
    /**
     * 0 selects the English row of tutorialText, 1 the German row.
     */
    private int tutorialLang;
    /**
     * Two rows of four messages; nextTutorial bounds steps by the first row's length, so both rows
     * must have the same length.
     */
    private String[][] tutorialText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        handler = new Handler();
        quitPending = false;
        tutorialText = new String[][]{{
                getString(R.string.t_start2_en),
                getString(R.string.t_start3_en),
                getString(R.string.t_start4_en),
                getString(R.string.t_start5_en)
        }, {
                getString(R.string.t_start2_de),
                getString(R.string.t_start3_de),
                getString(R.string.t_start4_de),
                getString(R.string.t_start5_de)
        }};
        trainingImages = new int[]{
                R.drawable.img_simon, R.drawable.img_paths, R.drawable.img_numbers, R.drawable.img_directions
        };
        training = new String[]{"Simon", "Paths", "Numbers", "Directions"};
        imageRequests = new DrawableRequestBuilder[4];
        initialiseActivity();

        addTextViewToMap(new String[]{"title", "dialog"},
                new int[]{R.id.title, R.id.dialog});
        // The order of these names matches the indices that setLayout uses below.
        addImageViewToMap(new String[]{"start", "img", "acul", "lang", "pl", "pr", "setting"}, new int[]{
                R.id.start, R.id.img, R.id.acul, R.id.lang, R.id.pl, R.id.pr, R.id.setting
        });
        dialog = (FrameLayout) findViewById(R.id.dialogframe);
        dialog.setVisibility(View.INVISIBLE);
        tutorialFrame = (FrameLayout) findViewById(R.id.tutorial);
        tutorialFrame.setVisibility(View.INVISIBLE);
        langchoice = false;

        defineSize();
        setFontAndSize();
        setTextSize("dialog", textSize3);
        if (getADS()) {
            // Seven params bound by setLayout as 0 img, 1 start, 2 acul, 3 lang, 4 pl, 5 pr, 6
            // setting. The setting button is buttonSize / 2 * 7 wide, so buttonSize 90 gives 45 *
            // 7 = 315 px; the division runs first, so an odd size loses half a pixel before
            // scaling.
            addLayout(new FrameLayout.LayoutParams[]{
                    new FrameLayout.LayoutParams(imgSize, imgSize, Gravity.CENTER_HORIZONTAL),
                    new FrameLayout.LayoutParams(buttonSize * 3, buttonSize, Gravity.CENTER_HORIZONTAL),
                    new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT),
                    new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT),
                    new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT),
                    new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT),
                    new FrameLayout.LayoutParams(buttonSize / 2 * 7, buttonSize, Gravity.TOP | Gravity.RIGHT)
            });

        } else {
            // Without ads, lang and acul are pinned to the bottom corners by gravity instead of
            // getting explicit y positions.
            addLayout(new FrameLayout.LayoutParams[]{
                    new FrameLayout.LayoutParams(imgSize, imgSize, Gravity.CENTER_HORIZONTAL),
                    new FrameLayout.LayoutParams(buttonSize * 3, buttonSize, Gravity.CENTER_HORIZONTAL),
                    new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.RIGHT),
                    new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.LEFT),
                    new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT),
                    new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT),
                    new FrameLayout.LayoutParams(buttonSize / 2 * 7, buttonSize, Gravity.TOP | Gravity.RIGHT)
            });
        }
        setLayout("img", 0);
        setLayout("start", 1);
        setLayout("acul", 2);
        setLayout("lang", 3);
        setLayout("pl", 4);
        setLayout("pr", 5);
        setLayout("setting", 6);

        setViewPosition("title", -1, height / 15);
        if (getADS()) {
            setViewPosition("img", -1, height / 4);
            // This centres the arrows on the image: height 1920, imgSize 600 and buttonSize 120
            // give 480 + 300 - 60 = 720, so the arrow spans 720 to 840 around the image's midpoint
            // 780.
            setViewPosition("pl", -1, height / 4 + imgSize / 2 - buttonSize / 2);
            setViewPosition("pr", -1, height / 4 + imgSize / 2 - buttonSize / 2);
            // This keeps 50 scaled units free at the bottom for the ad. For example, height 1920
            // and dpheight 640 give 1920 / 640 * 50 = 150 px, so the button's top is at 1920 - 150
            // - buttonSize.
            setViewPosition("lang", -1, height - height / dpheight * 50 - buttonSize);
            // Places start at nine twelfths of the height, e.g. 1920 / 12 * 9 = 1440; without ads
            // it sits at ten twelfths, 1600.
            setViewPosition("start", -1, height / 12 * 9);
            setViewPosition("acul", -1, height - height / dpheight * 50 - buttonSize);
            setViewPosition("lang", -1, height - height / dpheight * 50 - buttonSize);
        } else {
            // Without ads, the image and both arrows move down by height / 18, about 106 px on a
            // 1920 px screen.
            setViewPosition("img", -1, height / 4 + height / 18);
            setViewPosition("start", -1, height / 12 * 10);
            setViewPosition("pl", -1, height / 4 + imgSize / 2 - buttonSize / 2 + height / 18);
            setViewPosition("pr", -1, height / 4 + imgSize / 2 - buttonSize / 2 + height / 18);
        }
        for (int i = 0; i < imageRequests.length; i++) {
            imageRequests[i] = Glide.with(this)
                    .load(trainingImages[i])
                    .override(imgSize, imgSize);
        }
        // Both calls look views up by name, so they must follow the registration above;
        // updateTraining also indexes the arrays by GAMECHOICE, which must stay within 0 to 3.
        updateMode();
        updateTraining();
        if (getADS()) {
            // The SDK is initialised with the app id from resources before the banner's first
            // request.
            MobileAds.initialize(this, getString(R.string.ads));
            myAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            myAdView.loadAd(adRequest);
        }
        // The tutorial shows as long as TUTORIAL_START is unset or true; only the last tutorial
        // step clears it.
        if (getTutorial()) {
            if (getLang()) {
                showTutorial(1);
            } else {
                showTutorial(0);
            }
        }
    }

    /**
     * Enters the language-choice step: the dialog shows the intro text, and with langchoice set,
     * changeLang repeats that intro under the chosen language name, startGame and openAcul ignore
     * taps, and closeDialog advances via nextTutorial.
     */
    private void showTutorial(int languageIndex) {
        tutorialStep = -1;
        langchoice = true;
        writeText("dialog", getString(R.string.t_start1));
        dialog.setVisibility(View.VISIBLE);
    }

    /**
     * Advances one step and takes a View so it can serve as a click handler; closeDialog passes
     * null. The language is reread on each call, so switching it mid-tutorial affects the next
     * message. Steps 0 to 3 show texts; the fifth call reaches step 4, hides dialog and overlay
     * and stores TUTORIAL_START as false so the tutorial does not return.
     */
    public void nextTutorial(View view) {
        langchoice = false;
        if (getLang()) {
            tutorialLang = 1;
        } else {
            tutorialLang = 0;
        }
        if (tutorialFrame.getVisibility() == View.INVISIBLE) {
            tutorialFrame.setVisibility(View.VISIBLE);
        }
        tutorialStep++;
        if (tutorialStep < tutorialText[0].length) {
            writeText("dialog", tutorialText[tutorialLang][tutorialStep]);
        } else {
            dialog.setVisibility(View.INVISIBLE);
            tutorialFrame.setVisibility(View.INVISIBLE);
            setTutorial();
        }
    }

    /**
     * Flips the stored language, swaps the button icon and names the new language in the dialog,
     * keeping the intro text attached during the language-choice step.
     */
    public void changeLang(View view) {
        setLang(!getLang());
        updateMode();
        if (langchoice) {
            if (getLang()) {
                writeText("dialog", getString(R.string.lang_de) + "\n\n" + getString(R.string.t_start1));
            } else {
                writeText("dialog", getString(R.string.lang_en) + "\n\n" + getString(R.string.t_start1));
            }
        } else {
            if (getLang()) {
                writeText("dialog", getString(R.string.lang_de));
            } else {
                writeText("dialog", getString(R.string.lang_en));
            }
        }
        dialog.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored during language choice; otherwise finish removes the start screen from the back
     * stack after AppsActivity starts.
     */
    public void openAcul(View view) {
        if (!langchoice) {
            Intent gotoNextActivity = new Intent(getApplicationContext(), AppsActivity.class);
            startActivity(gotoNextActivity);
            finish();
        }
    }

    //put correct buttons
    private void updateMode() {
        //language
        if (getLang()) {
            iv.get("lang").setBackgroundResource(R.drawable.button_de);
        } else {
            iv.get("lang").setBackgroundResource(R.drawable.button_en);
        }
        //difficulty
        if (getDiff()) {
            iv.get("setting").setBackgroundResource(R.drawable.button_hard);
        } else {
            iv.get("setting").setBackgroundResource(R.drawable.button_easy);
        }
    }

    //changes the title and the picture
    private void updateTraining() {
        // GAMECHOICE indexes both the title array and the prepared image requests.
        writeText("title", training[getGameChoice()]);
        imageRequests[getGameChoice()].into(iv.get("img"));
    }

    /**
     * Maps choices 0 to 3 to activities in the same order as the training names, then finishes
     * this screen.
     */
    public void startGame(View view) {
        if (!langchoice) {
            switch (getGameChoice()) {
                case 0:
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(getApplicationContext(), PathActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(getApplicationContext(), NumberActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(getApplicationContext(), DirectionActivity.class));
                    break;
                default:
                    break;
            }
            finish();
        }
    }


    /**
     * Flips the stored difficulty; updateMode only swaps the setting icon.
     */
    public void changeDiff(View view) {
        setDiff(!getDiff());
        updateMode();
    }

    /**
     * Wraps in both directions: left from 0 jumps to 3, and right from 3 gives (3 + 1) % 4 = 0.
     * Any other view id leaves the choice unchanged but still refreshes the screen.
     */
    public void changeGame(View view) {
        if (view.getId() == R.id.pl) {
            if (getGameChoice() == 0) {
                setGameChoice(3);
            } else {
                setGameChoice(getGameChoice() - 1);
            }
        } else if (view.getId() == R.id.pr) {
            setGameChoice((getGameChoice() + 1) % 4);
        }
        updateTraining();
    }

    /**
     * During language choice, closing the dialog moves the tutorial on instead of hiding it.
     */
    public void closeDialog(View view) {
        if (!langchoice) {
            dialog.setVisibility(View.INVISIBLE);
        } else {
            nextTutorial(null);
        }
    }

    /**
     * Back presses are consumed by returning true. The first press shows the quit prompt and posts
     * a Runnable that disarms and hides it after 10000 ms; a second press while armed hides the
     * dialog and finishes. Other keys go to the superclass.
     */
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
                        dialog.setVisibility(View.INVISIBLE);
                    }
                }, 10000);
                if (getLang()) {
                    writeText("dialog", getString(R.string.quit_de));
                } else {
                    writeText("dialog", getString(R.string.quit_en));
                }
                dialog.setVisibility(View.VISIBLE);
            } else {
                dialog.setVisibility(View.INVISIBLE);
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Defaults to true, so ads show until the ADS key is stored as false.
     */
    private boolean getADS() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getBoolean("ADS", true);
    }

    private boolean getTutorial() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getBoolean("TUTORIAL_START", true);
    }

    /**
     * commit writes to disk synchronously before returning; its boolean result is ignored.
     */
    private void setTutorial() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("TUTORIAL_START", false);
        e.commit();
    }

    /**
     * Defaults to false, meaning English; true selects the German strings, icon and tutorial row
     * 1.
     */
    private boolean getLang() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getBoolean("LANGUAGE", false);
    }

    private void setLang(boolean lang) {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("LANGUAGE", lang);
        e.commit();
    }

    /**
     * Defaults to false, which updateMode shows as the easy icon.
     */
    private boolean getDiff() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getBoolean("DIFFICULTY", false);
    }

    private void setDiff(boolean diff) {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("DIFFICULTY", diff);
        e.commit();
    }

    /**
     * Defaults to 0, the first entry in training, Simon.
     */
    private int getGameChoice() {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        return sp.getInt("GAMECHOICE", 0);
    }

    private void setGameChoice(int g) {
        SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("GAMECHOICE", g);
        e.commit();
    }

}
