/*
 * Hosts the lock screen as a full-screen activity that is shown over the keyguard, holding one
 * MaskView that draws the scene and finishes the activity on unlock. A static instance field
 * tracks the current activity, and a newly created one finishes the previous one. Ad SDK resume
 * and pause calls follow the activity lifecycle.
 */
package com.rallevan.lockscreenteddybear;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jirbo.adcolony.AdColony;

public class lockScreen2 extends Activity {

	public static lockScreen2 instance;
	public static int imageBack = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// A new activity finishes any earlier live instance and takes its place in the static
		// field.
		if(instance != null) {
			if(instance == this)
				instance = this;
			else {
				instance.finish();
				instance = this;
			}
		}
		else
			instance = this;

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they are
		// requested after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar
		// These flags let the window appear over the lock screen and dismiss the keyguard.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,   WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,   WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		setContentView (R.layout.activity_lock_screen2);
		View decorView = getWindow().getDecorView();
		// Hide the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		   
		// This must be set before the MaskView is constructed, because its constructor falls back
		// to this id when no background is stored.
		if (imageBack == 0)
			imageBack = R.drawable.slike1;
		
		final RelativeLayout lockLayout = findViewById(R.id.lockLayout);

		final MaskView maskView = new MaskView(this);
		maskView.setPadding(0, 0, 0, 0);
		lockLayout.addView(maskView);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_lock_screen2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle action bar item clicks here.
		final int id = item.getItemId();
		// The settings item is consumed without any further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public static lockScreen2 GetInstance() {
		return instance;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only when this is still the current instance, so destroying an
		// older activity leaves the newer one registered.
		if (instance == this)
			instance = null;
	}
	
	@Override
	public void onBackPressed() {
		// The back key is swallowed, so it cannot dismiss the lock screen.
		return;
	}
	@Override
	protected void onResume() {
		super.onResume();
		AdColony.resume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		AdColony.pause();
	}
	@Override
	protected void onStop() {
			super.onStop();
	}
}
