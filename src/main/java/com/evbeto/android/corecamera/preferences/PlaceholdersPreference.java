/*
 * Text preference whose value is edited in an AlertDialog, with an optional list of presets that
 * insert their value at the cursor. init reads the dialog title (falling back to the preference
 * title), the message, the preset name and value arrays and the default value from the XML
 * attributes. A click builds a new PlaceholdersDialog seeded with mValue. OK copies the edited
 * text into mValue, persists it when persistent, refreshes the view and calls the change listener.
 * getSummary rereads the persisted string, so the summary and mValue follow storage.
 */
package com.evbeto.android.corecamera.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PlaceholdersPreference extends Preference implements
        Preference.OnPreferenceClickListener {

    /**
     * Namespace of the standard android: attributes; the preset arrays are read with a null
     * namespace instead.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    // xml attributes
    private static final String ATTR_PRESET_NAMES = "presetNames";
    private static final String ATTR_PRESET_VALUES = "presetValues";
    private static final String ATTR_DIALOGTITLE = "dialogTitle";
    private static final String ATTR_TITLE = "title";
    private static final String ATTR_DIALOGMESSAGE = "dialogMessage";
    private static final String ATTR_DEFAULTVALUE = "defaultValue";

    // attributes contents
    private String mDefaultValue = "";
    /**
     * Current value, refreshed from storage by getValue and replaced by the dialog's OK button.
     */
    private String mValue = "";
    private String mTitle = null;
    private String mMessage = null;
    /**
     * Stays null unless both preset arrays are given, in which case the dialog shows no preset
     * list.
     */
    private Preset[] mPresets = null;

    public PlaceholdersPreference(Context context) {
        super(context);
        init(context, null);
    }

    public PlaceholdersPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlaceholdersPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // The dialog starts from mValue as of the last getValue call or OK press; a new dialog is
        // built on every click.
        PlaceholdersDialog dlg = new PlaceholdersDialog(getContext(), mValue, mPresets);
        if (mTitle != null) {
            dlg.setTitle(mTitle);
        }
        if (mMessage != null) {
            dlg.setMessage(mMessage);
        }
        dlg.show();

        // Returns false, so the click is not reported as handled.
        return false;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (this.isPersistent()) {
            // When restoring, the stored value (or mDefaultValue if none is stored) is written
            // back; otherwise the supplied default is persisted.
            this.persistString((restoreValue ? getValue() : (String) defaultValue));
        }
    }

    private String getValue() {

        // A stored value of another type throws ClassCastException; the default is then used, and
        // nothing is written back.
        try {
            if (isPersistent()) {
                mValue = this.getPersistedString(mDefaultValue);
            }
        } catch (ClassCastException e) {
            mValue = mDefaultValue;
        }

        return mValue;
    }

    @Override
    public CharSequence getSummary() {
        // Reads storage on every call, so the summary reflects the persisted value, and the call
        // also updates mValue.
        return String.valueOf(getValue());
    }

    private void init(Context context, AttributeSet attrs) {
        // The preference handles its own clicks to open the dialog; replacing this listener stops
        // the dialog from opening.
        setOnPreferenceClickListener(this);

        // get the attributes

        if (attrs != null) {

            // dialog title

            try {
                // For a literal or missing attribute, getAttributeResourceValue returns -1 and
                // getString(-1) throws NotFoundException; the catch then reads the raw string,
                // which is null when the attribute is absent.
                mTitle = context.getString(attrs.getAttributeResourceValue(ANDROID_NS,
                        ATTR_DIALOGTITLE, -1));
            } catch (Resources.NotFoundException e) {
                mTitle = attrs.getAttributeValue(ANDROID_NS, ATTR_DIALOGTITLE);
            }

            // preference title

            if (mTitle == null) {
                // The preference title is used for the dialog only when no dialogTitle was found.
                try {
                    mTitle = context.getString(attrs.getAttributeResourceValue(ANDROID_NS,
                            ATTR_TITLE, -1));
                } catch (Resources.NotFoundException e) {
                    mTitle = attrs.getAttributeValue(ANDROID_NS, ATTR_TITLE);
                }
            }

            // dialog message

            try {
                mMessage = context.getString(attrs.getAttributeResourceValue(ANDROID_NS,
                        ATTR_DIALOGMESSAGE, -1));
            } catch (Resources.NotFoundException e) {
                mMessage = attrs.getAttributeValue(ANDROID_NS, ATTR_DIALOGMESSAGE);
            }

            // presets

            int resId = attrs.getAttributeResourceValue(null, ATTR_PRESET_NAMES, -1);
            // Names come from a string-array named by an unprefixed presetNames attribute; presets
            // are built only when presetValues is also present.
            if (resId != -1) {
                String[] presetNames = context.getResources().getStringArray(resId);

                resId = attrs.getAttributeResourceValue(null, ATTR_PRESET_VALUES, -1);

                if (resId != -1) {
                    String[] presetValues = context.getResources().getStringArray(resId);

                    // Sized by the names; presetValues needs at least as many entries or the loop
                    // throws, and extra values are ignored.
                    mPresets = new Preset[presetNames.length];

                    for (int i = 0; i < presetNames.length; i++) {
                        mPresets[i] = new Preset();
                        mPresets[i].name = presetNames[i];
                        mPresets[i].value = presetValues[i];
                    }
                }
            }

            // default value

            String defaultValue = attrs.getAttributeValue(ANDROID_NS, ATTR_DEFAULTVALUE);

            // A value beginning with @ is a resource reference and is resolved to its string; an
            // id of 0 keeps the earlier default.
            if ((defaultValue != null) && (defaultValue.startsWith("@"))) {
                resId = attrs.getAttributeResourceValue(ANDROID_NS, ATTR_DEFAULTVALUE, 0);
                if (resId != 0) {
                    mDefaultValue = context.getResources().getString(resId);
                }
            } else {
                // A literal default, or null if the attribute is absent, and that null then
                // becomes mValue too.
                mDefaultValue = attrs.getAttributeValue(ANDROID_NS, ATTR_DEFAULTVALUE);
            }

        }

        // Also runs when attrs is null, leaving mValue as the empty default.
        mValue = mDefaultValue;
    }

    /**
     * One preset: the name is listed in the dialog, the value is inserted into the text field.
     */
    private class Preset {
        public String name;
        public String value;
    }

    /**
     * Inner class, so OK can write the outer preference's mValue and persist through it.
     */
    private class PlaceholdersDialog extends AlertDialog implements DialogInterface.OnClickListener,
            AdapterView.OnItemClickListener {

        private EditText mEditText;
        private TextView mMessageView;
        private Preset[] mPresetArray;

        public PlaceholdersDialog(Context context, String defaultValue, Preset[] presets) {
            super(context);
            init(context, defaultValue, presets);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Only OK commits; Cancel leaves mValue and storage unchanged.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    mValue = mEditText.getText().toString();

                    if (isPersistent()) {
                        persistString(mValue);
                    }
                    // Refreshes the shown summary; the listener is called after persisting, and
                    // its return value is ignored.
                    notifyChanged();

                    if (getOnPreferenceChangeListener() != null) {
                        getOnPreferenceChangeListener().onPreferenceChange(PlaceholdersPreference.this, mValue);
                    }

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }

        @Override
        public void setMessage(CharSequence message) {
            mMessageView.setText(message);
            mMessageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
        }

        private void init(Context context, String defaultValue, Preset[] presets) {

            this.getWindow().setFormat(PixelFormat.RGBA_8888);
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.VERTICAL);
            mMessageView = new TextView(context);
            mEditText = new EditText(context);
            mEditText.setText(defaultValue);

            contentView.addView(mMessageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.addView(mEditText, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // 16dp of padding converted to pixels, e.g. 32 px at density 2.0.
            int padding = Math.round(16 * density);
            contentView.setPadding(padding, padding, padding, padding);

            // Hidden until setMessage supplies text.
            mMessageView.setVisibility(View.GONE);
            mMessageView.setTextSize(18);
            mMessageView.setTextColor(context.getResources().getColor(
                    android.R.color.secondary_text_dark));

            // Without presets no list is added, mPresetArray stays null and onItemClick is never
            // registered.
            if (presets != null) {

                mPresetArray = presets;
                ListView presetsList = new ListView(context);

                String[] presetNames = new String[presets.length];
                for (int i = 0; i < presets.length; i++) {
                    presetNames[i] = presets[i].name;
                }

                // Only names are listed; onItemClick maps the row index back to the same index in
                // mPresetArray.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        context,
                        android.R.layout.simple_list_item_1,
                        android.R.id.text1,
                        presetNames);

                presetsList.setAdapter(adapter);
                presetsList.setOnItemClickListener(this);
                contentView.addView(presetsList);
            }

            this.setView(contentView);

            // Both buttons report to this dialog's onClick, which tells them apart by the which
            // code.
            setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
            setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int index, long id) {

            // Inserts at the selection start rather than replacing the text, so presets can be
            // combined with each other and with typed text.
            mEditText.getText().insert(
                    mEditText.getSelectionStart(),
                    mPresetArray[index].value);

        }
    }

}
