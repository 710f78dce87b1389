/*
 * Provides a settings entry that stores an integer exposure compensation index and edits it in a
 * dialog built in code. Clicking the entry opens StopsDisplayDialog, seeded with mValue. The minus
 * and plus buttons step the StopsDisplay index within its min and max. OK copies that index into
 * mValue, persists it when the preference is persistent, and passes it to the change listener.
 * init reads the dialog title, message and default value from android-namespace XML attributes. It
 * also installs a change listener that refreshes the summary, which getSummary builds from the
 * persisted value.
 */
package com.evbeto.android.corecamera.preferences;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.StopsDisplay;
import com.evbeto.android.corecamera.Util;

public class StopsDisplayPreference extends Preference implements Preference.OnPreferenceClickListener {

	/**
	 * Attributes are looked up by name in the standard android namespace, so layouts declare them
	 * as android:dialogTitle and so on.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String ATTR_DIALOGTITLE = "dialogTitle";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_DIALOGMESSAGE = "dialogMessage";
	private static final String ATTR_DEFAULTVALUE = "defaultValue";

	/**
	 * View IDs set on the two buttons so the shared onClick(View) can tell them apart.
	 */
	private static final int ID_PLUS = 1001;
	private static final int ID_MINUS = 1002;

	/**
	 * Taken from android:defaultValue; the fallback when nothing is persisted or the stored value
	 * is not an int.
	 */
	private int mDefaultValue = 0;
	/**
	 * Last known index; the dialog is seeded from it and OK overwrites it.
	 */
	private int mValue = 0;
	/**
	 * Stays null when no matching attribute is found, and the dialog then gets no title.
	 */
	private String mTitle = null;
	private String mMessage = null;

	/**
	 * Dialog showing a message line over a minus button, a StopsDisplay and a plus button; it
	 * writes straight into the outer preference's mValue.
	 */
	private class StopsDisplayDialog extends AlertDialog implements DialogInterface.OnClickListener, View.OnClickListener {

		private ImageButton mPlus;
		private ImageButton mMinus;
		private TextView mMessageView;
		private StopsDisplay mStopsDisplay;

		public StopsDisplayDialog(Context context, int defaultValue) {
			super(context);
			init(context, defaultValue);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only OK is handled; Cancel falls through, so the dialog closes and mValue keeps its
			// previous value.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				mValue = mStopsDisplay.getExposureCompensationIndex();
				if (isPersistent()) {
					persistInt(mValue);
				}
				// The value is persisted before the listener runs, so the listener's return value
				// cannot undo the stored index.
				if (getOnPreferenceChangeListener() != null) {
					getOnPreferenceChangeListener().onPreferenceChange(
							StopsDisplayPreference.this, mValue);
				}
				break;
			}
		}

		/**
		 * Routes the message into the custom TextView instead of the AlertDialog's own message
		 * area, hiding the view for a null message so it takes no space.
		 */
		@Override
		public void setMessage(CharSequence message) {
			mMessageView.setText(message);
			mMessageView
					.setVisibility(message != null ? View.VISIBLE : View.GONE);
		}

		/**
		 * Builds the whole content view in code; it runs from the constructor, before setMessage
		 * can be called, because setMessage dereferences mMessageView.
		 */
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		private void init(Context context, int defaultValue) {

			// Set default format
			getWindow().setFormat(PixelFormat.RGBA_8888);

			// Obtain display density for the default metrics
			float displayDensity = context.getResources().getDisplayMetrics().density;

			// Here we generate programatically the UI for the dialog
			// @formatter:off
			// Dialog:
			// - Message view
			// - Stops Display View:
			//    - Minus Button
			//    - Stops Display
			//    - Plus Button
			// @formatter:on
			LinearLayout contentView = new LinearLayout(context); // Main container
			contentView.setOrientation(LinearLayout.VERTICAL);
			mMessageView = new TextView(context);
			mStopsDisplay = new StopsDisplay(context, null);
			mMinus = new ImageButton(context);
			mPlus = new ImageButton(context);
			
			// Add message view
			contentView.addView(mMessageView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// Wrap the stop display view in a linear layout
			LinearLayout stopsDisplayLayout = new LinearLayout(context);
			stopsDisplayLayout.setOrientation(LinearLayout.HORIZONTAL);
			stopsDisplayLayout.addView(mMinus, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Weight 1 and a 30 dp height let the StopsDisplay take all the width left between the
			// two wrap-content buttons.
			LayoutParams sdLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.getPixelsFromDp(30, context.getResources()));
			sdLayoutParams.weight = 1;
			stopsDisplayLayout.addView(mStopsDisplay, sdLayoutParams);
			stopsDisplayLayout.addView(mPlus, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Add stop display layout
			contentView.addView(stopsDisplayLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// Correct the padding
			int padding =  Math.round(16 * displayDensity);
			// 16 dp on every side; at density 2.0 this is Math.round(32.0) = 32 px.
			contentView.setPadding(padding, padding, padding, padding);

			// Default values for UI
			mMessageView.setVisibility(View.GONE);
			mMessageView.setTextSize(18.0f);
			mMessageView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
			// Seeds the display with the index passed in from the preference's mValue.
			mStopsDisplay.setExposureCompensationIndex(defaultValue);

			// Plus button
			mPlus.setImageResource(R.drawable.increase);
			mPlus.setId(ID_PLUS);
			mPlus.setOnClickListener(this);

			// Minus button
			mMinus.setImageResource(R.drawable.decrease);
			mMinus.setId(ID_MINUS);
			mMinus.setOnClickListener(this);

			// Show generated view
			setView(contentView);
			// Both buttons use this dialog as listener, but only the positive one changes state.
			setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);

		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case ID_MINUS:
					// Steps down only while the result stays at or above getMinStopIndex; at the
					// minimum a press leaves the index unchanged but still redraws.
					if((mStopsDisplay.getExposureCompensationIndex() - 1) >= mStopsDisplay.getMinStopIndex()) {
						mStopsDisplay.setExposureCompensationIndex(mStopsDisplay.getExposureCompensationIndex() - 1);
					}
					mStopsDisplay.invalidate();
					break;
				case ID_PLUS:
					// Same bound check upward: with a maximum of 6 and index 6, the candidate 7
					// fails and the press is ignored.
					if((mStopsDisplay.getExposureCompensationIndex() + 1) <= mStopsDisplay.getMaxStopIndex()) {
						mStopsDisplay.setExposureCompensationIndex(mStopsDisplay.getExposureCompensationIndex() + 1);
					}
					mStopsDisplay.invalidate();
					break;
			}
		}

	}

