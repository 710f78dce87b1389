/*
 * A preference that displays a seek bar and leaves binding, click handling and value state to a
 * SeekBarDelegate. The delegate gets this object as its callback, client and host before
 * loadAttributes reads the XML attributes. On initial setup the delegate receives the persisted
 * value, and on each bind it receives the row's item view.
 */
package de.dalrinia.android.commonui.preferences.seekbarpreference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import seekbar.SeekBarClient;
import seekbar.SeekBarHost;

public class SeekBarPreferenceCompat extends Preference implements View.OnClickListener, SeekBarDelegate.SeekBarCallback, SeekBarClient, SeekBarHost {

    public SeekBarDelegate delegate;

    public SeekBarPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(com.evbeto.android.cinema.pro.R.layout.seekbar_view_layout);

        delegate = new SeekBarDelegate(getContext(), Boolean.FALSE);
        delegate.callback = this;
        delegate.client = this;
        delegate.host = this;
        delegate.loadAttributes(attrs);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Both arguments are ignored: when nothing is persisted, the delegate's current value
        // serves as the fallback and is written back unchanged.
        delegate.setCurrentValue(getPersistedInt(delegate.currentValue));
    }

    /**
     * This override exists to make the protected persistInt of Preference public, so code outside
     * the preference subclasses can store values.
     */
    @Override
    public boolean persistInt(int value) {
        return super.persistInt(value);
    }

    @Override
    public boolean e(int progress) {
        return f(progress);
    }

    @Override
    public void onClick(View view) {
        delegate.onClick(view);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        delegate.bindView(view.itemView);
    }

}
