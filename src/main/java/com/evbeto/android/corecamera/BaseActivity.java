/*
 * Hides the status and navigation bars for subclass activities: setHideSystemUI applies the
 * immersive flags once and registers a listener that re-applies them on each visibility change.
 */
package com.evbeto.android.corecamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

public class BaseActivity extends Activity {

	/**
	 * Hide system user interface (status bar / navigation bar) on new systems
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setHideSystemUI() {
		final View decorView = getWindow().getDecorView();
		// Registered only when Util.isHoneycomb() holds; the listener answers any visibility
		// change by calling hideSystemUI again.
		if (Util.isHoneycomb()) {
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int flags) {
							hideSystemUI();
						}
					});
		}
		hideSystemUI();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void hideSystemUI() {
		final View decorView = getWindow().getDecorView();
		// When Util.isKitkat() is false no flags are set, so the bars stay visible.
		if (Util.isKitkat()) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

}