	public StopsDisplayPreference(Context context) {
		super(context);
		init(context, null);
	}

	public StopsDisplayPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public StopsDisplayPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// mValue is refreshed from storage by getValue whenever the summary is built for a
		// persistent preference.
		StopsDisplayDialog sdd = new StopsDisplayDialog(getContext(), mValue);
		if (mTitle != null) {
			sdd.setTitle(mTitle);
		}
		if (mMessage != null) {
			sdd.setMessage(mMessage);
		}
		sdd.show();
		// Returns false, reporting the click as not handled by this listener.
		return false;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		// On restore, getValue reads the stored int and writes it back; otherwise the supplied
		// default is cast to Integer and stored. A non-persistent preference stores nothing.
		if (isPersistent()) {
			persistInt(restorePersistedValue ? getValue()
					: (Integer) defaultValue);
		}
	}

	/**
	 * Reads the persisted int, falling back to mDefaultValue. A value stored under another type
	 * throws ClassCastException and also yields mDefaultValue. A non-persistent preference returns
	 * mValue unchanged.
	 */
	private int getValue() {
		try {
			if (isPersistent()) {
				mValue = getPersistedInt(mDefaultValue);
			}
		} catch (ClassCastException e) {
			mValue = mDefaultValue;
		}
		return mValue;
	}

	@Override
	public CharSequence getSummary() {
		// The integer index is printed as a float with two decimals, so an index of 2 shows as
		// 2.00 EV.
		return String.format("%.2f EV", (float) getValue());
	}

	private void init(Context context, AttributeSet attrs) {
		// The preference listens to its own clicks to open the dialog.
		setOnPreferenceClickListener(this);
		if (attrs != null) {
			// getAttributeResourceValue returns -1 for a literal string or a missing attribute.
			// getString(-1) then throws NotFoundException, and the raw attribute text is used
			// instead, or null when the attribute is absent.
			try {
				mTitle = context
						.getString(attrs
								.getAttributeResourceValue(ANDROID_NS,
										ATTR_DIALOGTITLE, -1));
			} catch (Resources.NotFoundException e) {
				mTitle = attrs.getAttributeValue(ANDROID_NS, ATTR_DIALOGTITLE);
			}
			// android:title is the fallback when no dialog title is given.
			if (mTitle == null) {
				try {
					mTitle = context.getString(attrs
							.getAttributeResourceValue(ANDROID_NS, ATTR_TITLE,
									-1));
				} catch (Resources.NotFoundException e) {
					mTitle = attrs.getAttributeValue(ANDROID_NS, ATTR_TITLE);
				}
			}
			try {
				mMessage = context.getString(attrs
						.getAttributeResourceValue(ANDROID_NS,
								ATTR_DIALOGMESSAGE, -1));
			} catch (Resources.NotFoundException e) {
				mMessage = attrs.getAttributeValue(ANDROID_NS,
						ATTR_DIALOGMESSAGE);
			}
			String defaultValue = attrs.getAttributeValue(ANDROID_NS,
					ATTR_DEFAULTVALUE);
			// A resource reference reads back with a leading @, so it is resolved as an integer
			// resource, and an id of 0 leaves the default at 0. Otherwise the literal is parsed as
			// an int, defaulting to 0.
			if (defaultValue != null && defaultValue.startsWith("@")) {
				int resId = attrs.getAttributeResourceValue(ANDROID_NS,
						ATTR_DEFAULTVALUE, 0);
				if (resId != 0) {
					mDefaultValue = context.getResources().getInteger(resId);
				}
			} else {
				mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS,
						ATTR_DEFAULTVALUE, 0);
			}
		}
		// Also reached when attrs is null, so construction without XML starts at 0.
		mValue = mDefaultValue;
		// After OK this refreshes the summary text; a later setOnPreferenceChangeListener call
		// replaces it, and the summary then no longer refreshes on OK.
		setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				preference.setSummary(getSummary());
				return false;
			}
		});
	}

}
