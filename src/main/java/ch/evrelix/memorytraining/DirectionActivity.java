/*
 * Runs a direction-memory game: each round appends one of six directions to a list, plays the list
 * back as text on a 600 ms timer, then lets the player repeat it by tapping six buttons. onCreate
 * builds the layout and calls init, which resets score and list and starts giveSequence unless the
 * tutorial is still pending, in which case nextTutorial starts it after the last page.
 * giveSequence hands over to checkSequence when playback ends, and checkClick either starts the
 * next round or calls gameOver, which counts the play, updates the highscore and may load an
 * interstitial ad. Settings, scores and the tutorial flag live in the "MemoryData" shared
 * preferences.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DirectionActivity extends BasicActivity {
    /**
     * Gates the six direction buttons in onClick; true only from checkSequence until the round is
     * repeated in full or a wrong answer ends it.
     */
    private boolean clickable;
    /**
     * When set, the back button leaves at once instead of asking for confirmation.
     */
    private boolean gameover;
    /**
     * Created with the activity on the UI thread, so timer ticks and delayed tasks posted here
     * update views on that thread.
     */
    private Handler handler=new Handler();
    private boolean leavePending;
    private int quitCount;
    private int tutorialStep;
    private boolean quitPending;
    /**
     * One dialog frame is shared by the tutorial text, the leave and quit confirmations and the
     * score summary, so each use overwrites the previous text.
     */
    private FrameLayout dialog;
    private FrameLayout tutorialFrame;
    /**
     * Row 0 holds the English pages and row 1 the German ones; both rows must have the same length
     * because nextTutorial bounds the step by row 0.
     */
    private String[][] tutorialText;
    private int tutorialLang;
    private InterstitialAd myInterstitialAd;
    /**
     * Shared by the 5 s timeout and the ad listener so that whichever runs first wins: the ad is
     * shown only if it loads before the timeout fires.
     */
    private boolean timeover;
    private FrameLayout load;
    private String[] directions;
    private int points;
    /**
     * Used for two things in turn: during playback it is the next list entry to show, and during
     * input it is the next entry the player must match.
     */
    private int sequenceIndex;
    /**
     * Counts 600 ms ticks from -1; odd ticks show a direction and even ticks clear it.
     */
    private int tickCount;
    /**
     * Holds direction indices 0 to 5 into directions; it grows by one entry per round and is
     * rebuilt from scratch by init.
     */
    private List<Integer> list;
    /**
     * Replaced by giveSequence each round, so the back and quit handlers cancel only the current
     * playback timer.
     */
    private Timer timer=new Timer();
    private int bSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);
        // The row is picked by the language flag: 0 for English and 1 for German.
        tutorialText=new String[][]{{getString(R.string.t_game41_en),getString(R.string.t_game42_en),getString(R.string.t_game43_en),getString(R.string.t_game44_en),getString(R.string.t_game45_en),getString(R.string.t_game46_en)},
                {getString(R.string.t_game41_de),getString(R.string.t_game42_de),getString(R.string.t_game43_de),getString(R.string.t_game44_de),getString(R.string.t_game45_de),getString(R.string.t_game46_de)}};
        // The order must match buttons d0 to d5, since checkClick compares the pressed button's
        // index with the stored list value.
        if(getLang()){
            directions=new String[]{"Biege links ab","Gehe geradeaus","Biege rechts ab","Gehe hinauf","Umdrehen","Gehe hinunter"};
        }else{
            directions=new String[]{"Turn left","Go straight on","Turn right","Go up","Turn around","Go down"};
        }
        initialiseActivity();
        addTextViewToMap(new String[]{"points","c","hs","anzeige","dialog"},new int[]{R.id.points,R.id.comments,R.id.highscore,R.id.anzeige,R.id.dialog});
        addImageViewToMap(new String[]{"d0","d1","d2","d3","d4","d5","back","tryagain"},new int[]{R.id.d0,R.id.d1,R.id.d2,R.id.d3,R.id.d4,R.id.d5,R.id.back,R.id.tryagain});
        dialog=(FrameLayout)findViewById(R.id.dialogframe);
        dialog.setVisibility(View.INVISIBLE);
        tutorialFrame=(FrameLayout)findViewById(R.id.tutorial);
        tutorialFrame.setVisibility(View.INVISIBLE);
        load=(FrameLayout)findViewById(R.id.load);
        load.setVisibility(View.INVISIBLE);
        defineSize();
        setFontAndSize();
        setTextSize("dialog",textSize3);
        setTextSize("points",textSize1);
        setTextSize("anzeige",height/16);
        // Three buttons plus two 20 px gaps must fit the width; for example, width 1080 gives
        // bSize 280 and columns at x 100, 400 and 700.
        bSize=width/3-80;
        // Index 0 sizes the direction buttons and indices 1 and 2 place back and tryagain at the
        // bottom corners; the setLayout calls below refer to these indices.
        addLayout(new FrameLayout.LayoutParams[]{new FrameLayout.LayoutParams(bSize,bSize),
                new FrameLayout.LayoutParams(3*buttonSize,buttonSize,Gravity.BOTTOM|Gravity.RIGHT),
                new FrameLayout.LayoutParams(4*buttonSize,buttonSize,Gravity.BOTTOM|Gravity.LEFT)});
        setmultipleLayout(new String[]{"d0","d1","d2","d3","d4","d5"},0);
        setLayout("back",1);
        setLayout("tryagain",2);
        // The block of height 2*bSize+40+height/8 is centred vertically; the display text sits at
        // its top and the two button rows fill its bottom, with 20 px between the rows.
        setViewPosition("anzeige",-1,height/2-(2*bSize+40+height/8)/2);
        setViewPosition("d0",width/2-3*bSize/2-20,height/2+(2*bSize+40+height/8)/2-2*bSize-20);
        setViewPosition("d1",width/2-bSize/2,height/2+(2*bSize+40+height/8)/2-2*bSize-20);
        setViewPosition("d2",width/2+bSize/2+20,height/2+(2*bSize+40+height/8)/2-2*bSize-20);
        setViewPosition("d3",width/2-3*bSize/2-20,height/2+(2*bSize+40+height/8)/2-bSize);
        setViewPosition("d4",width/2-bSize/2,height/2+(2*bSize+40+height/8)/2-bSize);
        setViewPosition("d5",width/2+bSize/2+20,height/2+(2*bSize+40+height/8)/2-bSize);
        if(getDiff()) writeText("hs","Best: "+getHighscoreHard()); else writeText("hs","Best: "+getHighscore());
        setmultipleClickable(new String[]{"back","tryagain","d0", "d1", "d2", "d3", "d4", "d5"});
        // Runs before the tutorial check so the score and list are ready; init itself holds back
        // the first playback while the tutorial flag is still set.
        init();
        //START TUTORIAL
        if(getTutorial()){
            if(getLang()){
                showTutorial(1);
            }else{
                showTutorial(0);
            }
        }
    }

    private void showTutorial(int lang) {
        tutorialStep=0;
        tutorialLang=lang;
        writeText("dialog",tutorialText[lang][tutorialStep]);
        dialog.setVisibility(View.VISIBLE);
        tutorialFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the tutorial view; after the last page it clears the stored flag and starts the
     * first round that init held back.
     */
    public void nextTutorial(View view) {
        tutorialStep++;
        if(tutorialStep<tutorialText[0].length){
            writeText("dialog",tutorialText[tutorialLang][tutorialStep]);
        }else{
            dialog.setVisibility(View.INVISIBLE);
            tutorialFrame.setVisibility(View.INVISIBLE);
            setTutorial();
            giveSequence();
        }
    }

    public void closeDialog(View view) {
        dialog.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the state for a new game; it is called from onCreate and from the tryagain button.
     */
    private void init() {
        iv.get("tryagain").setVisibility(View.INVISIBLE);
        clickable=false;
        gameover=false;
        points=0;
        writeText("points", ""+points);
        writeText("anzeige","");
        list=new ArrayList<Integer>();
        // The list starts with one entry, and giveSequence adds a second, so the first round plays
        // two directions.
        list.add(Random(7,0));
        // values above the last direction count as "straight on"
        if(list.get(0)>5){
            list.remove(0);
            list.add(1);
        }
        if(!getTutorial())giveSequence();
    }

    /**
     * Each call appends one direction and plays the list from the chosen start index; the player
     * must still repeat the whole list, because checkSequence resets the index to 0.
     */
    private void giveSequence() {
        writeText("c","Watch");
        // Hard mode, from the second round on, starts playback at the new entry, so only the added
        // direction is shown; normal mode replays the whole list from index 0.
        if(getDiff()&&list.size()>1) sequenceIndex=list.size(); else sequenceIndex=0;
        tickCount=-1;
        list.add(Random(7,0));
        if(list.get(list.size()-1)>5){
            list.remove(list.size()-1);
            list.add(1);
        }
        // A new Timer is needed because a cancelled Timer cannot schedule again.
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
                public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // At tickCount -1 Java's remainder gives -1, so the first tick takes the
                        // even branch. In normal mode ticks -1 and 0 do nothing, tick 1 shows
                        // entry 0, tick 2 clears it, and so on; each direction shows for 600 ms
                        // followed by 600 ms blank.
                        if(tickCount%2==1){
                            if(tickCount!=-1){
                                if(sequenceIndex>=list.size()){
                                    timer.cancel();
                                    timer.purge();
                                    checkSequence();
                                    return;
                                }
                                writeText("anzeige",directions[list.get(sequenceIndex)]);
                                sequenceIndex++;
                            }
                        }else{
                            // The index is still 0 before the first direction is shown; in hard
                            // mode it starts above 0, so the first tick only clears the text, and
                            // the end check fails because the list has just grown.
                            if(sequenceIndex>0) {
                                writeText("anzeige", "");
                                // Playback ends on the clearing tick after the last direction, so
                                // the last direction stays on screen for a full tick before input
                                // opens.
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

    private void checkSequence() {
        writeText("c","Repeat");
        writeText("anzeige","");
        // sequenceIndex is reused as the index of the next expected answer, so it must be reset after
        // playback moved it to the list end.
        sequenceIndex=0;
        clickable=true;
    }

    /**
     * Echoes the pressed direction, then compares it with the expected entry; for example, with
     * list [2,1] a press of 2 then 1 completes the round and sets points to 2.
     */
    private void checkClick(int i) {
        writeText("anzeige",directions[i]);
        if(i==list.get(sequenceIndex)){
            sequenceIndex++;
            writeText("c", "Correct");
            if(sequenceIndex==list.size()){
                clickable=false;
                // The score is the length of the last list repeated in full, not the count of
                // correct taps.
                points=list.size();
                writeText("points", ""+points);
                writeText("anzeige","");
                giveSequence();
            }
        }else{
            writeText("c","Wrong");
            writeText("anzeige","");
            clickable=false;
            gameOver();
        }
    }

    /**
     * Counts the finished game, shows the score dialog and reveals tryagain; an ad loads only when
     * ads are enabled and Random(3,0) does not return 1.
     */
    private void gameOver() {
        setPlay();
        gameover=true;
        updateHighScore();
        iv.get("tryagain").setVisibility(View.VISIBLE);
        if(getADS()&&Random(3,0)!=1) showAD();
    }

    /**
     * The load overlay blocks the screen while the ad loads; if the ad does not load within 5 s
     * the overlay is hidden and the ad is never shown.
     */
    private void showAD() {
        MobileAds.initialize(this,  getString(R.string.ads));
        AdRequest adRequest=new AdRequest.Builder().build();
        myInterstitialAd=new InterstitialAd(this);
        myInterstitialAd.setAdUnitId(getString(R.string.interstitial_directions));
        myInterstitialAd.loadAd(adRequest);
        timeover=false;
        load.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
                public void run() {
                if(!timeover){
                    load.setVisibility(View.INVISIBLE);
                    timeover=true;
                }
            }
        }, 5000);
        myInterstitialAd.setAdListener(new AdListener(){
            @Override
                public void onAdLoaded(){
                load.setVisibility(View.INVISIBLE);
                if(!timeover) {
                    timeover=true;
                    load.setVisibility(View.INVISIBLE);
                    myInterstitialAd.show();
                }
            }
        });
    }

    public void doNothing(View view) {
    }

    /**
     * Normal and hard mode keep separate highscores; only a strictly higher score replaces the
     * stored one, so equal points show the summary text.
     */
    private void updateHighScore() {
        if(getDiff()){
            if(points>getHighscoreHard()){
                writeText("dialog","New Highscore! "+points);
                dialog.setVisibility(View.VISIBLE);
                setHighscoreHard(points);
                writeText("hs","Best: "+getHighscoreHard());
            }else{
                writeText("dialog","Your Highscore: "+getHighscoreHard()+"\nYour Points: "+points);
                dialog.setVisibility(View.VISIBLE);
            }
        }else{    if(points>getHighscore()){
            writeText("dialog","New Highscore! "+points);
            dialog.setVisibility(View.VISIBLE);
            setHighscore(points);
            writeText("hs","Best: "+getHighscore());
        }else{
            writeText("dialog","Your Highscore: "+getHighscore()+"\nYour Points: "+points);
            dialog.setVisibility(View.VISIBLE);
        }}
    }

    /**
     * The back and tryagain buttons always respond; direction buttons respond only while clickable
     * is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tryagain:
                dialog.setVisibility(View.INVISIBLE);
                writeText("c", "");
                init();
                break;
            case R.id.back:
                // First press shows a confirmation and arms leavePending for 10 s; a second press
                // within that time leaves.
                if (!leavePending && !gameover) {
                    leavePending = true;
                    // If the player does not confirm within 10 s, the pending flag is cleared and
                    // the dialog is hidden again.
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
                    // Stops the playback timer so its ticks do not keep writing to views of a
                    // finished activity.
                    timer.cancel();
                    Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                    startActivity(intent);
                    this.finish();
                }
                break;
            default:
                if(clickable){
                    switch(v.getId()){
                        case R.id.d0:
                            checkClick(0);
                            break;
                        case R.id.d1:
                            checkClick(1);
                            break;
                        case R.id.d2:
                            checkClick(2);
                            break;
                        case R.id.d3:
                            checkClick(3);
                            break;
                        case R.id.d4:
                            checkClick(4);
                            break;
                        case R.id.d5:
                            checkClick(5);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * The hardware back key uses the same two-press confirmation with a 10 s window, but it
     * finishes the activity without opening the start screen and also asks during game over.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(!quitPending){
                quitPending=true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quitPending=false;
                        quitCount=0;
                        dialog.setVisibility(View.INVISIBLE);
                    }
                },10000);
                quitCount++;
                if(getLang()){
                    writeText("dialog",getString(R.string.quit_de));
                }else{
                    writeText("dialog",getString(R.string.quit_en));
                }
                dialog.setVisibility(View.VISIBLE);
            }else{
                dialog.setVisibility(View.INVISIBLE);
                timer.cancel();
                finish();
            }
            result=true;
        }else{
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Defaults to true, so the tutorial runs on the first start until setTutorial stores false.
     */
    private boolean getTutorial() {
        SharedPreferences settings=getSharedPreferences("MemoryData", MODE_PRIVATE);
        return settings.getBoolean("TUTORIAL_DIRECTION",true);
    }

    private void setTutorial() {
        SharedPreferences sp=getSharedPreferences("MemoryData",MODE_PRIVATE);
        SharedPreferences.Editor e=sp.edit();
        e.putBoolean("TUTORIAL_DIRECTION",false);
        e.commit();
    }

    /**
     * True selects German text and false, the default, selects English.
     */
    private boolean getLang() {
        SharedPreferences settings=getSharedPreferences("MemoryData", MODE_PRIVATE);
        return settings.getBoolean("LANGUAGE",false);
    }

    /**
     * Reads the count and then writes it plus one; the count starts from 0 when nothing is stored.
     */
    private void setPlay(){
        SharedPreferences sp=getSharedPreferences("MemoryData",MODE_PRIVATE);
        SharedPreferences.Editor e=sp.edit();
        e.putInt("#PLAYDIRECTION",getPlay()+1);
        e.commit();
    }

    private int getPlay() {
        SharedPreferences settings=getSharedPreferences("MemoryData", MODE_PRIVATE);
        return settings.getInt("#PLAYDIRECTION",0);
    }

    /**
     * Defaults to true, so ads may be shown unless this flag was stored as false.
     */
    private boolean getADS() {
        SharedPreferences settings=getSharedPreferences("MemoryData", MODE_PRIVATE);
        return settings.getBoolean("ADS",true);
    }

    private int getHighscore() {
        SharedPreferences settings=getSharedPreferences("MemoryData", MODE_PRIVATE);
        return settings.getInt("HIGHSCOREDIRECTION",0);
    }

    private void setHighscore(int highscore) {
        SharedPreferences sp=getSharedPreferences("MemoryData",MODE_PRIVATE);
        SharedPreferences.Editor e=sp.edit();
        e.putInt("HIGHSCOREDIRECTION",highscore);
        e.commit();
    }

    private int getHighscoreHard() {
        SharedPreferences settings=getSharedPreferences("MemoryData", MODE_PRIVATE);
        return settings.getInt("HIGHSCOREDIRECTIONHARD",0);
    }

    private void setHighscoreHard(int highscore) {
        SharedPreferences sp=getSharedPreferences("MemoryData",MODE_PRIVATE);
        SharedPreferences.Editor e=sp.edit();
        e.putInt("HIGHSCOREDIRECTIONHARD",highscore);
        e.commit();
    }

    /**
     * True selects hard mode, which changes the playback start and the highscore key; the default
     * is normal mode.
     */
    private boolean getDiff() {
        SharedPreferences settings=getSharedPreferences("MemoryData", MODE_PRIVATE);
        return settings.getBoolean("DIFFICULTY",false);
    }
}
