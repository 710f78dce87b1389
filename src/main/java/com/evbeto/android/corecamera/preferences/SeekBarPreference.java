/*
 * Stores an integer preference and edits it in an alert dialog with a seek bar, a scale and an
 * optional list of presets. init reads the title, message, presets, default value and range from
 * the XML attributes. A click on the preference builds a new SeekBarDialog from the current fields
 * and shows it. The seek bar works in offsets from the minimum, and the dialog adds the minimum
 * back. On the positive button the value passes the overridable onPersistValue check, is stored,
 * is persisted when the preference is persistent, and is reported to any change listener.
 */
package com.evbeto.android.corecamera.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.ui.ScaleView;

import java.util.ArrayList;

/**
 * A preference dialog with adjustable numeric value.
 */
public class SeekBarPreference extends Preference
        implements Preference.OnPreferenceClickListener {

    // Default value
    public int defaultValue = 0;
    // Preference's value
    public int value = 0;
    // Maximum allowed value
    public int maxValue = 100;
    // Minimum allowed value
    public int minValue = 0;
    // Dialog's title
    public String title = null;
    // Preference message text
    public String dialogMessage = null;
    // List of labels and their associated values
    public PresetValue[] presets = null;

    /**
     * One preset: a label shown in the dialog list, and the value that selecting it puts on the
     * seek bar.
     */
    public class PresetValue {
        public String label;
        public int value;
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SeekBarPreference(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Writes the starting value back to storage: the stored value when restoring, otherwise the
     * default passed in.
     */
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (isPersistent()) {
            int curr = restoreValue ? getCurrentValue() : (Integer) defaultValue;
            persistInt(curr);
        }
    }

    /**
     * Each click creates a new dialog, so changes made to the fields since the last click take
     * effect.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        getSeekBarDialog().show();
        return false;
    }

    /**
     * This method constructs a dialog from this plugin writing numeric values.
     *
     * @return the dialog
     */
    public SeekBarDialog getSeekBarDialog() {
        // The dialog opens at the value field, which getCurrentValue and the positive button keep
        // up to date.
        SeekBarDialog dialog = new SeekBarDialog(getContext(), minValue, maxValue, value, presets);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (dialogMessage != null) {
            dialog.messageView.setText(dialogMessage);
            dialog.messageView.setVisibility(View.VISIBLE);
        }
        return dialog;
    }

    @Override
    public CharSequence getSummary() {
        // Reads the value from storage on every call, so the summary follows the persisted value.
        return String.valueOf(getCurrentValue());
    }

    /**
     * Runs from every constructor. Without attributes, only the click listener is set and value
     * takes the field default of 0.
     */
    public final void init(Context context, AttributeSet attrs) {
        setOnPreferenceClickListener(this);

        if (attrs != null) {
            // Read multi-language title
            try {
                // A reference gives a resource ID, which is looked up as a string. With no
                // reference, the -1 default makes getString throw NotFoundException, and the catch
                // reads the attribute as literal text instead.
                title = context.getString(attrs.getAttributeResourceValue(
                        "http://schemas.android.com/apk/res/android", "dialogTitle", -1));
            } catch (Resources.NotFoundException e) {
                title = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res/android", "dialogTitle");
            }

            // Falls back to the preference's own title when no dialog title is given.
            if (title == null) {
                try {
                    title = context.getString(attrs.getAttributeResourceValue(
                            "http://schemas.android.com/apk/res/android", "title", -1));
                } catch (Resources.NotFoundException e) {
                    title = attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "title");
                }
            }

            // Read multi-language dialog message
            try {
                dialogMessage = context.getString(attrs.getAttributeResourceValue(
                        "http://schemas.android.com/apk/res/android", "dialogMessage", -1));
            } catch (Resources.NotFoundException e) {
                dialogMessage = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res/android", "dialogMessage");
            }

            // Read preset's labels
            int presetNames = attrs.getAttributeResourceValue(null, "presetNames", -1);
            // The preset names and values are custom attributes read without a namespace. The two
            // arrays are paired by index, and presets stays null unless both are given.
            if (presetNames != -1) {
                String[] namesList = context.getResources().getStringArray(presetNames);
                int presetValues = attrs.getAttributeResourceValue(null, "presetValues", -1);
                if (presetValues != -1) {
                    int[] valuesList = context.getResources().getIntArray(presetValues);
                    presets = new PresetValue[namesList.length];
                    for (int i = 0; i < namesList.length; i++) {
                        presets[i] = new PresetValue();
                        presets[i].label = namesList[i];
                        presets[i].value = valuesList[i];
                    }
                }
            }

            // Read default value
            String val = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
            // A value beginning with @ is a resource reference and is read as an integer resource.
            // Otherwise it is read as a number, with 0 when the attribute is missing.
            if (val != null && val.startsWith("@")) {
                int defaultValue = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                        "defaultValue", 0);
                if (defaultValue != 0) {
                    this.defaultValue = context.getResources().getInteger(defaultValue);
                }
            } else {
                this.defaultValue = attrs.getAttributeIntValue(
                        "http://schemas.android.com/apk/res/android", "defaultValue", 0);
            }

            // Read range based on maximum allowed value
            setMax(attrs.getAttributeIntValue(null, "maxValue", 100));
            // Read range based on minimum allowed value
            minValue = attrs.getAttributeIntValue(null, "minValue", 0);
        }
        // Both default paths run before setMax, so value starts at the default clamped to the
        // maximum.
        value = this.defaultValue;
    }

    /**
     * Override this method in order to validate the value
     * before the change is committed.
     * Return true if it's valid
     *
     * @param dialog     the preference dialog
     * @param value      the new value
     * @return always true if not overrided
     */
    public boolean onPersistValue(SeekBarDialog dialog, int value) {
        return true;
    }

    /**
     * Setter method for maxValue.
     *
     * @param max maximum allowed value
     */
    public void setMax(int max) {
        // Lowering the maximum also pulls the default down to it; for example, a default of 150
        // with setMax(100) becomes 100. The value field itself is not changed.
        maxValue = max;
        if (defaultValue > max) {
            defaultValue = max;
        }
    }

    /**
     * Getter method for current value.
     *
     * @return current set value
     */
    public final int getCurrentValue() {
        // For persistent preferences, storage takes precedence over the field. A stored value of
        // another type throws ClassCastException, and the default is used instead. In both cases
        // the value field is updated as a side effect.
        try {
            if (isPersistent()) {
                value = getPersistedInt(defaultValue);
            }
        } catch (ClassCastException ex) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Dialog built around R.layout.preference_seekbar. The seek bar runs from 0 to max minus min,
     * while the scale and the value text show real values.
     */
    public class SeekBarDialog extends AlertDialog implements
            DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {

        /**
         * Offset added to the seek bar progress to get the real value.
         */
        public int minimum = 0;
        public PresetValue[] presets;
        public SeekBar seekBar;
        public Button valueView;
        public ScaleView scaleView;
        public TextView messageView;
        /**
         * useSafeMax and safeMax are read only by ProgressResetListener and passed on to the scale
         * view; safeMax stays -1 until setSafeMax is called.
         */
        public boolean useSafeMax = false;
        public int safeMax = -1;
        // Owning preference, reachable from listeners outside this class
        public final SeekBarPreference owner = SeekBarPreference.this;

        public SeekBarDialog(Context context, int min, int max, int initialValue,
                             PresetValue[] presetValues) {
            super(context, 0);

            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup container = (ViewGroup) inflater.inflate(R.layout.preference_seekbar, null);
            getWindow().setFormat(PixelFormat.RGBA_8888);

            minimum = min;
            messageView = container.findViewById(R.id.tMessage);
            valueView = container.findViewById(R.id.tProgress);
            seekBar = container.findViewById(R.id.sSeekBar);
            scaleView = container.findViewById(R.id.sScale);

            valueView.setOnClickListener(new ProgressResetListener(this));

            // For example, min 10 and max 50 give a bar from 0 to 40, and an initial value of 25
            // sits at progress 15.
            seekBar.setMax(max - min);
            seekBar.setProgress(initialValue - min);
            // Called here because the change listener is attached only on the next line, so
            // setting the progress did not update the text.
            updateValueText(seekBar.getProgress());
            seekBar.setOnSeekBarChangeListener(this);
            scaleView.setMax(max);
            scaleView.setMin(min);

            // Show multipliers depending on the ratio between maximum and minimum
            float ratio = (float) Math.max(max, min) / Math.min(max, min);
            // The same flag later decides how updateValueText formats the value.
            scaleView.setShowMultipliers(ratio > 1e-3);

            // Set margins to align the scale with the seek bar
            int thumbOffset = seekBar.getThumbOffset();
            LinearLayout.LayoutParams scaleLP = (LinearLayout.LayoutParams) scaleView.getLayoutParams();
            // Insets the scale by the thumb offset on both sides, so its ends line up with the
            // thumb's centre at progress 0 and at the maximum.
            scaleLP.setMargins(thumbOffset, 0, thumbOffset, 0);

            if (presetValues != null) {
                // Remove preset values beyond maximum allowed range
                ArrayList<PresetValue> reducedList = new ArrayList<>();
                for (PresetValue preset : presetValues) {
                    // Presets above max are dropped. The filtered array keeps the original order,
                    // so list positions index it directly in onItemClick.
                    if (preset.value <= max) {
                        reducedList.add(preset);
                    }
                }
                // When no preset is left, presets stays null and no list is added.
                if (!reducedList.isEmpty()) {
                    presets = reducedList.toArray(new PresetValue[reducedList.size()]);

                    // Show presets list
                    ListView presetsList = new ListView(context);
                    String[] presetLabels = new String[presets.length];
                    for (int i = 0; i < presets.length; i++) {
                        presetLabels[i] = presets[i].label;
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                            android.R.layout.simple_list_item_1, android.R.id.text1, presetLabels);
                    presetsList.setAdapter(adapter);
                    presetsList.setOnItemClickListener(this);

                    // The list is appended after the views already in the inflated container.
                    container.addView(presetsList);
                }
            }

            setView(container);

            // Positive button
            String positiveString = context.getString(R.string.ok);
            // Both buttons share this dialog as their listener. onClick acts only on the positive
            // one, so the negative button just closes the dialog.
            setButton(DialogInterface.BUTTON_POSITIVE, positiveString, this);
            // Negative button cancels
            String negativeString = context.getString(R.string.cancel);
            setButton(DialogInterface.BUTTON_NEGATIVE, negativeString, this);
        }

        /**
         * progress is an offset, so the minimum is added back before formatting.
         */
        public final void updateValueText(int progress) {
            if (scaleView.getShowMultipliers()) {
                valueView.setText(ScaleView.formatWithMultiplier(progress + minimum));
            } else {
                valueView.setText(String.valueOf(progress + minimum));
            }
        }

        /**
         * Updates the scale's marking only; the seek bar range is not changed.
         */
        public void setSafeMax(int safeMax) {
            this.safeMax = safeMax;
            scaleView.setSafeMax(this.safeMax);
        }

        public void setUseSafeMax(boolean useSafeMax) {
            this.useSafeMax = useSafeMax;
            scaleView.setUseSafeMax(useSafeMax);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The value field changes only when onPersistValue accepts the new value.
                int newValue = seekBar.getProgress() + minimum;
                if (onPersistValue(this, newValue)) {
                    value = newValue;
                    if (isPersistent()) {
                        persistInt(value);
                    }
                    // notifyChanged runs after the value is stored, so the redrawn summary shows
                    // it. The change listener is told afterwards, and its return value is ignored.
                    notifyChanged();
                    Preference.OnPreferenceChangeListener changeListener = getOnPreferenceChangeListener();
                    if (changeListener != null) {
                        changeListener.onPreferenceChange(SeekBarPreference.this, value);
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for user drags and for programmatic changes, such as those from presets or the
            // value button.
            updateValueText(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Setting the progress triggers onProgressChanged, which refreshes the label; the
            // choice is committed only by the positive button.
            seekBar.setProgress(presets[position].value - minimum);
        }
    }
}
