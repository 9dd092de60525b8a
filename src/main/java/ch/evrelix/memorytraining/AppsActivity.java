/*
 * Shows a screen of six rows, each with an icon and a label, where five rows also carry a button
 * that opens a store page, plus a back button to StartActivity. onCreate builds the layout through
 * the BasicActivity helpers, and the string keys it registers are the ones onClick and writeText
 * use later. One FrameLayout serves as a message panel for two things: a hidden ten-tap toggle of
 * the ADS preference and a two-press quit on the back key. Both are timed through the one Handler.
 */
package ch.evrelix.memorytraining;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

public class AppsActivity extends BasicActivity {
	
	/**
	 * Row containers placed top to bottom in onCreate, and dialog, the message panel that the tap
	 * toggle and the back key show.
	 */
	private FrameLayout f1,f2,f3,f4,f5,f6, dialog;
	
	/**
	 * Created in onCreate on the main thread, so the Runnables it posts run there and can touch
	 * views.
	 */
	private Handler handler;
	/**
	 * True for 10 s after a first back press; a second press while it holds finishes the activity.
	 */
	private boolean quitPending;
	/**
	 * Tap state for the hidden toggle: tapCount counts taps on the top icon, tapWindowOpen marks
	 * the 10 s window started by the first tap, and tapWindowReset is kept so that window can be
	 * cancelled once the toggle fires.
	 */
	private int tapCount;
	private boolean tapWindowOpen;
	private Runnable tapWindowReset;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);
		
		handler = new Handler();
		quitPending = false;
		
		// Maps für die Views anlegen
		initialiseActivity();
		
		// These keys are what later calls use; "dialog" is the text inside the message panel.
		addTextViewToMap(new String[]{"t1","t2","t3","t4","t5","t6","dialog"}, new int[]{R.id.t_apps,R.id.t_etw,R.id.t_bin,R.id.t_bimaru,R.id.t_ee,R.id.t_mt,R.id.dialog});
		addImageViewToMap(new String[]{"acul","a1","a2","a3","a4","a5","b1","b2","b3","b4","b5","back"}, new int[]{R.id.apps,R.id.etw,R.id.binoxxo,R.id.bimaru,R.id.ee,R.id.mt,R.id.b_etw,R.id.b_binoxxo,R.id.b_bimaru,R.id.b_mt,R.id.b_ee,R.id.back});
		
		f1 = (FrameLayout) findViewById(R.id.f1);
		f2 = (FrameLayout) findViewById(R.id.f2);
		f3 = (FrameLayout) findViewById(R.id.f3);
		f4 = (FrameLayout) findViewById(R.id.f4);
		f5 = (FrameLayout) findViewById(R.id.f5);
		f6 = (FrameLayout) findViewById(R.id.f6);
		
		dialog = (FrameLayout) findViewById(R.id.dialogframe);
		dialog.setVisibility(View.INVISIBLE);
		
		// defineSize must run before the size-based calls below, and setFontAndSize gives every
		// label textSize2 before the next line shrinks all but t1 to textSize3, so this order
		// matters.
		defineSize();		
		setFontAndSize();		
		setMultipleTextSize(new String[] {"t2","t3","t4","t5","t6","dialog"}, textSize3);
		
		f1.setY(0);
		// Rows are spaced by icon height plus 20 px: on a 1920 px tall screen that is 212, so rows
		// start at 0, 212, 424 and so on up to 1060.
		f2.setY(height/10+20);
		f3.setY((height/10+20)*2);
		f4.setY((height/10+20)*3);
		f5.setY((height/10+20)*4);
		f6.setY((height/10+20)*5);
		
		// The indexes 0, 1 and 2 used just below follow this array's order: square icon at the
		// left, button at the right three quarters as tall as wide, back button centred at the
		// bottom.
		addLayout(new LayoutParams[]{new LayoutParams(height/10, height/10, Gravity.LEFT | Gravity.CENTER_VERTICAL), 
				new LayoutParams(buttonSize*3, (buttonSize*3)/4, Gravity.RIGHT | Gravity.CENTER_VERTICAL),
				new LayoutParams(buttonSize*3, buttonSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)});		
		setmultipleLayout(new String[]{"acul","a1","a2","a3","a4","a5"},0);
		setmultipleLayout(new String[]{"b1","b2","b3","b4","b5"},1);
		setLayout("back",2);
		
		// Shifts every label right past the square icon plus the same 20 px gap; the message text
		// keeps its own place.
		for (String id : tv.keySet()) {
			if (!id.equals("dialog")) {
				tv.get(id).setX(height/10+20);
				tv.get(id).setGravity(Gravity.CENTER_VERTICAL);
			}
		}
		
		// Only these image views get this activity as click listener, so onClick sees no other ids
		// from this screen.
		setmultipleClickable(new String[]{"b1","b2","b3","b4","b5","back","acul"});
	}
	 
	public void closeDialog(View view) {
		dialog.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent i = new Intent(getApplicationContext(), StartActivity.class);
			startActivity(i);		
			finish();
			break;
			
			// andere Spiele im Play Store öffnen
		case R.id.b_etw:
			// Each store button opens its page with an ACTION_VIEW intent and lets the system pick
			// the app that shows it; this activity stays open.
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=ch.evrelix.escapethewalls");
			Intent browser = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browser);
			break;
			
		case R.id.b_binoxxo:
			uri = Uri.parse("https://play.google.com/store/apps/details?id=ch.evrelix.binoxxo");
			browser = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browser);
			break;
		
		case R.id.b_bimaru:
			uri = Uri.parse("https://play.google.com/store/apps/details?id=ch.evrelix.bimaru");
			browser = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browser);
			break;
		
		case R.id.b_mt:
			uri = Uri.parse("https://play.google.com/store/apps/details?id=ch.evrelix.memorytraining");
			browser = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browser);
			break;
			
		case R.id.b_ee:
			uri = Uri.parse("https://play.google.com/store/apps/details?id=ch.evrelix.eastereggs");
			browser = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browser);
			break;
			
		case R.id.apps:
			// The first tap opens a 10 s window and queues its reset, and the tenth tap inside
			// that window flips ADS. For example, ten taps in eight seconds toggle it, while nine
			// taps and a pause let the reset zero the count.
			tapCount++;
				
			if (tapWindowOpen == false) {
				tapWindowOpen = true;
				
				handler.postDelayed(tapWindowReset = new Runnable() {
					@Override
					public void run() {
						tapCount = 0;
						tapWindowOpen = false;
					}
				}, 10000L);
			} else {
				if (tapCount == 10) {
					// setADS commits before getADS is read again below, so the message matches the
					// new value.
					setADS(!getADS());	
					
					// A true LANGUAGE flag picks the _de strings, false the _en ones.
					if (getLang()) {
						if (getADS()) {
							writeText("dialog", getString(R.string.ads_de));
						} else {
							writeText("dialog", getString(R.string.noads_de));
						}
					} else {
						if (getADS()) {
							writeText("dialog", getString(R.string.ads_en));
						} else {
							writeText("dialog", getString(R.string.noads_en));
						}
					}	
					
					dialog.setVisibility(View.VISIBLE);	
					
					// Resets at once and drops the queued reset, so the next tap starts a fresh
					// window.
					tapCount = 0;
					tapWindowOpen = false;
					handler.removeCallbacks(tapWindowReset);
				}
			}
			break;
			
		default:
			break;
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed here; other keys go to the superclass.
		boolean handled = true;
		
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:    
        	// The first press shows the quit message and arms a 10 s window that hides it again; a
        	// second press inside that window closes the activity.
        	if (quitPending == false) {
        		quitPending = true;
        		
        		handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						quitPending = false;
						dialog.setVisibility(View.INVISIBLE);
					}
				}, 10000L);
        		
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
        	break;
        default:
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
	
	/**
	 * Both settings live in the private MemoryData preferences; LANGUAGE reads false when unset.
	 */
	private boolean getLang() {
		SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
		return sp.getBoolean("LANGUAGE", false);
	}
	
	private void setADS(boolean ads) {
		SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
		Editor e = sp.edit();
		e.putBoolean("ADS", ads);
		e.commit();
	}
	
	/**
	 * Reads true when ADS has never been stored.
	 */
	private boolean getADS() {
		SharedPreferences sp = getSharedPreferences("MemoryData", MODE_PRIVATE);
		return sp.getBoolean("ADS", true);
	}
}
