/*
 * Supplies views for a ViewSwitcher from a TextSlider's context and the attribute set given at
 * construction, so every switched-in text view takes the same XML attributes.
 */
package app.ui;

import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evbeto.android.corecamera.ui.TextSlider;

public class TextSliderViewFactory implements ViewSwitcher.ViewFactory {
	public final TextSlider slider;
	public final AttributeSet attributes;

	/**
	 * Both are kept for every later makeView call; neither is checked for null.
	 */
	public TextSliderViewFactory(TextSlider textSlider, AttributeSet attributeSet) {
		this.slider = textSlider;
		this.attributes = attributeSet;
	}

	@Override
	public View makeView() {
		// Each switcher child is a TextView built with the slider's attributes, filling the frame.
		TextView textView = new TextView(this.slider.getContext(), this.attributes);
		textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return textView;
	}
}
