package com.evbeto.android.cinema.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.evbeto.android.cinema.R;

public class ShutterButton extends ViewSwitcher {
	private Context mContext;
	
	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
	}

	public ShutterButton(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	/**
	 * Child order matters: index 0 shows the record image (idle) and index 1 the stop image
	 * (recording), matching setIsRecording.
	 */
	private void initialize() {
		// Create animations
        this.setInAnimation(mContext, R.anim.fade_in);
        this.setOutAnimation(mContext, R.anim.fade_out);

		// Create image view 1
		ImageView v1 = new ImageView(mContext);
		v1.setImageResource(R.drawable.record);
		addView(v1);

		// Create image view 2
		ImageView v2 = new ImageView(mContext);
		v2.setImageResource(R.drawable.stop);
		addView(v2);

		// Initialize with first view (idle state)
		setIsRecording(false);

	}

	/**
	 * Display idle (first view) or recording (2nd view) state
	 * 
	 * @param recording
	 *            True to display 2nd state
	 */
	public void setIsRecording(boolean recording) {
		// Switching children plays the fade in and fade out animations set in initialize.
		setDisplayedChild((recording) ? 1 : 0);
	}

}
