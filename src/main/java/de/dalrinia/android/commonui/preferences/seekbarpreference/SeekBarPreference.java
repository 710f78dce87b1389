/*
 * A preference that shows a seek bar by handing layout binding, clicks and value state to a
 * SeekBarDelegate. It wires itself into the delegate as callback, client and host before the
 * delegate reads the XML attributes. The stored value is loaded into the delegate as the initial
 * value, and binding forwards the row's item view to the delegate.
 */
package de.dalrinia.android.commonui.preferences.seekbarpreference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import seekbar.SeekBarClient;
import seekbar.SeekBarHost;

public class SeekBarPreference extends Preference implements View.OnClickListener, SeekBarDelegate.SeekBarCallback, SeekBarClient, SeekBarHost {

    public SeekBarDelegate delegate;

    public SeekBarPreference(Context context, AttributeSet attrs) {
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
        // restoreValue and defaultValue are ignored: the persisted int is read with the delegate's
        // current value as the fallback and then pushed back into the delegate.
        delegate.setCurrentValue(getPersistedInt(delegate.currentValue));
    }

    /**
     * Declared public to widen Preference's protected persistInt, so code outside the preference
     * subclasses can save a value.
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
