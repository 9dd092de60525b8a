/*
 * Shows a splash layout and moves on to StartActivity after 5 s unless the screen was left first.
 * onCreate, onRestart and onResume each queue a 5 s Runnable on the Handler. The onScreen flag
 * decides whether a Runnable that fires may switch screens.
 */
package ch.evrelix.memorytraining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class EvreLixActivity extends Activity {
	
	private Handler handler = new Handler();
	/**
	 * Cleared by onPause, onStop and showStartScreen, so a queued wait does nothing once the
	 * screen has been left or switched.
	 */
	private boolean onScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evrelix);
		
		onScreen = true;
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (onScreen) {
					showStartScreen();	
				}
			}
		}, 5000L);
	}
	
	private void showStartScreen() {
		// Clearing the flag first makes any other queued wait a no-op, since onCreate and onResume
		// both queue one at launch.
		onScreen = false;
		Intent i = new Intent(getApplicationContext(), StartActivity.class);
		startActivity(i);		
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		onScreen = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		onScreen = false;
		// onResume queues a fresh 5 s wait, so an older one must not fire after a quick return.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		onScreen = true;
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (onScreen) {
					showStartScreen();	
				}
			}
		}, 5000L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onScreen = true;
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (onScreen) {
					showStartScreen();	
				}
			}
		}, 5000L);
	}
}
