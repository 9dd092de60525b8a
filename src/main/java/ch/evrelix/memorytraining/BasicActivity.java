/*
 * Provides shared screen helpers for the activities that extend it: views are registered under
 * string keys in two maps, then sized, placed, written to and wired for clicks by key.
 * initialiseActivity must run first, because it creates the maps, layout list and typeface the
 * other helpers use. defineSize must run before anything built from its size fields. Registered
 * image views made clickable report to onClick, which does nothing here and is overridden by
 * subclasses.
 */
package ch.evrelix.memorytraining;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

public class BasicActivity extends Activity implements OnClickListener {
	// alle Text_View ==> werden in die Map aufgenommen
	HashMap<String, TextView> tv;
	
	// alle ImageView ==> werden in die Map aufgenommen
	HashMap<String, ImageView> iv;
	
	/**
	 * Layout params in insertion order; setLayout and setmultipleLayout pick them by that index.
	 */
	ArrayList<LayoutParams> lp;
	
	private Typeface ttf;
	
	// Größe des Bildschirms
	int height, width;
	
	// möglich Text- und Bild Größen
	int textSize1, textSize2, textSize3;
	int buttonSize, imgSize;
	
	int dpheight, dpwidth;
	
	public void initialiseActivity() {
		tv = new HashMap<String, TextView>();
		iv = new HashMap<String, ImageView>();
		// Loads the font from the app's assets folder.
		ttf = Typeface.createFromAsset(getAssets(), "CenturyGothic.ttf"); // CENTURY GOTHIC als Schrift
		lp = new ArrayList<LayoutParams>();
	}
	
	public void addTextViewToMap(String[] name, int[] id) {
		for (int i = 0; i < name.length; i++) {
			// Names and ids pair by position; an id not found stores null, and a repeated name
			// keeps the last view.
			tv.put(name[i], (TextView) findViewById(id[i])); 
		}
	}
	
	public void addImageViewToMap(String[] name, int[] id) {
		for (int i = 0; i < name.length; i++) {
			iv.put(name[i], (ImageView) findViewById(id[i])); 
		}
	}
	
	/**
	 * Every registered label gets the font and textSize2, but a label keyed "title" ends up with
	 * textSize1.
	 */
	public void setFontAndSize() {
		for (Entry<String, TextView> map : tv.entrySet()) {
			map.getValue().setTypeface(ttf);
			map.getValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
		}
		
		if (tv.containsKey("title")) {
			tv.get("title").setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
		}
	}
	
	public void setTextSize(String name, int ts) {
		if (tv.containsKey(name)) {
			tv.get(name).setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		} 
	}
	
	public void setMultipleTextSize(String[] names, int ts) {
		for (String name : names) {
			if (tv.containsKey(name)) {
				tv.get(name).setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
			} 
		}
	}
	
	/**
	 * All sizes derive from the screen size in pixels. For 1080 x 1920 this gives text sizes 192,
	 * 96 and 60, buttonSize min(137, 135 - 5) = 130 and imgSize 720.
	 */
	public void defineSize() {
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		
		Point size = new Point();
		disp.getSize(size);
		width = size.x;
		height = size.y; 
		
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		// Pixel sizes divided by density give the screen size in dp.
		dpheight = (int)( metrics.heightPixels/ getResources().getDisplayMetrics().density  );
		dpwidth = (int)( metrics.widthPixels / getResources().getDisplayMetrics().density  );
		
		textSize1 = height/10;
		textSize2 = height/20;
		textSize3 = height/32;
				
		buttonSize = Math.min(height/14, (width/8)-(width/200));
		
		imgSize = (width/3)*2;
	}

	public void addLayout(LayoutParams[] lps) {
		for (LayoutParams elem : lps) {
			lp.add(elem);
				
		}
	}
	
	public void setmultipleLayout(String[] name, int i) {
		for (String str : name) {
			iv.get(str).setLayoutParams(lp.get(i));
		}
	}
	
	public void setLayout(String name, int i) {
		iv.get(name).setLayoutParams(lp.get(i));
	}
	
	/**
	 * -1 means leave that coordinate alone; text views are looked up first, then image views.
	 */
	public void setViewPosition(String name, int x , int y) {
		if (tv.containsKey(name)) {
			if ((x != -1) && (y != -1)) {
				tv.get(name).setX(x);
				tv.get(name).setY(y );
			} else if (x != -1) {
				tv.get(name).setX(x);
			} else {
				tv.get(name).setY(y);
			}	
		} else {
			if ((x != -1) && (y != -1)) {
				iv.get(name).setX(x);
				iv.get(name).setY(y);
			} else if (x != -1) {
				iv.get(name).setX(x);
			} else {
				iv.get(name).setY(y);
			}	
		}
	}
	
	public void setmultipleTextViewGravity(String[] names, int gravity) {
		for (String name : names) {
			tv.get(name).setGravity(gravity);
		}
	}
	
	/**
	 * Unlike the text size helpers, this and the image helpers below do not check the key; an
	 * unregistered one yields null and a NullPointerException.
	 */
	public void writeText(String name, String text) {
		tv.get(name).setText(text);
	}
	
	public void drawImage(String name, int id) {
		iv.get(name).setImageResource(id);
	}
	
	public void setmultipleClickable(String[] names) {
		for (String name : names) {
			iv.get(name).setOnClickListener(this);
		}
	}
	
	/**
	 * Returns a value from min up to but not including max: for max 10 and min 4 it yields 4 to 9.
	 */
	public int Random(int max, int min) {
		return  (int) ((Math.random()*(max-min))+min);
	}
	
	@Override
	public void onClick(View v) {
	}
}
