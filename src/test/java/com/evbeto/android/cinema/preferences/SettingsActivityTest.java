/*
 * Drives the settings screens end to end under Robolectric. Each test opens SettingsActivity
 * against a faked rear camera with two recording sizes, moves the pager to a page, acts on a
 * preference, and checks what lands in the default SharedPreferences or which dialog appears.
 * setUp prepares the shadow camera, the camcorder profiles, a sticky rear-camera event and the
 * VideoProfiles cache, and only then calls open(). page() selects a pager item and returns its
 * fragment, choose() imitates a list dialog's pick, and clickLatestDialog() presses a button on
 * the newest AlertDialog. tearDown clears sticky events so that one test's camera type does not
 * reach the next.
 */
package com.evbeto.android.cinema.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.CameraHelper;
import app.camera3.VideoProfiles;
import app.settings.SettingsFragment;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.Util;
import com.evbeto.android.corecamera.events.CurrentCameraTypeEvent;
import com.evbeto.android.corecamera.preferences.PlaceholdersPreference;
import com.evbeto.android.corecamera.preferences.SeekBarPreference;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Context context;
    private SharedPreferences prefs;
    /**
     * open() reassigns this field, so a test that reopens the screen, like the licensing one,
     * reads the new instance.
     */
    private SettingsActivity activity;
    private SettingsFragment settings;

    /**
     * Builds a profile for camera 0 at the given quality and size. Every profile has the same
     * video bitrate of 20,000,000 and 30 fps, which is why the bitrate test starts from 20000000.
     */
    private static CamcorderProfile profile(int quality, int width, int height) {
        return ShadowCamcorderProfile.createProfile(0, quality, 2, 2, 20000000, 30, width, height, 3, 128000, 48000, 2);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The device: the back camera, open in Main, that records 1080p at 20 Mbit/s and 720p
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // QUALITY_HIGH repeats the 1080p size, yet the resolution list later holds only
        // "1920x1080" and "1280x720", so the repeated size appears once.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, profile(CamcorderProfile.QUALITY_HIGH, 1920, 1080));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, profile(CamcorderProfile.QUALITY_1080P, 1920, 1080));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, profile(CamcorderProfile.QUALITY_720P, 1280, 720));
        // Posted sticky, so the event stays on the bus for any subscriber that registers later;
        // tearDown removes it.
        CurrentCameraTypeEvent rear = new CurrentCameraTypeEvent();
        rear.cameraType = CurrentCameraTypeEvent.CAMERA_REAR;
        EventBus.getDefault().postSticky(rear);
        // Main lists the sizes while its camera is open, just before it opens the settings
        VideoProfiles.cachedSizeMode = CameraHelper.shouldUseLegacyApi(context) ? 1 : 2;
        VideoProfiles.cachedSizes = new ArrayList<>();
        open();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void open() {
        // Main opens the settings with an extra, which the fragments take as their arguments
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("whatever", "whatever");
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment is looked up in android.R.id.content, and the cast fails if any other
        // fragment sits there.
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Selecting the item and then idling lets the pager build that page. The fragment is then
     * taken from the adapter's fragments list at the same index.
     */
    private PreferenceFragmentCompat page(int index) {
        settings.viewPager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) ((SettingsFragment.SettingsPagerAdapter) settings.viewPager.getAdapter()).fragments.get(index);
    }

    /** What a list's dialog does with the picked value. */
    private static void choose(ListPreference list, String value) {
        // The value is stored only when the change listener accepts it, so a refused value leaves
        // the saved preference unchanged.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    /**
     * Takes the most recent AlertDialog, so call it right after the dialog to act on is shown. It
     * returns that dialog for further checks.
     */
    private static AlertDialog clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void opensWithItsPagesAndNavigates() {
        // There are five pages, with General first. Choosing Audio in the navigation moves the
        // pager to index 2 and retitles the toolbar, and paging to index 4 selects About, so
        // navigation and pager stay in step in both directions.
        assertEquals(5, settings.viewPager.getAdapter().getCount());
        assertEquals("General", settings.toolbar.getTitle().toString());

        settings.navigationView.setSelectedItemId(R.id.page_audio);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, settings.viewPager.getCurrentItem());
        assertEquals("Audio", settings.toolbar.getTitle().toString());

        page(4);
        assertEquals(R.id.page_about, settings.navigationView.getSelectedItemId());
        assertEquals("About", settings.toolbar.getTitle().toString());

        // The toolbar's arrow
        settings.toolbar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resolutionFrameRateAndAudioSourceAreStored() {
        PreferenceFragmentCompat video = page(1);
        ListPreference resolution = video.findPreference("video_resolution_sz");
        assertArrayEquals(new CharSequence[] {"1920x1080", "1280x720"}, resolution.getEntryValues());
        // Each pick goes through choose, so these checks pass only if all three change listeners
        // accept their values.
        choose(resolution, "1280x720");
        choose((ListPreference) video.findPreference("video_frame_rate"), "25");
        choose((ListPreference) page(2).findPreference("audio_source"), "2");
        assertEquals("1280x720", prefs.getString("video_resolution_sz", null));
        assertEquals("25", prefs.getString("video_frame_rate", null));
        assertEquals("2", prefs.getString("audio_source", null));
    }

    @Test
    public void invalidFileNamePatternsAreRefused() {
        // callChangeListener returns the listener's verdict without storing the value. The refused
        // list covers a name with no placeholder, a leading dot, a slash, a space, and a name of
        // 61 characters.
        Preference pattern = page(0).findPreference("custom_filename_patterns");
        assertTrue(pattern.callChangeListener("VID_<date>_<counter6>"));
        assertTrue(pattern.callChangeListener("<date><time>"));
        for (String name : new String[] {"ab", ".video<date>", "a/b<date>", "VID <date>", "v" + "x".repeat(60)}) {
            assertFalse(name, pattern.callChangeListener(name));
        }
        // Refusals are expected to raise an alert, and the latest one must carry the invalid-name
        // message.
        assertEquals(activity.getString(R.string.the_custom_file_name_is_not_valid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resetClearsTheSettings() {
        // commit writes synchronously, so both values are in place before the reset runs.
        prefs.edit().putString("audio_source", "2").putBoolean("restart_recording", true).commit();
        page(0).findPreference("reset_preferences").performClick();
        // The first positive button confirms the reset, after which the preferences must be empty.
        // The next dialog's positive button then finishes the activity.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getAll().isEmpty());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedFolderIsStoredAndAnUnwritableOneFallsBack() {
        PreferenceFragmentCompat general = page(0);
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.example.documents", "primary:Movies");

        // Nothing answers for the folder yet, so it cannot be written
        general.findPreference("storage_custom_folder").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // storage_location is set to "2" before the result arrives. The test can then see it go
        // back to "1", with the custom folder cleared, when the folder turns out not to be
        // writable.
        prefs.edit().putString("storage_location", "2").commit();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.the_selected_storage_folder_is_not_writable_reverting_to_default_storage_folder),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("1", prefs.getString("storage_location", null));
        assertNull(prefs.getString("storage_custom_folder", null));

        // A provider registered under the tree's authority now answers queries with a writable
        // directory. The second pick is therefore stored as the document URI built from the tree.
        Robolectric.setupContentProvider(WritableFolder.class, "com.example.documents");
        general.findPreference("storage_custom_folder").performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Movies").toString(),
                prefs.getString("storage_custom_folder", null));
    }

    @Test
    public void languageListsTheAppLanguages() {
        // Entries and values are parallel arrays, so "(Automatic)" pairs with the first value and
        // "English" with "en".
        ListPreference language = page(4).findPreference("language");
        assertArrayEquals(new CharSequence[] {"(Automatic)", "English"}, language.getEntries());
        assertArrayEquals(new CharSequence[] {"", "en"}, language.getEntryValues());
        choose(language, "en");
        assertEquals("en", prefs.getString("language", null));
    }

    @Test
    public void freeVersionLimitsFollowLicensing() {
        PreferenceFragmentCompat video = page(1);
        // In the default licensing state, the video page has no buy_pro row and no resolution
        // label starts with [PRO].
        assertNull(video.findPreference("buy_pro"));
        assertFalse(((ListPreference) video.findPreference("video_resolution_sz")).getEntries()[0].toString().startsWith("[PRO]"));

        // The screen is reopened after Util.setLite so that the checks see pages built under the
        // new setting. Then the first, larger resolution is labelled "[PRO] " while 1280x720 is
        // not.
        Util.setLite(context, true);
        open();
        video = page(1);
        assertNotNull(video.findPreference("buy_pro"));
        CharSequence[] labels = ((ListPreference) video.findPreference("video_resolution_sz")).getEntries();
        assertTrue(labels[0].toString().startsWith("[PRO] "));
        assertFalse(labels[1].toString().startsWith("[PRO]"));
    }

    @Test
    public void bitrateAboveTheDeviceMaximumIsStoredWithAWarning() {
        Preference bitrate = page(1).findPreference("video_bitrate");
        // Shown first, the bitrate starts at the device's maximum
        assertEquals(20000000, prefs.getInt("video_bitrate", 0));
        bitrate.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Setting the progress to 30000000 leads to a stored 30000000, which is 10,000,000 above
        // the profile maximum. Confirming still stores it, and a warning alert follows.
        dialog.<SeekBar>findViewById(R.id.sSeekBar).setProgress(30000000);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000000, prefs.getInt("video_bitrate", 0));
        assertEquals(activity.getString(R.string.warningseekbarpreference_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The list redraws a preference's row, and so its summary, when the preference says it changed. */
    @Test
    public void confirmedValuesRedrawTheirSummaries() {
        PreferenceFragmentCompat video = page(1);
        Preference rate = video.findPreference("video_capture_frame_rate");
        // One array holds two counters so the anonymous observers can increment them. The first
        // counts row changes in the RecyclerView list, the second counts data-set changes on the
        // framework preference screen.
        int[] redraws = {0, 0};
        video.getListView().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count) { redraws[0]++; }
        });
        rate.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Progress 24 must end up as the summary "25", and confirming must report exactly one row
        // change.
        dialog.<SeekBar>findViewById(R.id.sSeekBar).setProgress(24);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, redraws[0]);
        assertEquals("25", rate.getSummary().toString());

        // A text preference on a preference screen
        ScreenHost host = Robolectric.buildActivity(ScreenHost.class).setup().get();
        android.preference.PreferenceScreen screen = host.getPreferenceManager().createPreferenceScreen(host);
        PlaceholdersPreference names = new PlaceholdersPreference(host);
        names.setKey("names");
        screen.addPreference(names);
        screen.getRootAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { redraws[1]++; }
        });
        names.onPreferenceClick(names);
        ((EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1)).setText("VID_<date>");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, redraws[1]);
        assertEquals("VID_<date>", names.getSummary().toString());
    }

    @Test
    public void tappingTheValueGoesToTheMaximum() {
        // With a minimum of -10 and a maximum of 10 the bar spans 20 steps. Tapping the value
        // label moves the progress to 20, and the label shows 10, which is the progress plus the
        // minimum.
        SeekBarPreference level = new SeekBarPreference(activity);
        level.minValue = -10;
        level.maxValue = 10;
        SeekBarPreference.SeekBarDialog dialog = level.getSeekBarDialog();
        dialog.valueView.performClick();
        assertEquals(20, dialog.seekBar.getProgress());
        assertEquals("10", dialog.valueView.getText().toString());
    }

    /** An activity that shows a preference screen. */
    public static class ScreenHost extends android.preference.PreferenceActivity {
    }

    /** A document provider's answer for one folder that can be written. */
    public static class WritableFolder extends ContentProvider {
        /**
         * Every query gets one row whatever its URI: a directory that supports creating children.
         * That answer is enough for the second folder pick to be stored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only columns in the requested projection are filled, because RowBuilder.add by
            // column name skips names the caller did not ask for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.MIME_TYPE_DIR)
                    .add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE);
            return cursor;
        }

        /**
         * Returning true from onCreate marks the provider as loaded. The write methods change
         * nothing and report no rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
