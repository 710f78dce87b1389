/*
 * Runs a landscape video-recording screen on top of BaseCamera: it shows the camera preview,
 * configures a MediaRecorder for each clip, and handles pause and resume, the on-screen timecode,
 * headphone audio monitoring, headset and Bluetooth status, permissions and the changelog dialog.
 * A clip starts in startRecording, which locks camera settings, unlocks the camera and starts the
 * recorder. It ends in stopRecording, which restores those settings, closes the output file,
 * registers it with the media store and scanner, and on the camera2 path prepares the next
 * recorder at once. On that path prepareRecorder runs ahead of time (when the camera opens, on
 * resume and after each stop), so an output file already exists before recording starts and
 * releaseRecorder deletes it if it is never used. The recording, paused, mediaRecorder,
 * fileDescriptor and currentFile fields hold the shared state, and onPause stops any clip and
 * releases the recorder before the base class releases the camera.
 */
package com.evbeto.android.cinema

import android.annotation.TargetApi
import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.LocaleList
import android.os.ParcelFileDescriptor
import android.preference.PreferenceManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.util.Linkify
import android.text.format.DateFormat
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.DocumentResolver
import app.camera.CameraHelper
import app.camera.Size2
import app.camera2.Camera2Controller
import com.evbeto.android.cinema.preferences.SettingsActivity
import com.evbeto.android.cinema.pro.R
import com.evbeto.android.corecamera.BaseCamera
import com.evbeto.android.corecamera.CameraOverlay
import com.evbeto.android.corecamera.CameraSettings
import com.evbeto.android.corecamera.events.CurrentCameraTypeEvent
import com.evbeto.android.corecamera.ui.HighlightImageButton
import com.evbeto.android.corecamera.ui.ShutterButton
import com.evbeto.android.cinema.dialogs.SettingsMenu
import events.MainCreatedEvent
import gallery.GalleryCallback
import activitytransition.ItemAddListener
import app.folders.MediaFolderLoader
import media.ScanCompletedListener
import media.SystemSounds
import ui.settings.BaseSettingsPanel
import panels.SettingsPanelExtra
import recorder.AppManagerListener
import recorder.AudioMonitor
import recorder.AudioMonitorLoop
import recorder.BluetoothRetryTask
import recorder.CameraPermissions
import recorder.DialogActionListener
import recorder.MainDialogListener
import recorder.NeverAskAgainListener
import recorder.Permissions
import recorder.ProceedListener
import recorder.RecordingSettings
import recorder.ScreenSwitchTask
import recorder.StatusIconTask
import recorder.ThumbnailTask
import recorder.Timer
import app.camera3.VideoProfiles
import app.saf.DocumentFile
import app.saf.MediaStoreFile
import app.saf.NativeFile
import app.saf.PathResolver
import app.ui.CameraSwipeView
import app.camera3.AppLocales
import app.camera3.CameraSwitchListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.util.AppLocale
import app.util.VersionCheck
import de.greenrobot.event.EventBus
import io.noties.markwon.Markwon
import io.noties.markwon.linkify.LinkifyPlugin
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import ui.CheckableDialog
import ui.LocaleParser
import update.AppVersion
import app.util.AndroidVersion
import com.evbeto.android.corecamera.structures.ExposureTime
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.regex.Pattern

/**
 * The activity is its own MediaRecorder error and info listener and its own capture-button
 * listener. The camera, cameraSettings, preview, overlay and geoTagger used throughout come from
 * BaseCamera.
 */
open class Main : BaseCamera(), MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
    ShutterButton.OnShutterButtonEventListener {

    private val handler = Handler()

    /**
     * Created in onCreate; almost every method dereferences it with !!, so it must not be used
     * before onCreate.
     */
    var settings: RecordingSettings? = null
    /**
     * True from a successful recorder start until stopRecording ends; the failed-start handlers
     * also set it to true so that stopRecording's cleanup branch runs.
     */
    var recording = false
    var paused = false
    /**
     * Wall-clock milliseconds at which the current pause began; on resume the timer's start time
     * is shifted by the time since then.
     */
    var pauseStartTime: Long = 0
    /**
     * Set by onResume on the very first launch; while it is true canStartPreview refuses to start
     * the preview so the help screen can be shown first.
     */
    var firstRun = false

    /**
     * Non-null only while a clip is recording; the timecode task stops rescheduling itself as soon
     * as it reads null here.
     */
    var recordingTimer: Timer? = null

    /**
     * Null once released. On the camera2 path it is normally non-null between clips too, because a
     * recorder is prepared ahead of time.
     */
    var mediaRecorder: MediaRecorder? = null
    var outputFileName: String? = null
    /**
     * Opened on currentFile in prepareRecorder and handed to the recorder; stopRecording and
     * releaseRecorder close it.
     */
    var fileDescriptor: ParcelFileDescriptor? = null
    var currentFile: DocumentFile? = null
    /**
     * Counter value one past the number used for the last generated name, or -1 when the
     * date-based naming mode was used; startRecording stores it as the next photo number only when
     * it is not -1.
     */
    var fileNumber = -1

    /**
     * Most recent recording, read at creation and refreshed when the last_uri preference changes;
     * the gallery button does nothing while it is null.
     */
    var lastUri: Uri? = null

    // Views
    var bufferStatusView: TextView? = null
    var timecodeLayout: ViewGroup? = null

    var audioMeterLayout: View? = null
    var audioLevel: AudioLevel? = null
    /**
     * One worker thread, so Bluetooth status checks and thumbnail tasks run in the order they are
     * queued and off the UI thread.
     */
    var backgroundExecutor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Counts automatic restarts after a limit was reached; startRecording clears it unless
     * restartingRecording is set.
     */
    var restartCount = 0
    var restartingRecording = false

    /**
     * True only when this activity applied the exposure lock for the current clip, so
     * stopRecording releases only a lock it set itself and leaves a lock the user set beforehand.
     */
    var exposureLocked = false

    var whiteBalanceLocked = false
    /**
     * Set when the focus mode was switched from 2 to 4 for recording; stopRecording then switches
     * it back.
     */
    var focusModeChanged = false

    /**
     * Guards against registering headsetReceiver twice and against unregistering it when it is not
     * registered.
     */
    var headsetReceiverRegistered = false
    /**
     * Updated from headset plug broadcasts; audio monitoring refuses to start while it is false.
     */
    var headsetConnected = false
    var audioMonitor: AudioMonitor? = null

    /**
     * Set while an autofocus cycle runs on behalf of the record button; each focus callback reads
     * it to decide whether to start recording and then clears it.
     */
    var pendingCapture = false

    /**
     * Returns touch handling to screen 0 and brings the controls back unless a clip is still
     * recording.
     */
    override fun onPopupDismissed(panel: BaseSettingsPanel?) {
        switchScreen(0, true)
        setControlsVisible(!recording)
    }

    /**
     * Called after a grant, whether immediate or from the permission dialog. The preview is
     * refreshed only if the permission check passes.
     */
    fun onPermissionsGranted() {
        if (CameraPermissions.hasPermissions(this)) {
            // The surface was made while the permissions were missing: open the camera on it now
            if (camera == null && surfaceReady) surfaceCreated(previewHolder)
            refreshPreview()
        }
    }

    /**
     * Receives headset plug and Bluetooth SCO broadcasts. It shows the headset icon and tracks the
     * connection, and it hands SCO changes to the background executor.
     */
    var headsetReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == Intent.ACTION_HEADSET_PLUG) {
                // The plug broadcast carries state 1 when plugged. A microphone counts only when
                // it is reported and the plug is in, so the microphone icon wins over the plain
                // headset icon.
                val plugged = intent.getIntExtra("state", 0) == 1
                val hasMicrophone = intent.getIntExtra("microphone", 0) == 1 && plugged
                val view = findViewById<ImageView>(R.id.iHeadsetStatus)
                if (hasMicrophone) {
                    view.setImageResource(R.drawable.microphone_plugged)
                    view.visibility = View.VISIBLE
                } else if (plugged) {
                    view.setImageResource(R.drawable.headset_plugged)
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
                headsetConnected = plugged
                // Monitoring plays through the headphones, so it is ended when they are pulled
                // out.
                if (!plugged) {
                    stopAudioMonitor()
                }
            } else if (intent.action == AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED) {
                val scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR)
                Log.d("CinemaFV5-Main", "Audio SCO state: $scoState")
                // The state falls back to the error state when the extra is absent;
                // updateBluetoothStatus then hides the icon or turns SCO off.
                backgroundExecutor.execute { updateBluetoothStatus(scoState) }
            }
        }
    }

    /**
     * Listens for both headset plugs and SCO state changes. Called from onCreate and again from
     * onResume because onPause unregisters the receiver.
     */
    fun registerHeadsetReceiver() {
        if (!headsetReceiverRegistered) {
            val headsetFilter = IntentFilter()
            headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG)
            headsetFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
            registerReceiver(headsetReceiver, headsetFilter)
            headsetReceiverRegistered = true
        }
    }

    /**
     * Frees the current recorder and its file descriptor. It then deletes a MediaStoreFile target,
     * and on the camera2 path any file still held in currentFile, which is the file prepared ahead
     * of time for a clip that was never recorded.
     */
    fun releaseRecorder() {
        val recorder = mediaRecorder
        if (recorder != null) {
            val currentCamera = camera

            // Disconnect the media recorder from the camera
            if (currentCamera is Camera2Controller) {
                currentCamera.extraSurface = null
                // The recorder's surface is taken off the camera2 controller before the recorder
                // is released, and the controller is flagged to restart its session; stopRecording
                // does the same.
                currentCamera.restartSession = true
            }

            // Reset before release returns the recorder to its idle state first; mediaRecorder is
            // then cleared so later calls see that no recorder exists.
            recorder.reset()
            recorder.release()
            mediaRecorder = null

            if (fileDescriptor != null) {
                try {
                    fileDescriptor!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            if (currentFile != null && currentFile is MediaStoreFile) {
                currentFile!!.delete()
            }
        }

        // On camera1 the file was created only when recording began, so it is left in place; on
        // camera2 it belongs to a recorder that never started.
        if (!CameraHelper.shouldUseLegacyApi(this)) {
            // delete file
            if (currentFile != null && currentFile!!.exists() && !currentFile!!.delete()) {
                Log.d("CINEMA", "File COULD NOT BE deleted.")
            }
        }
    }

    /**
     * Builds and prepares a recorder for the next clip: it chooses sources and encoders from the
     * settings or the best device profile, picks a unique file name, creates the file and applies
     * the limits, location and orientation. Returns false after showing a dialog when no profile
     * exists or the file cannot be opened; prepare() failures are thrown to the caller.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Throws(IOException::class)
    fun prepareRecorder(): Boolean {
        // Leaves 10 MiB of headroom. With 2,000 MiB free, a clip may grow to at most 1,990 MiB.
        val maxFileSize = cameraSettings.storage().freeSpace() - (10 * 1024 * 1024).toLong()
        // These are the recording dimensions; a width or height of 0 means the profile's own size
        // is kept on the profile path.
        val w = settings!!.resolution(this, false).width
        val h = settings!!.resolution(this, false).height
        mediaRecorder = MediaRecorder()
        mediaRecorder!!.setOnErrorListener(this)
        mediaRecorder!!.setOnInfoListener(this)

        // The camera1 API connects the camera before configuring the recorder
        if (CameraHelper.shouldUseLegacyApi(this)) {
            // The order is tied to the API: camera1 needs the camera attached before the sources
            // are set, while camera2 attaches after prepare().
            VideoProfiles.attachCamera(mediaRecorder!!, camera)
        }

        // Apply audio settings
        if (settings!!.hasAudio()) {
            mediaRecorder!!.setAudioSource(settings!!.audioSource())
        }

        // Select the video source
        if (!CameraHelper.shouldUseLegacyApi(this)) {
            mediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        } else {
            mediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        }
        // The custom capture rate is capped at 30: a stored 60 records at 30, and a stored 15
        // stays at 15.
        if (settings!!.prefs.getBoolean(CameraSettings.prefixKey("custom_capture_rate"), false)) {
            val captureRate = settings!!.prefs.getInt(CameraSettings.prefixKey("video_capture_frame_rate"), 30).toFloat()
            mediaRecorder!!.setCaptureRate((if (captureRate > 30.0f) 30.0f else captureRate).toDouble())
        }
        // Both the custom and the profile paths below take values from this profile, so recording
        // cannot be configured without one.
        val profile = VideoProfiles.getBestProfile(this)
        if (profile == null) {
            AlertDialog.Builder(this)
                    .setMessage(R.string.no_compatible_recording_profile_was_found_for_the_videocamera_the_recording_could_not_start)
                    .setPositiveButton(android.R.string.ok, null).create().show()
            return false
        }
        // Fields are set one by one when the video or the audio is customised; otherwise
        // setProfile or the profile's video fields are used.
        if (settings!!.isCustomVideo() || settings!!.prefs.getBoolean(CameraSettings.prefixKey("custom_audio_settings"), false)) {
            if (settings!!.isCustomVideo()) {
                mediaRecorder!!.setOutputFormat(settings!!.outputFormat())
            } else {
                mediaRecorder!!.setOutputFormat(profile.fileFormat)
            }
            mediaRecorder!!.setVideoFrameRate(profile.videoFrameRate)
            mediaRecorder!!.setVideoSize(w, h)
            if (settings!!.isCustomVideo()) {
                // The stored bit rate is clamped to 256,000 to 100,000,000; the default is
                // 30,000,000, and a stored 500,000,000 becomes 100,000,000.
                var bitRate = settings!!.prefs.getInt(CameraSettings.prefixKey("video_bitrate"), 30000000)
                if (bitRate > 100000000) {
                    bitRate = 100000000
                } else if (bitRate < 256000) {
                    bitRate = 256000
                }
                mediaRecorder!!.setVideoEncodingBitRate(bitRate)
            } else {
                mediaRecorder!!.setVideoEncodingBitRate(profile.videoBitRate)
            }
            if (settings!!.isCustomVideo()) {
                // The codec preference is stored as a string index: 0, 1 and 2 select the listed
                // encoders, and any other number selects the default encoder. A non-numeric value
                // makes parseInt throw.
                val selectedCodec = Integer.parseInt(
                    settings!!.prefs.getString(CameraSettings.prefixKey("video_codec"), "0"))
                val codec = when (selectedCodec) {
                    0 -> MediaRecorder.VideoEncoder.H264
                    1 -> MediaRecorder.VideoEncoder.H263
                    2 -> MediaRecorder.VideoEncoder.MPEG_4_SP
                    else -> MediaRecorder.VideoEncoder.DEFAULT
                }
                mediaRecorder!!.setVideoEncoder(codec)
            } else {
                mediaRecorder!!.setVideoEncoder(profile.videoCodec)
            }
            if (settings!!.hasAudio()) {
                if (settings!!.prefs.getBoolean(CameraSettings.prefixKey("custom_audio_settings"), false)) {
                    // Each custom audio value is applied only when it is positive, so a 0 keeps
                    // the recorder's own choice for that field.
                    if (settings!!.audioBitRate() > 0) {
                        mediaRecorder!!.setAudioEncodingBitRate(settings!!.audioBitRate())
                    }
                    if (settings!!.audioChannels() > 0) {
                        mediaRecorder!!.setAudioChannels(settings!!.audioChannels())
                    }
                    if (settings!!.audioSampleRate() > 0) {
                        mediaRecorder!!.setAudioSamplingRate(settings!!.audioSampleRate())
                    }
                    // Index 0 and unknown values fall back to the default encoder; 1 to 5 select
                    // the listed ones.
                    val selectedAudioCodec = Integer.parseInt(
                        settings!!.prefs.getString(CameraSettings.prefixKey("audio_encoding_format"), "0"))
                    val audioCodec = when (selectedAudioCodec) {
                        1 -> MediaRecorder.AudioEncoder.AMR_NB
                        2 -> MediaRecorder.AudioEncoder.AMR_WB
                        3 -> MediaRecorder.AudioEncoder.AAC
                        4 -> MediaRecorder.AudioEncoder.AAC_ELD
                        5 -> MediaRecorder.AudioEncoder.HE_AAC
                        else -> MediaRecorder.AudioEncoder.DEFAULT
                    }
                    mediaRecorder!!.setAudioEncoder(audioCodec)
                } else {
                    mediaRecorder!!.setAudioEncodingBitRate(profile.audioBitRate)
                    mediaRecorder!!.setAudioChannels(profile.audioChannels)
                    mediaRecorder!!.setAudioSamplingRate(profile.audioSampleRate)
                    mediaRecorder!!.setAudioEncoder(profile.audioCodec)
                }
            }
        } else {
            // setProfile sets both audio and video at once, so it is used only when audio is
            // recorded; without audio the video fields are copied from the profile one by one.
            if (settings!!.hasAudio()) {
                mediaRecorder!!.setProfile(profile)
            } else {
                mediaRecorder!!.setOutputFormat(profile.fileFormat)
                mediaRecorder!!.setVideoFrameRate(profile.videoFrameRate)
                mediaRecorder!!.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight)
                mediaRecorder!!.setVideoEncodingBitRate(profile.videoBitRate)
                mediaRecorder!!.setVideoEncoder(profile.videoCodec)
            }
            // The profile's frame size is replaced by the chosen resolution when both of its sides
            // are non-zero.
            if (w != 0 && h != 0) {
                mediaRecorder!!.setVideoSize(w, h)
            }
        }
        // When the chosen folder cannot be written, the storage_location preference is set to 1
        // with a synchronous commit and the storage is read again, so the new folder takes effect
        // in this same call.
        var storage = cameraSettings.storage()
        if (!storage.canWrite()) {
            // fallback to primary folder
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            prefs.edit().putString("storage_location", "1").commit()
            Toast.makeText(this, R.string.the_selected_storage_folder_is_not_writable_reverting_to_default_storage_folder, Toast.LENGTH_LONG).show()
            storage = cameraSettings.storage()
        }
        var fileName: String? = null
        // Every mode except -3 searches for a name that matches no file in the folder; -3 names
        // the file from the current date only.
        if (cameraSettings.numberingMode() != -3) {
            var counter = cameraSettings.fileCounter()
            val folder = cameraSettings.storage().listFiles()
            // Null entries are dropped once so the name check below can read each entry's URI
            // without a null test.
            folder.entries.removeIf { file -> file == null }
            // Used only by the custom-pattern mode: from the second attempt on, the attempt number
            // is appended so the same pattern can yield a new name.
            var suffixIndex = 0
            while (true) {
                if (cameraSettings.numberingMode() == -2) {
                    // Text outside angle brackets is copied as is, and each <token> is replaced by
                    // its value; token names ignore case. A token not listed appends nothing, and
                    // a '<' never closed drops the rest of the pattern.
                    val pattern = cameraSettings.defaultPrefs.getString("custom_filename_patterns", "camerafv5")!!
                    var section = StringBuilder()
                    val nameBuilder = StringBuilder()
                    var inSection = false
                    for (i in pattern.indices) {
                        if (pattern[i] == '<') {
                            inSection = true
                        } else if (inSection) {
                            if (pattern[i] == '>') {
                                val token = section.toString()
                                when {
                                    token.equals("date", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate("yyyy-MM-dd"))
                                    token.equals("time", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate(""))
                                    token.equals("day", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate("dd"))
                                    token.equals("month", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate("MM"))
                                    token.equals("year", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate("yy"))
                                    token.equals("year4", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate("yyyy"))
                                    token.equals("hour", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate("HH"))
                                    token.equals("minute", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate("mm"))
                                    token.equals("second", ignoreCase = true) -> nameBuilder.append(cameraSettings.formatDate("ss"))
                                    // Each counter token appends the counter and then advances it,
                                    // so a pattern with two counter tokens uses two numbers per
                                    // name.
                                    token.equals("counter", ignoreCase = true) -> {
                                        nameBuilder.append(String.format("", cameraSettings.fileCounter()))
                                        cameraSettings.incrementFileCounter()
                                    }
                                    token.equals("counter2", ignoreCase = true) -> {
                                        nameBuilder.append(String.format("", cameraSettings.fileCounter()))
                                        cameraSettings.incrementFileCounter()
                                    }
                                    token.equals("counter6", ignoreCase = true) -> {
                                        nameBuilder.append(String.format("", cameraSettings.fileCounter()))
                                        cameraSettings.incrementFileCounter()
                                    }
                                    token.equals("", ignoreCase = true) -> nameBuilder.append(
                                        String.format("", cameraSettings.ev * cameraSettings.evStep)
                                    )
                                    // An ISO of -1 is written as the word auto; any other value
                                    // goes through the format.
                                    token.equals("iso", ignoreCase = true) -> {
                                        val iso = cameraSettings.iso
                                        if (iso == -1) {
                                            nameBuilder.append("auto")
                                        } else {
                                            nameBuilder.append(String.format("", iso))
                                        }
                                    }
                                }
                                // The token buffer is cleared only when a section closes.
                                section = StringBuilder()
                                inSection = false
                            } else {
                                section.append(pattern[i])
                            }
                        } else {
                            nameBuilder.append(pattern[i])
                        }
                    }
                    var output = nameBuilder.toString()
                    // The first attempt gets no number; later attempts pass suffixIndex 1, 2 and
                    // so on to the format.
                    if (suffixIndex > 0) {
                        output = output + String.format("", suffixIndex)
                    }
                    // The extension form is chosen by output format (3GPP or not) and by the
                    // lowercase-extension setting.
                    if (settings!!.outputFormat() != MediaRecorder.OutputFormat.THREE_GPP) {
                        if (cameraSettings.useLowercaseExtension()) {
                            fileName = String.format("", output)
                        } else {
                            fileName = String.format("", output)
                        }
                    } else if (cameraSettings.useLowercaseExtension()) {
                        fileName = String.format("", output)
                    } else {
                        fileName = String.format("", output)
                    }
                    suffixIndex++
                } else {
                    val mode = cameraSettings.numberingMode()
                    // Modes 1, 2 and 3 and any other value use a fixed format string; -1 builds
                    // one from the user's prefix.
                    val formatString: String = when (mode) {
                        -1 -> {
                            // Custom prefix, cut or padded to four characters
                            val prefixBuilder = StringBuilder()
                            var paddedPrefix = ""
                            var prefix = cameraSettings.defaultPrefs.getString("custom_photo_prefix", "")!!
                            // Examples: the prefix abcdef becomes abcd, ab becomes ab__ and x
                            // becomes x___; an empty prefix stays empty because case 0 leaves
                            // paddedPrefix unchanged.
                            if (prefix.length > 4) {
                                prefix = prefix.substring(0, 4)
                            }
                            if (prefix.length < 4) {
                                when (prefix.length) {
                                    0 -> {}
                                    1 -> paddedPrefix = prefix + "___"
                                    2 -> paddedPrefix = prefix + "__"
                                    3 -> paddedPrefix = prefix + "_"
                                    else -> paddedPrefix = prefix
                                }
                            } else {
                                paddedPrefix = prefix
                            }
                            prefixBuilder.append(paddedPrefix).append("").toString()
                        }
                        1 -> ""
                        2 -> ""
                        3 -> ""
                        else -> ""
                    }
                    // For these modes the counter fills the format, so each pass of the loop tries
                    // the next number.
                    if (settings!!.outputFormat() != MediaRecorder.OutputFormat.THREE_GPP) {
                        fileName = String.format(formatString + "", counter)
                    } else {
                        fileName = String.format(formatString + "", counter)
                    }
                }
                // Incremented on every attempt, so when the loop breaks it is one past the number
                // used in the name that was kept.
                counter++
                val baseName: String? = if (fileName == null) {
                    null
                } else {
                    val dotIndex = fileName.lastIndexOf(".")
                    if (dotIndex == -1) {
                        fileName
                    } else {
                        fileName.substring(0, dotIndex)
                    }
                }
                // Look for an existing file with the same base name
                val files = folder.entries
                var match = false
                // A name is taken when any folder entry's URI contains the base name as a
                // substring, which also treats a longer name that contains it as a clash.
                if (files != null && baseName != null) {
                    for (f in files) {
                        if (f.uri.toString().contains(baseName)) {
                            match = true
                            break
                        }
                    }
                }
                // The loop stops on a free name, or on an empty one, since an empty base name is
                // contained in every URI and would never be free.
                if (!match || fileName!!.length <= 0) {
                    fileNumber = counter
                    break
                }
            }
        } else {
            // Date mode picks no counter, so fileNumber keeps its previous value.
            val stringDate = DateFormat.format("", Date()).toString()
            if (settings!!.outputFormat() != MediaRecorder.OutputFormat.THREE_GPP) {
                if (cameraSettings.useLowercaseExtension()) {
                    fileName = String.format("", stringDate)
                } else {
                    fileName = String.format("", stringDate)
                }
            } else {
                if (cameraSettings.useLowercaseExtension()) {
                    fileName = String.format("", stringDate)
                } else {
                    fileName = String.format("", stringDate)
                }
            }
        }
        outputFileName = fileName
        // The MIME type follows the output format: 3GPP output gets video/3gpp and anything else
        // video/mp4.
        currentFile = storage.createFile(if (settings!!.outputFormat() != MediaRecorder.OutputFormat.THREE_GPP) "video/mp4" else "video/3gpp", outputFileName)
        try {
            // The descriptor is opened read-write and creates the file when needed.
            fileDescriptor = currentFile!!.openFileDescriptor(ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE)
        } catch (e: IOException) {
            e.printStackTrace()
            AlertDialog.Builder(this)
                .setMessage(R.string.the_recording_could_not_start_the_storage_medium_is_not_writable)
                .setPositiveButton(android.R.string.ok, null).create().show()
            return false
        }
        // The recorder writes through the descriptor, which also works for document and
        // media-store files that have no plain path.
        mediaRecorder!!.setOutputFile(fileDescriptor!!.fileDescriptor)
        if (settings!!.hasDurationLimit()) {
            // The limit is stored in seconds; the default 25 * 60 becomes 1,500,000 ms.
            mediaRecorder!!.setMaxDuration(settings!!.prefs.getInt("recording_length_limit", 25 * 60) * 1000)
        }
        if (settings!!.hasSizeLimit()) {
            // The stored size in MiB is converted to bytes and never exceeds the free-space cap:
            // 650 MiB with 400 MiB available (after headroom) gives 400 MiB.
            mediaRecorder!!.setMaxFileSize(
                Math.min(
                    settings!!.prefs.getInt("recording_size_limit", 650).toLong() * (1024 * 1024),
                    maxFileSize))
        } else {
            mediaRecorder!!.setMaxFileSize(maxFileSize)
        }

        mediaRecorder!!.setPreviewDisplay(previewHolder.surface)

        // Apply geo tagging
        if (geoTagger != null && geoTagger.hasLocation()) {
            // The location is written only when the geo tagger already has a fix.
            mediaRecorder!!.setLocation(
                (if (geoTagger.hasLocation()) geoTagger.lastLocation.latitude else 0.0).toFloat(),
                (if (geoTagger.hasLocation()) geoTagger.lastLocation.longitude else 0.0).toFloat())
        }

        // Apply orientation
        val rotation = windowManager.defaultDisplay.rotation
        // The display rotation is mapped to a hint so the file plays upright in the landscape
        // orientation shown.
        val newOrientation = VideoProfiles.orientationMap.get(rotation)
        mediaRecorder!!.setOrientationHint(newOrientation)

        // Prepare for recording
        mediaRecorder!!.prepare()

        // The camera2 API connects the camera after the recorder is prepared
        if (!CameraHelper.shouldUseLegacyApi(this)) {
            VideoProfiles.attachCamera(mediaRecorder!!, camera)
        }
        return true
    }

    /**
     * Toggles recording: while a clip runs it stops it, otherwise it starts one. With refocus true
     * and focusing enabled it may instead start an autofocus cycle and leave the start to the
     * focus callbacks, which call back with refocus false.
     */
    fun startRecording(refocus: Boolean) {
        if (!recording) {
            // Focusing runs only when focus is not locked and flash mode is not 2; in the other
            // cases this recurses once with refocus false to start at once.
            if (cameraSettings.defaultPrefs.getBoolean("focus_before_capturing", true) && refocus) {
                if (!focusLocked && cameraSettings.flashMode != 2) {
                    lockHelper.setLocked(false)
                    pendingCapture = true
                    triggerAutoFocus()
                } else {
                    startRecording(false)
                }
            } else if (!recording) {
                // Audio monitoring is ended whenever a clip begins.
                stopAudioMonitor()

                // If this was the start of the recording (not a restart), reset the count
                if (!restartingRecording) {
                    this.restartCount = 0
                }
                // The same 10 MiB headroom as prepareRecorder plus a 5 MiB minimum, so at least 15
                // MiB must be free: 14 MiB shows the dialog and 16 MiB proceeds.
                if (cameraSettings.storage().freeSpace() - 10 * 1024 * 1024 < 5 * 1024 * 1024) {
                    AlertDialog.Builder(this)
                            .setMessage(R.string.there_is_not_enough_storage_space_on_the_current_selected_storage_medium)
                            .setPositiveButton(android.R.string.ok, null).create().show()
                } else {
                    // Lock exposure
                    if (settings!!.prefs.getBoolean("lock_exposure_during_recording", false)) {
                        // When exposure was already locked the flag stays false, so stopping the
                        // clip will not unlock it.
                        if (cameraSettings.aeLocked == true) {
                            exposureLocked = false
                        } else {
                            exposureLocked = true
                            cameraSettings.setAeLock(true)
                        }
                    } else {
                        exposureLocked = false
                    }

                    // Lock white balance
                    if (settings!!.prefs.getBoolean("lock_white_balance_during_recording", false)) {
                        if (cameraSettings.awbLocked == true) {
                            whiteBalanceLocked = false
                        } else {
                            whiteBalanceLocked = true
                            cameraSettings.setAwbLock(true)
                        }
                    } else {
                        whiteBalanceLocked = false
                    }

                    // Disable auto focus mode
                    if (cameraSettings.focusMode == 2) {
                        // Focus mode 2 is replaced by 4 while recording; stopRecording restores it
                        // through mode 3 and then 2.
                        focusModeChanged = true
                        cameraSettings.setFocusMode(4)
                    } else {
                        focusModeChanged = false
                    }

                    // Apply the custom frame rate
                    if (settings!!.isCustomVideo()) {
                        // The preview frame rate follows the custom frame rate; stopRecording puts
                        // back the maximum preview rate.
                        cameraSettings.setPreviewFps(settings!!.frameRate().toFloat())
                    }
                    // The timer's start time is set only after the recorder starts, so the
                    // timecode counts from the real start.
                    recordingTimer = Timer(this)
                    val newRes = settings!!.resolution(this, false)

                    // Get video profiles
                    val profiles = VideoProfiles.getSupportedSizes(this, false)

                    // Check resolution
                    if (!profiles.contains(newRes)) {
                        // The preview is stopped when the chosen resolution is not in the
                        // supported size list.
                        camera.stopPreview()
                    }

                    // Unlock the camera so that the recorder can use it
                    try {
                        // Unlocking hands the camera to the recorder; stopRecording locks it
                        // again. A failure here aborts before any recorder is started.
                        camera.unlock()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showInternalErrorDialog()
                        return
                    }

                    // Ask the music player to pause
                    val musicPauseIntent = Intent("com.android.music.musicservicecommand")
                    musicPauseIntent.putExtra("command", "pause")
                    // The broadcast asks a music player that listens for this command to pause.
                    sendBroadcast(musicPauseIntent)

                    // Try preparing/starting the media recorder
                    try {
                        // Only camera1 prepares here; on camera2 the recorder was already prepared
                        // ahead of time and is started directly.
                        if (CameraHelper.shouldUseLegacyApi(this)) {
                            prepareRecorder()
                        }
                        // The counter of the generated name is saved so the next name starts from
                        // there.
                        if (fileNumber != -1) cameraSettings.setPhotoNumber(fileNumber)
                        mediaRecorder!!.start()
                        audioLevel!!.setMediaRecorder(mediaRecorder)
                        audioMeterLayout!!.visibility = View.VISIBLE

                        // These UI changes run only after start() returned, so a failed start
                        // leaves the idle controls in place.
                        setCaptureButtonState(true)
                        setControlsVisible(false)
                        soundPlayer.isMuteActive = true
                        recordingTimer!!.startTime = System.currentTimeMillis()
                        scheduleTimecodeUpdate()
                        setRecordingAnimation(true)
                        // System sounds are turned off by default except on legacy devices, and
                        // only when they can be controlled; stopRecording turns them on again.
                        if (settings!!.prefs.getBoolean("disable_system_sounds", !AndroidVersion.isLegacyDevice()) && SystemSounds.canControl(this)) {
                            SystemSounds.setEnabled(this, false)
                        }
                        recording = true
                    } catch (e: IllegalStateException) {
                        showInternalErrorDialog()
                        recording = true
                        e.printStackTrace()
                        stopRecording(false, false)
                    } catch (e: IOException) {
                        showInternalErrorDialog()
                        recording = true
                        e.printStackTrace()
                        stopRecording(false, false)
                    } catch (e: Exception) {
                        AlertDialog.Builder(this)
                                .setMessage(R.string.the_recording_could_not_start_the_current_configuration_audio_video_combination_is_not_supported_on_the_current_camera)
                                .setPositiveButton(android.R.string.ok, MainDialogListener(this, 0))
                                .show()
                        recording = true
                        e.printStackTrace()
                        stopRecording(false, false)
                    }
                }
            }
        } else {
            stopRecording(true)
        }
    }

    /**
     * The preferences and layout buttons fade by alpha while the gallery and monitoring buttons
     * are shown or removed, so the controls hide during recording.
     */
    fun setControlsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        val alpha = if (visible) 1.0f else 0f
        findViewById<View>(R.id.cPreferences).animate().alpha(alpha)
        findViewById<View>(R.id.cGallery).visibility = visibility
        findViewById<View>(R.id.cSwitchToLayout).animate().alpha(alpha)
        findViewById<View>(R.id.cAudioMonitoring).visibility = visibility
    }

    /**
     * The pause button shows a resume icon and the accent colour while paused, and a pause icon in
     * white otherwise.
     */
    fun setPauseButtonState(paused: Boolean) {
        val button = findViewById<ShutterButton>(R.id.cPause)
        val icon = if (paused) R.drawable.ic_record_restart else R.drawable.ic_record_pause
        button.setImageResource(icon)
        button.setColor(Color.WHITE)
        if (paused) {
            val colorAccent = resources.getColor(R.color.preference_accent)
            button.setColor(colorAccent)
        } else {
            button.setColor(Color.WHITE)
        }
    }

    fun setRecordingAnimation(recording: Boolean) {
        val recordingAnimation = findViewById<ImageView>(R.id.iRecordingAnimation)
        if (recording) {
            recordingAnimation.visibility = View.VISIBLE
            // The animation reflects the paused flag, so callers set paused before calling this
            // with true.
            recordingAnimation.setBackgroundResource(if (paused) R.drawable.pause_animation else R.drawable.recording_animation)
            (recordingAnimation.background as AnimationDrawable).start()
            bufferStatusView!!.setTextColor(Color.WHITE)
            timecodeLayout!!.setBackgroundResource(R.drawable.timecode_background_recording)
        } else {
            (recordingAnimation.background as AnimationDrawable?)?.stop()
            recordingAnimation.visibility = View.GONE
            bufferStatusView!!.setTextColor(Color.WHITE)
            timecodeLayout!!.setBackgroundResource(R.drawable.timecode_background_normal)
        }
    }

    /**
     * For a set of device models recording at one particular resolution, focusing is skipped and
     * handled as a focus that already finished: a pending record starts, otherwise focus is
     * locked.
     */
    override fun triggerAutoFocus() {
        // Some Samsung models skip the autofocus cycle at one particular resolution
        if (CameraSettings.isManufacturer("samsung") && (CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel("")
                    || CameraSettings.isModel(""))
            && settings!!.resolution(this, false).toString() == ""
        ) {
            // pendingCapture is cleared here as in the other focus callbacks, so a later focus
            // result cannot start a second clip.
            setFocusIndicatorState(1)
            if (pendingCapture) {
                startRecording(false)
            } else {
                lockHelper.setLocked(true)
            }
            pendingCapture = false
            return
        }
        super.triggerAutoFocus()
    }

    /**
     * The preview waits during the first launch and until permissions are held; when permissions
     * are missing the request is started from here.
     */
    override fun canStartPreview(): Boolean {
        // Show initialization screens
        val prefs = getSharedPreferences("camera_fv5_other_preferences", MODE_PRIVATE)
        if (prefs.getBoolean("first_time", true) || firstRun) {
            return false
        } else if (!CameraPermissions.hasPermissions(this)) {
            // Permissions
            requestRequiredPermissions()
            return false
        }
        return true
    }

    /**
     * In recording state the button shows a stop icon in white; when idle it shows a start icon in
     * the accent colour.
     */
    fun setCaptureButtonState(recording: Boolean) {
        val button = findViewById<ShutterButton>(R.id.cCapture)
        val iconResId = if (recording) R.drawable.ic_record_stop else R.drawable.ic_record_start
        button.setImageResource(iconResId)
        if (recording) {
            button.setColor(Color.WHITE)
        } else {
            val colorAccent = resources.getColor(R.color.preference_accent)
            button.setColor(colorAccent)
        }
        val pauseButton = findViewById<ShutterButton>(R.id.cPause)
        // The pause button and its label appear only while recording and only when pausing is
        // supported; INVISIBLE keeps their space in the layout.
        pauseButton.visibility = if (recording && VideoProfiles.isPauseSupported()) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.tPauseLabel).visibility = pauseButton.visibility
    }

    /**
     * The dialog cannot be cancelled, and OK closes the activity, because the app cannot run
     * without the minimum permissions.
     */
    fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.minimum_permissions_denied)
                .setPositiveButton(
                        android.R.string.ok
                ) { dialog, which -> finish() }
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * Chooses the permission set by platform level and requests it with code 2, 1 or 0, the same
     * codes onRequestPermissionsResult switches on. Permissions already held go straight to
     * onPermissionsGranted, and a rationale dialog comes first when the system asks for one.
     */
    fun requestRequiredPermissions() {
        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.Q)) {
            if (PermissionUtils.hasSelfPermissions(this, *Permissions.API29_PERMISSIONS)) {
                onPermissionsGranted()
            } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *Permissions.API29_PERMISSIONS)) {
                showPermissionRationale(Permissions.Api29Request(this))
            } else {
                // The Q-level set uses request code 2.
                ActivityCompat.requestPermissions(this, Permissions.API29_PERMISSIONS, 2)
            }
        } else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.P)) {
            if (PermissionUtils.hasSelfPermissions(this, *Permissions.API28_PERMISSIONS)) {
                onPermissionsGranted()
            } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *Permissions.API28_PERMISSIONS)) {
                showPermissionRationale(Permissions.Api28Request(this))
            } else {
                ActivityCompat.requestPermissions(this, Permissions.API28_PERMISSIONS, 1)
            }
        } else {
            if (PermissionUtils.hasSelfPermissions(this, *Permissions.LEGACY_PERMISSIONS)) {
                onPermissionsGranted()
            } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *Permissions.LEGACY_PERMISSIONS)) {
                showPermissionRationale(Permissions.LegacyRequest(this))
            } else {
                ActivityCompat.requestPermissions(this, Permissions.LEGACY_PERMISSIONS, 0)
            }
        }
    }

    /**
     * OK goes on with the request and Cancel is handled by a DialogActionListener; the dialog
     * cannot be cancelled any other way.
     */
    fun showPermissionRationale(request: PermissionRequest) {
        AlertDialog.Builder(this)
                .setMessage(R.string.minimum_permissions_rationale)
                .setPositiveButton(android.R.string.ok, ProceedListener(request))
                .setNegativeButton(android.R.string.cancel, DialogActionListener(request, 0))
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * Wires the buttons to this activity and gives the pause button its own listener before the
     * base class adds its controls.
     */
    override fun setupControls() {
        findViewById<View>(R.id.cPreferences).setOnClickListener(this)
        findViewById<View>(R.id.cShootingMode).setOnClickListener(this)
        val cCapture = findViewById<ShutterButton>(R.id.cCapture)
        cCapture.setOnShutterButtonEventListener(this)
        val cPause = findViewById<ShutterButton>(R.id.cPause)
        cPause.setOnShutterButtonEventListener(object : ShutterButton.OnShutterButtonEventListener {
            // A tap pauses when recording and resumes when paused; each path also checks that
            // pausing is supported, so taps are ignored otherwise.
            override fun onShutterClick() {
                if (!paused) {
                    if (recording && !paused && VideoProfiles.isPauseSupported()) {
                        mediaRecorder!!.pause()
                        pauseStartTime = System.currentTimeMillis()
                        paused = true
                        setPauseButtonState(true)
                        setRecordingAnimation(true)
                    }
                } else if (recording && paused && VideoProfiles.isPauseSupported()) {
                    // Example: paused after 10 s and resumed 4 s later, the start time moves
                    // forward 4 s, so the timecode continues from 10 s. The update loop stops
                    // while paused, so it is scheduled again here.
                    mediaRecorder!!.resume()
                    paused = false
                    // Shift the start time by the length of the pause
                    recordingTimer!!.startTime = recordingTimer!!.startTime + (System.currentTimeMillis() - pauseStartTime)
                    scheduleTimecodeUpdate()
                    setPauseButtonState(false)
                    setRecordingAnimation(true)
                }
            }

            override fun onShutterPressed() {}
            override fun onShutterReleased() {}
        })
        val gallery = findViewById<View>(R.id.cGallery)
        gallery.setOnClickListener(this)
        // A long press on the gallery button restarts the activity instead of opening the gallery.
        gallery.setOnLongClickListener { v: View? -> restartActivity(this@Main); true }
        findViewById<View>(R.id.cAudioMonitoring).setOnClickListener(this)
        val switchFrontBack = findViewById<ImageView>(R.id.cSwitchCamera)
        // Layouts without a switch button skip this; the icon shows the camera the tap would
        // switch to.
        if (switchFrontBack != null) {
            switchFrontBack.setOnClickListener(this)
            val switchIconResId =
                if (CameraHelper.isFrontCamera()) R.drawable.camera_rear else R.drawable.camera_front
            switchFrontBack.setImageResource(switchIconResId)
        }
        // The base class's setupControls runs after these listeners are set.
        super.setupControls()
    }

    /**
     * Shown when the system will no longer show the permission prompt; the neutral button opens
     * the app manager screen.
     */
    fun showPermissionNeverAskAgain() {
        AlertDialog.Builder(this)
                .setMessage(R.string.minimum_permissions_never_ask_again)
                .setPositiveButton(android.R.string.ok, NeverAskAgainListener(this))
                .setNeutralButton(R.string.open_app_manager, AppManagerListener(this))
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * On first use with no saved language, the first listed language whose first two letters match
     * the system language (ignoring case) is saved; "de" matches an entry beginning with "de". A
     * system language shorter than two letters saves nothing.
     */
    override fun initLanguage() {
        if (getLanguagePreference().length == 0) {
            val languageCode = Locale.getDefault().language
            var languageFound = false
            if (languageCode.length >= 2) {
                for (i in AppLocales.LANGUAGES.indices) {
                    if (AppLocales.LANGUAGES[i].length >= 2) {
                        // Entries shorter than two characters are skipped, so substring cannot
                        // throw.
                        if (AppLocales.LANGUAGES[i].substring(0, 2).lowercase(Locale.US) == languageCode.substring(0, 2).lowercase(Locale.US)) {
                            saveLanguage(AppLocales.LANGUAGES[i])
                            languageFound = true
                            break
                        }
                    }
                }
                if (!languageFound) {
                    saveLanguage("")
                }
            }
        }
        super.initLanguage()
    }

    /**
     * Shared by the start failures caused by an internal error.
     */
    fun showInternalErrorDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.the_recording_couldnt_start_due_to_an_internal_error)
                .setPositiveButton(android.R.string.ok, null).create().show()
    }

    /**
     * Handles a focus cycle that did not run the same way as a finished one: a pending record
     * starts, otherwise focus is locked.
     */
    override fun onAutoFocusSkipped() {
        if (pendingCapture) {
            startRecording(false)
        } else {
            lockHelper.setLocked(true)
        }
        pendingCapture = false
    }

    /**
     * Reapplies the current surface size to the camera and restarts the preview with updated icons
     * and viewfinder size; it does nothing when no camera is open.
     */
    fun refreshPreview() {
        setFocusIndicatorState(0)
        if (camera != null) {
            // The surface format is passed as -1 together with the holder's current size.
            surfaceChanged(
                    preview.holder, -1, preview.holder.surfaceFrame.width(),
                    preview.holder.surfaceFrame.height())
            updateFlashIcon()
            updateWhiteBalanceIcon()
            applyViewfinderWidescreen(false, true)
            camera.startPreview()
        }
    }

    /**
     * For a pending record, recording starts when focus succeeded or the photo_without_focus
     * preference is set; a failed focus with that preference off starts nothing.
     */
    override fun onAutoFocus(success: Boolean) {
        if (pendingCapture) {
            if (!cameraSettings.defaultPrefs.getBoolean("photo_without_focus", false)
                && (cameraSettings.defaultPrefs.getBoolean("photo_without_focus", false) || !success)
            ) {
                synchronized(lockHelper) {}
            } else {
                startRecording(false)
            }
        } else {
            synchronized(lockHelper) {}
        }
        // Cleared in every case so a later focus result cannot start a recording by itself.
        pendingCapture = false
    }

    /**
     * Detaches the level meter, hides it, signals the monitor through its stopped flag, drops the
     * reference and un-highlights the button; it does nothing when no monitor is running.
     */
    fun stopAudioMonitor() {
        if (audioMonitor != null) {
            audioLevel!!.setAudioMonitor(null)
            audioMeterLayout!!.visibility = View.GONE
            audioMonitor!!.stopped = true
            audioMonitor = null
            val cAudioMonitoring = findViewById<HighlightImageButton>(R.id.cAudioMonitoring)
            cAudioMonitoring.setHighlighted(false)
        }
    }

    override fun onReleaseAudio() {
        stopAudioMonitor()
    }

    /**
     * Ends the current clip and restores everything startRecording changed. started false is used
     * after a failed start, so only the locks, UI and recorder are cleaned up; otherwise the file
     * is also registered, thumbnailed and stored as the last clip. restartCamera chooses whether
     * the recorder's stop() is called. Does nothing when not recording.
     */
    fun stopRecording(restartCamera: Boolean, started: Boolean = true) {
        if (recording) {
            // Any later restart has to set this again; this way a manual start after a limit
            // counts from zero.
            restartingRecording = false

            // Re-enable system audio
            SystemSounds.setEnabled(this, true)
            // Each setting is undone only when startRecording changed it, so locks the user set
            // earlier stay in place.
            if (exposureLocked) {
                cameraSettings.setAeLock(false)
            }
            if (whiteBalanceLocked) {
                cameraSettings.setAwbLock(false)
            }
            // Focus goes through mode 3 before returning to mode 2.
            if (focusModeChanged) {
                cameraSettings.setFocusMode(3)
                cameraSettings.setFocusMode(2)
            }

            audioLevel!!.setMediaRecorder(null)
            audioMeterLayout!!.visibility = View.GONE
            setCaptureButtonState(false)
            setPauseButtonState(false)
            setControlsVisible(true)
            // The field is cleared before stopping, so any callback arriving during stop() sees
            // that no recorder exists.
            val stoppingRecorder = mediaRecorder
            mediaRecorder = null
            try {
                try {
                    Log.d("CinemaFV5-Main", "stop call")
                    // stop() is called only when restartCamera is true; with false the recorder is
                    // reset and released without it.
                    if (restartCamera && stoppingRecorder != null) {
                        stoppingRecorder.stop()
                    }
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    // stop() throws a RuntimeException when the clip has no data; the user is told
                    // with a dialog that can be turned off.
                    val dialog = CheckableDialog(this, "dnsa-video-too-short")
                    dialog.setMessage(R.string.the_video_is_too_short_no_data_was_written)
                    dialog.setPositiveButton(android.R.string.ok, null)
                    dialog.show()
                }
            } catch (e: Throwable) {
                // On any other error the recorder is still released and the camera locked before
                // the error is rethrown.
                if (stoppingRecorder != null) {
                    stoppingRecorder.reset()
                    stoppingRecorder.release()
                }
                camera.lock()
                throw e
            }
            // Releasing the recorder and locking the camera hand the camera back to this activity
            // after the recorder used it.
            if (stoppingRecorder != null) {
                stoppingRecorder.reset()
                stoppingRecorder.release()
            }
            // Any close failure is only logged, and the field is cleared in every case.
            camera.lock()
            if (fileDescriptor != null) {
                try {
                    fileDescriptor!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    fileDescriptor = null
                }
            }
            // Undoes the custom preview frame rate set when the clip started.
            if (settings!!.isCustomVideo()) {
                cameraSettings.setPreviewFps(CameraSettings.maxPreviewFps)
            }
            recording = false
            paused = false
            soundPlayer.isMuteActive = false
            recordingTimer = null
            bufferStatusView!!.text = String.format("", 0, 0, 0, 0)
            setRecordingAnimation(false)

            // Add the file to the media scanner so it appears in the gallery; a start that failed recorded none
            val file = currentFile
            // MediaStoreFile targets are skipped; other files are announced to the system so they
            // show up in galleries.
            if (started && file != null && file !is MediaStoreFile) {
                val isVideo = file.mimeType().startsWith("video/")
                val isImage = file.mimeType().startsWith("image/")
                // Only video and image files can be registered; any other MIME type throws.
                if (!isVideo && !isImage) {
                    throw IllegalStateException("The file " + file
                            + " to be added to the media scanned has a mime type (" + file.mimeType()
                            + ") which is neither a video nor an image")
                }
                // A content URI from this app's file provider, sent with the legacy scan
                // broadcast.
                val shareableUri = file.getShareableUri(context.applicationContext.packageName + ".fileprovider")
                val scanIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                scanIntent.data = shareableUri
                context.sendBroadcast(scanIntent)
                // A row is also inserted in the video or image collection; for a local file _data
                // holds its absolute path, otherwise the shareable URI.
                val collectionUri = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val values = ContentValues()
                val isNativeFile = file is NativeFile
                values.put("_data", if (isNativeFile) file.file.absolutePath else shareableUri.toString())
                values.put("mime_type", file.mimeType())
                values.put("_size", file.length())
                values.put("date_added", file.lastModified())
                values.put("date_modified", file.lastModified())
                values.put("datetaken", file.lastModified())
                context.contentResolver.insert(collectionUri, values)

                // Resolve the document to a local path for the scanner
                var localFile: File? = null
                // The scanner needs a filesystem path, so the code turns the document URI into one
                // for each provider authority it knows.
                if (isNativeFile) {
                    localFile = file.file
                } else if (AndroidVersion.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                    val documentUri = file.uri
                    val authority = documentUri.authority
                    if ("com.android.externalstorage.documents" == authority) {
                        val documentId = DocumentsContract.getDocumentId(documentUri)
                        val parts = documentId.split(*charArrayOf(), ignoreCase = false, limit = 0)
                        // When the document ID splits into at least two parts, the first names the
                        // volume and the second the path within it.
                        if (parts.size >= 2) {
                            val volumeType = parts[0]
                            val relativePath = parts[1]
                            val volumes = File("/storage").listFiles()
                            // The primary volume maps to external storage; any other volume is
                            // looked up below.
                            if ("primary".equals(volumeType, ignoreCase = true)) {
                                localFile = File(Environment.getExternalStorageDirectory(), relativePath)
                            } else {
                                localFile = null
                            }
                            var i = 0
                            // The first folder under /storage that holds the relative path wins;
                            // when none does, the relative path is used on its own.
                            while (volumes != null && i < volumes.size && localFile == null) {
                                val candidate = File(volumes[i], relativePath)
                                if (candidate.exists()) {
                                    localFile = candidate
                                }
                                i++
                            }
                            if (localFile == null) {
                                localFile = File(relativePath)
                            }
                        } else {
                            localFile = null
                        }
                    } else if ("com.android.providers.downloads.documents" == authority) {
                        val documentId = DocumentsContract.getDocumentId(documentUri)
                        // A raw: ID already holds a path after that prefix; other IDs are numbers
                        // in the public downloads collection.
                        if (documentId.startsWith("raw:")) {
                            val pattern = Pattern.compile("raw:")
                            localFile = File(pattern.matcher(documentId).replaceFirst(""))
                        } else {
                            // A non-numeric ID throws NumberFormatException, which leaves no path,
                            // so no scan follows.
                            try {
                                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                        java.lang.Long.parseLong(documentId))
                                val path = PathResolver.getDataColumn(context, contentUri, null, null)
                                localFile = if (path != null) File(path) else null
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                                localFile = null
                            }
                        }
                    } else if ("com.android.providers.media.documents" == authority) {
                        val documentId = DocumentsContract.getDocumentId(documentUri)
                        val parts = documentId.split(*charArrayOf(), ignoreCase = false, limit = 0)
                        // The first part of the ID names the media type; any type other than
                        // video, image or audio gives no collection and no path.
                        val mediaType = parts[0]
                        val contentUri: Uri? = when (mediaType) {
                            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            else -> null
                        }
                        val selectionArgs = arrayOf(parts[1])
                        val path: String? = if (contentUri != null) PathResolver.getDataColumn(context, contentUri, "", selectionArgs) else null
                        localFile = if (path != null) File(path) else null
                    } else {
                        localFile = null
                    }
                } else {
                    localFile = null
                }
                // The scan runs only when a path was found; ScanCompletedListener is given the
                // video and image flags.
                if (localFile != null) {
                    MediaScannerConnection.scanFile(context, arrayOf(localFile.absolutePath), arrayOf(file.mimeType()),
                            ScanCompletedListener(context, isVideo, isImage))
                }
            }

            // Thumbnail creation runs on the background executor, off the UI thread.
            if (started) backgroundExecutor.execute(ThumbnailTask(this))

            // Persist the last URI
            if (started) PreferenceManager.getDefaultSharedPreferences(context).edit().putString("last_uri", currentFile!!.uri.toString()).apply()
            // The gallery's cached album of the storage folder gains the new recording
            if (started) ItemAddListener(this, cameraSettings.storage(), currentFile!!, -1).onAlbum(null)
            // As in releaseRecorder, the finished recorder's surface is taken off the camera2
            // controller before a new one is made.
            val currentCamera = camera
            if (currentCamera is Camera2Controller) {
                currentCamera.extraSurface = null
                currentCamera.restartSession = true
            }
            // Camera2 gets the next recorder and its file at once and restarts the preview with
            // it; failures are only logged.
            if (!CameraHelper.shouldUseLegacyApi(this)) {
                try {
                    prepareRecorder()
                    val currentCamera = camera
                    if (currentCamera is Camera2Controller) {
                        currentCamera.startPreview()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reports whether CameraPermissions considers the required permissions granted.
     */
    override fun hasRequiredPermissions(): Boolean {
        if (!CameraPermissions.hasPermissions(this)) {
            return false
        }
        return true
    }

    /**
     * Opens any app that handles the image-capture intent, and does nothing when none is
     * installed.
     */
    fun launchImageCapture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            startActivity(takePictureIntent)
        }
    }

    /**
     * Sets the camera1 parameters for video: the recording hint, unless the model is excluded or
     * the compatibility preference is set, and camera mode 1. Parameter failures are logged and
     * videoMode stays unchanged; the 640x480 picture size is set in either case.
     */
    override fun enableVideoMode() {
        // Turn on video mode by default
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val setVideoMode = !prefs.getBoolean(CameraSettings.prefixKey("compatibility_recording_hint"), false)
        try {
            val p = CameraSettings.camera.getParameters()
            if (!CameraSettings.isSamsungI9300Family() && !CameraSettings.isSamsungN7100()
                && !(CameraSettings.isManufacturer("samsung")
                        && (CameraSettings.isModel("") || CameraSettings.isModel("") || CameraSettings.isModel("")))
                && setVideoMode
            ) {
                p.setRecordingHint(true)
            }
            p.setInt("", 1)
            // Both integer parameters are set to 1 together with the recording hint in a single
            // setParameters call.
            p.setInt("camera-mode", 1)
            CameraSettings.camera.setParameters(p)
            cameraSettings.videoMode = true
        } catch (e: Exception) {
            Log.e("CameraSettingsClass", "Couldn't set video mode.")
            e.printStackTrace()
        }
        cameraSettings.setPictureSize(640, 480)
    }

    /**
     * Shows the Bluetooth icon for an SCO state when the audio source preference is 2 (Bluetooth);
     * for any other source it stops SCO. It runs on the background executor from the receiver, so
     * view changes are posted to the view.
     */
    fun updateBluetoothStatus(scoState: Int) {
        // Bluetooth is used only when it is the selected audio source
        val shouldBeUsed = Integer.valueOf(settings!!.prefs.getString(CameraSettings.prefixKey("audio_source"), "0")) == 2
        var desiredIcon = 0
        val bluetoothStatus = findViewById<ImageView>(R.id.iBluetoothStatus)
        if (shouldBeUsed) {
            // The error state leaves no icon, so the icon is hidden; connected and connecting have
            // their own icons.
            when (scoState) {
                AudioManager.SCO_AUDIO_STATE_ERROR -> {}
                AudioManager.SCO_AUDIO_STATE_CONNECTED -> desiredIcon = R.drawable.bluetooth_connected
                AudioManager.SCO_AUDIO_STATE_CONNECTING -> desiredIcon = R.drawable.bluetooth_connecting
                else -> {
                    // Any other state shows the plain icon and schedules BluetoothRetryTask after
                    // 500 ms.
                    bluetoothStatus?.postDelayed(BluetoothRetryTask(this), 500)
                    desiredIcon = R.drawable.bluetooth
                }
            }
        } else {
            // Stop Bluetooth SCO when Bluetooth is not the audio source
            try {
                // Errors from stopping SCO are only logged.
                val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                audioManager.stopBluetoothSco()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Icon 0 means hide, and the view is changed only when it is not already gone.
        if (desiredIcon != 0) {
            bluetoothStatus?.post(StatusIconTask(bluetoothStatus, desiredIcon))
        } else if (bluetoothStatus != null && bluetoothStatus.visibility != View.GONE) {
            bluetoothStatus.post { bluetoothStatus.visibility = View.GONE }
        }
    }

    /**
     * Once the camera is open, all status icons and the frame-rate exposure are refreshed; on
     * camera2 the first recorder is prepared here so recording can start without delay.
     */
    override fun onCameraOpened() {
        super.onCameraOpened()
        updateFrameRate()
        updateParameterDisplay()
        updateFocusModeIcon()
        updateStopsDisplay()
        updateMeteringIcon()
        updateFlashIcon()
        updateWhiteBalanceIcon()
        updateColorChannelButton()
        updateGridSettings()
        updateResolutionIcon()
        if (!CameraHelper.shouldUseLegacyApi(this)) {
            try {
                prepareRecorder()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On camera2 the exposure time follows the frame rate but is never longer than one 30 fps
     * frame; camera1 is left unchanged.
     */
    fun updateFrameRate() {
        if (CameraHelper.shouldUseLegacyApi(this)) {
            return
        }
        // Frame duration in nanoseconds, at most that of 30 fps
        val frameDuration = Math.min((1000000000 / settings!!.frameRate()).toLong(), 33333333L)
        // Example: 60 fps gives 1,000,000,000 / 60 = 16,666,666 ns, about 0.0167 s; 24 fps gives
        // 41,666,666 ns, which is cut to 33,333,333.
        cameraSettings.setExposureTime(ExposureTime(frameDuration / 1000000000.0, frameDuration.toString()))
    }

    /** The photo app opens with this camera's settings, the extras that BaseCamera.startCamera reads. */
    private fun putCameraSettings(intent: Intent, settings: CameraSettings): Intent {
        return intent.putExtra("com.evbeto.android.corecamera.exposureCompensation", settings.ev)
            .putExtra("com.evbeto.android.corecamera.iso", settings.iso)
            .putExtra("com.evbeto.android.corecamera.meteringMode", settings.meteringMode)
            .putExtra("com.evbeto.android.corecamera.focusMode", settings.focusMode)
            .putExtra("com.evbeto.android.corecamera.whiteBalance", settings.whiteBalance)
            .putExtra("com.evbeto.android.corecamera.flashMode", settings.flashMode)
    }

    /**
     * Mode changes, like swipes, are blocked while a clip records.
     */
    override fun canChangeMode(): Boolean {
        return !recording
    }

    /**
     * Starts a loop that updates the timecode on each display frame. The loop ends when recording
     * stops, pauses or the timer goes away, so resuming has to call this again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun scheduleTimecodeUpdate() {
        val updateTask = object : Runnable {
            override fun run() {
                val timer = recordingTimer
                if (!recording || paused || timer == null) {
                    return
                }
                // Hours, minutes, seconds and frames since the recording started
                val elapsed = System.currentTimeMillis() - timer.startTime
                // Example: 3,723,500 ms elapsed at 30 fps gives 1 h, 2 min, 3 s and 500 * 30 /
                // 1000 = 15 frames, shown as 01:02:03:15.
                val frames = elapsed % 1000 * settings!!.frameRate() / 1000
                bufferStatusView!!.text = String.format("%02d:%02d:%02d:%02d", elapsed / 3600000, elapsed / 60000 % 60, elapsed / 1000 % 60, frames)
                // The task posts itself again for the next frame.
                window.decorView.postOnAnimation(this)
            }
        }
        window.decorView.postOnAnimation(updateTask)
    }

    /**
     * Like refreshPreview, but without resizing the surface or resetting the focus indicator.
     */
    override fun reloadPreview() {
        updateFlashIcon()
        updateWhiteBalanceIcon()
        applyViewfinderWidescreen(false, true)
        camera.startPreview()
    }

    /**
     * Example: a 1440-high resolution shows the FHD icon; heights of 2160 and above show UHD, and
     * anything under 720 shows SD.
     */
    fun updateResolutionIcon() {
        val h = settings!!.resolution(this, true).height
        val pictureResIcon = findViewById<ImageView>(R.id.iPictureResolution)
        pictureResIcon.setImageResource(
            if (h >= 2160) R.drawable.ic_resolution_uhd else if (h >= 1080) R.drawable.ic_resolution_fhd else if (h >= 720) R.drawable.ic_resolution_hd else R.drawable.ic_resolution_sd)
    }

    override fun onFocusChanged() {
        updateFocusModeIcon()
    }

    /**
     * The screen switch is run on the UI thread, while touchMode is set at once on the calling
     * thread.
     */
    override fun switchScreen(screen: Int, cancelAutoFocus: Boolean) {
        runOnUiThread(ScreenSwitchTask(this, screen, cancelAutoFocus))
        this.touchMode = screen
    }

    /**
     * Routes taps on this activity's buttons; any other view goes to the base class.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.cPreferences) {
            VideoProfiles.getSupportedSizes(this, true)
            // On a locked, secure device the settings are not opened; a notice is shown instead
            // and closes itself after 3 s.
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager?
            if (keyguardManager != null && keyguardManager.isKeyguardLocked && keyguardManager.isKeyguardSecure) {
                val waitingDialog = AlertDialog.Builder(this)
                    .setMessage(R.string.unlock_the_device_to_access_the_apps_settings)
                    .create()
                waitingDialog.show()

                // Dismissing the notice earlier removes the pending close.
                val unlockHandler = Handler()
                val checkForUnlock = Runnable { waitingDialog.dismiss() }
                waitingDialog.setOnDismissListener { dialog -> unlockHandler.removeCallbacks(checkForUnlock) }
                unlockHandler.postDelayed(checkForUnlock, 3000L)
            } else {
                startActivity(Intent(this, SettingsActivity::class.java).putExtra("whatever", "whatever"))
            }
        } else if (view.id == R.id.cShootingMode) {
            val dialog = SettingsMenu(this, cameraSettings, overlay)
            dialog.anchor = view
            dialog.alignToAnchor = true
            dialog.listener = this
            dialog.show()
        } else if (view.id == R.id.cGallery) {
            // The gallery opens only when the last clip still resolves to an existing file.
            val uri = lastUri

            if (uri != null) {
                val file = DocumentResolver.resolveFile(this, uri.toString())
                if (file.exists()) {
                    /* Open gallery */
                    val storage = cameraSettings.storage()
                    val galleryView = findViewById<View>(R.id.cGallery)
                    MediaFolderLoader.loadAlbumPath(this, storage.uri.toString(), false, GalleryCallback(this, file, storage, galleryView))
                }
            }
        } else if (view.id == R.id.cSwitchToCamera) {
            // With the external-camera preference set, any image-capture app is used; otherwise
            // the two companion photo apps are tried in order.
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            if (prefs.getBoolean("interaction_always_use_external", false)) {
                launchImageCapture()
            } else {
                var launched = false

                // If the Pro version is installed, launch that.
                val proIntent = packageManager.getLaunchIntentForPackage("com.evbeto.android.camera.pro")
                if (proIntent != null) {
                    // The companion app gets this camera's settings as extras, so it opens with
                    // matching exposure, focus and flash.
                    startActivity(if (cameraSettings != null) putCameraSettings(proIntent, cameraSettings) else proIntent)
                    launched = true
                }

                // If pro did not launch, try to launch the lite version.
                if (!launched) {
                    val standardIntent =
                        packageManager.getLaunchIntentForPackage("com.evbeto.android.camera.lite")
                    if (standardIntent != null) {
                        startActivity(if (cameraSettings != null) putCameraSettings(standardIntent, cameraSettings) else standardIntent)
                        launched = true
                    }
                }

                // Finish if something else was launched.
                if (launched) {
                    // This activity finishes only when another app was launched; otherwise a
                    // dialog offers other ways to get a camera app.
                    finish()
                } else {

                    // If no program could be launched, ask the user to launch something else.
                    AlertDialog.Builder(this)
                        .setMessage(R.string.camera_fv_5_was_not_found_on_the_phone_do_you_want_to_use_another_camera_application)
                        .setPositiveButton(android.R.string.yes, DialogActionListener(this, 1))
                        .setNegativeButton(android.R.string.no, null)
                        .setNeutralButton(R.string.camera_fv_5_on_google_play, MainDialogListener(this, 1)).create()
                        .show()
                }
            }
        } else if (view.id == R.id.cSwitchCamera) {
            // Switching cameras is done by expanding the swipe view from its left edge.
            cameraSwipeView.swipeX = 0f
            cameraSwipeView.startExpand()
        } else if (view.id == R.id.cAudioMonitoring) {
            // The button toggles monitoring, which needs connected headphones.
            if (audioMonitor == null) {
                if (!headsetConnected) {
                    AlertDialog.Builder(this)
                        .setMessage(R.string.connect_the_headphones_to_the_device_to_start_audio_monitoring)
                        .setPositiveButton(android.R.string.ok, null).create().show()
                } else {
                    // The monitor uses the same audio source as the recorder. Capture, playback
                    // and the copying loop start only when both its record and track objects
                    // exist.
                    val monitor = AudioMonitor(settings!!.audioSource())
                    audioMonitor = monitor
                    val record = monitor.record
                    if (record != null && monitor.track != null) {
                        record.startRecording()
                        monitor.track.play()
                        Thread(AudioMonitorLoop(monitor)).start()
                    }
                    audioLevel!!.setAudioMonitor(audioMonitor)
                    audioMeterLayout!!.visibility = View.VISIBLE
                    val cAudioMonitoring = findViewById<HighlightImageButton>(R.id.cAudioMonitoring)
                    cAudioMonitoring.setHighlighted(true)
                }
            } else {
                stopAudioMonitor()
            }
        } else {
            super.onClick(view)
        }
    }

    /**
     * Builds the screen: the recording settings, a one-time migration, the landscape orientation,
     * the layout and swipe view, the preview surface callbacks, receivers, sensors and panels. It
     * ends with the Bluetooth icon and both buttons in their idle state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = RecordingSettings(this)
        // The last clip is read at creation; later changes arrive through the last_uri preference.
        lastUri = com.evbeto.android.corecamera.Util.getLastUri(this)

        // Migrate the default numbering format
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // photo_numbering is set to -3 just once, guarded by the migration flag, so a later user
        // choice is kept.
        if (!prefs.getBoolean("migration_default_date_time_format", false)) {
            prefs.edit().putString("photo_numbering", "-3").putBoolean("migration_default_date_time_format", true).apply()
        }
        // The activity is fixed to landscape, which the viewfinder sizing and orientation hints
        // rely on.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        EventBus.getDefault().post(MainCreatedEvent())

        // Load layout
        setContentView(R.layout.main)
        overlay = findViewById<CameraOverlay>(R.id.coCameraOverlay)
        cameraSwipeView = CameraSwipeView(this)

        // Set swipe drawable
        val drawable =
            ResourcesCompat.getDrawable(
                resources,
                if (CameraHelper.getCameraType() == CurrentCameraTypeEvent.CAMERA_REAR) R.drawable.ic_camera_front else R.drawable.ic_camera_back,
                theme
            )
        cameraSwipeView.setBoxDrawable(drawable)
        // Swiping to switch is enabled only when a front camera exists.
        cameraSwipeView.isEnabled = CameraHelper.findFrontCameraId(this) != -1
        val layoutRoot = findViewById<FrameLayout>(R.id.layoutRelative)
        layoutRoot.addView(cameraSwipeView)
        cameraSwipeView.setSwitchEventListener(CameraSwitchListener(this))
        preview = findViewById<SurfaceView>(R.id.sPreview)
        preview.setOnTouchListener(touchListener)
        preview.isLongClickable = true
        previewHolder = preview.holder
        // This activity gets the surface callbacks that open the camera and start the preview.
        previewHolder.addCallback(this)
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        setupControls()
        // The base class's flag keeps the battery receiver from being registered twice.
        if (!this.receiverRegistered) {
            val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(this.batteryReceiver, batteryFilter)
            this.receiverRegistered = true
        }
        initSensors()
        registerHeadsetReceiver()
        initListeners()
        // These views are looked up after setContentView; the recording and monitoring methods use
        // them with !!.
        bufferStatusView = findViewById(R.id.tBufferStatus)
        audioLevel = findViewById(R.id.alAudioLevel)
        findViewById<View>(R.id.cSwitchToCamera).setOnClickListener(this)
        audioMeterLayout = findViewById(R.id.layoutAudioMeter)
        timecodeLayout = findViewById<ViewGroup>(R.id.layoutTimecode)
        setPanelsVisible(false)
        initPanels()

        // Update devices status
        updateBluetoothStatus(AudioManager.SCO_AUDIO_STATE_ERROR)
        setCaptureButtonState(false)
        setPauseButtonState(false)
    }

    /**
     * The recorder is released after the base class's onDestroy, followed by the camera.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseRecorder()
        super.releaseCamera()
    }

    /**
     * Shows a message for a server death or an unknown error, then stops the clip, calling the
     * recorder's stop().
     */
    override fun onError(mr: MediaRecorder, what: Int, extra: Int) {
        // Handle errors
        when (what) {
            MediaRecorder.MEDIA_ERROR_SERVER_DIED -> Toast.makeText(
                    this,
                    R.string.the_camera_suddenly_disconnected_you_might_need_to_restart_the_application_to_continue_working,
                    Toast.LENGTH_SHORT).show()
            MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN -> Toast.makeText(
                    this, R.string.an_unkwnown_error_happened_the_recording_has_been_stopped, Toast.LENGTH_SHORT).show()
        }

        // Recover from errors
        stopRecording(true)
    }

    /**
     * Handles the recorder's limit events: it may show a notice, stops the clip, and may start a
     * new one when automatic restart is on.
     */
    override fun onInfo(mr: MediaRecorder, what: Int, extra: Int) {
        // Handle informational events
        when (what) {
            MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED -> {
                if (settings!!.hasDurationLimit()) {
                    val dialog = CheckableDialog(this, "dnsa-stop-duration")
                    dialog.setMessage(R.string.the_video_has_been_stopped_because_the_maximum_duration_set_was_reached)
                    dialog.setPositiveButton(android.R.string.ok, null)
                    dialog.show()
                }
                // Stopped with restartCamera false, so stop() is not called on the recorder after
                // the limit event.
                stopRecording(false)

                // Restart recording?
                if (settings!!.prefs.getBoolean("restart_recording", false)) {
                    // A restart after the duration limit is counted and marked, so startRecording
                    // keeps restartCount instead of resetting it.
                    if (settings!!.hasDurationLimit()) {
                        restartingRecording = true
                        restartCount++
                        startRecording(false)
                    }
                }
            }
            MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED -> {
                if (settings!!.hasSizeLimit()) {
                    val dialog = CheckableDialog(this, "dnsa-stop-size")
                    dialog.setMessage(R.string.the_video_has_been_stopped_because_the_maximum_file_size_set_was_reached)
                    dialog.setPositiveButton(android.R.string.ok, null)
                    dialog.show()
                }
                // The size limit stops the clip the same way as the duration limit.
                stopRecording(false)

                // Restart recording?
                if (settings!!.prefs.getBoolean("restart_recording", false)) {
                    if (!settings!!.hasSizeLimit()) {
                        restartingRecording = true
                        restartCount++
                        startRecording(false)
                    }
                }
            }
            // The extra of event 805 is logged as a byte count.
            805 -> Log.d(
                    "CinemaFV5-Main",
                    String.format("Bytes written: %d", extra))
        }
    }

    /**
     * Back is consumed while recording so the activity stays open, and the camera, enter,
     * headset-hook and 238 keys toggle recording. Those keys are still passed to the base class
     * afterwards.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (recording) {
                    return true
                }
            }
            KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_HEADSETHOOK, 238 -> {
                startRecording(true)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops any clip, saves the camera settings, stops location updates, releases the recorder and
     * unregisters the headset receiver, all before the base class's onPause.
     */
    override fun onPause() {
        try {
            if (recording) {
                stopRecording(true)
            }
        } catch (e: Exception) {
            // Errors from stopping are logged and reported to Crashlytics so the rest of the pause
            // still runs.
            e.printStackTrace()
            // Report the exception to Crashlytics
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        if (camera != null) {
            if (cameraSettings != null) {
                cameraSettings.savePreferences()
            }
        }
        // Location updates stop while paused and the geo tagger is marked as not requesting;
        // onResume requests them again.
        if (geoTagger != null) {
            geoTagger.locationManager.removeUpdates(geoTagger)
            geoTagger.listener.onStateChanged(1)
            geoTagger.requesting = false
        }
        releaseRecorder()
        if (headsetReceiverRegistered) {
            unregisterReceiver(headsetReceiver)
            headsetReceiverRegistered = false
        }
        super.onPause()
    }

    /**
     * Handles request codes 0, 1 and 2, matching the permission sets chosen in
     * requestRequiredPermissions. A denial without a rationale leads to the never-ask-again
     * dialog, any other denial to the dialog that closes the activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
                onPermissionsGranted()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *Permissions.LEGACY_PERMISSIONS)) {
                showPermissionNeverAskAgain()
            } else {
                showPermissionDeniedDialog()
            }
            1 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
                onPermissionsGranted()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *Permissions.API28_PERMISSIONS)) {
                showPermissionNeverAskAgain()
            } else {
                showPermissionDeniedDialog()
            }
            2 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
                onPermissionsGranted()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *Permissions.API29_PERMISSIONS)) {
                showPermissionNeverAskAgain()
            } else {
                showPermissionDeniedDialog()
            }
        }
    }

    /**
     * Registers with the event bus once, handles the first launch and the changelog, refreshes the
     * preview, re-registers receivers and location updates, and on camera2 prepares a recorder
     * when the camera is running without one.
     */
    override fun onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val otherPrefs = context.getSharedPreferences("camera_fv5_other_preferences", MODE_PRIVATE)
        // The first-launch flag is read and then cleared with a synchronous commit, so help is
        // shown only once; firstRun holds the result for canStartPreview.
        val isFirstRun = otherPrefs.getBoolean("first_time", true)
        val otherPrefsEditor = context.getSharedPreferences("camera_fv5_other_preferences", MODE_PRIVATE).edit()
        otherPrefsEditor.putBoolean("first_time", false)
        otherPrefsEditor.commit()
        if (isFirstRun) {
            CameraPermissions.showHelp(context)
            this.firstRun = true
        } else {
            this.firstRun = false

            // Check permissions
            if (CameraPermissions.hasPermissions(this)) {

                // Check if update and new changelog needs to be shown
                val updatePreferences = context.getSharedPreferences("camera_fv5_other_preferences", MODE_PRIVATE)
                // A changed version tag is saved at once, so this check passes only on the first
                // resume after an update.
                val lastUpdate = updatePreferences.getString("last_update", "")
                val currentVersion = AppVersion.versionTag(context)
                val upToDate: Boolean
                if (lastUpdate == currentVersion) {
                    upToDate = true
                } else {
                    val updateEditor = updatePreferences.edit()
                    updateEditor.putString("last_update", currentVersion)
                    updateEditor.commit()
                    upToDate = false
                }
                if (!upToDate) {
                    val currentDigest = "changelog_digest_" + getString(R.string.changelogCurrentDigest)
                    // The changelog shows only when its digest has not been shown, the build asks
                    // for a notice and the user has not turned the dialog off.
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(currentDigest, false)
                        && resources.getBoolean(R.bool.changelogVersionShouldNotify)
                        && !CheckableDialog.isSuppressed(this, "dnsa-changelog")
                    ) {
                        // Create changelog dialog
                        var appVersionString: String
                        try {
                            appVersionString = packageManager.getPackageInfo(packageName, 0).versionName
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                            appVersionString = ""
                        }
                        // The optional extra part of the changelog is appended to the main text
                        // before it is rendered.
                        var fullChangelogMd = getString(R.string.changelogCurrentMd)
                        if (resources.getBoolean(R.bool.changelogHasMore)) {
                            val moreChangelogMd = getString(R.string.changelogCurrentMoreMd)
                            fullChangelogMd = fullChangelogMd + "" + moreChangelogMd
                        }
                        val textView = LayoutInflater.from(this)
                            .inflate(R.layout.dialog_changelog, null) as TextView
                        val updated = getString(R.string.app_updated_message, appVersionString)

                        // Render the markdown changelog into the text view
                        Markwon.builder(this)
                            .usePlugin(LinkifyPlugin.create(Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES, false))
                            .build()
                            .setMarkdown(textView, fullChangelogMd)
                        // Finally show it
                        val dialog = CheckableDialog(this, "dnsa-changelog")
                        // The title holds the installed version name, which is empty when the
                        // package lookup fails.
                        dialog.builder.setTitle(updated)
                        val scrollView = dialog.contentView.findViewById<LinearLayout>(R.id.layout_scroll)
                        scrollView.addView(textView, 0)
                        dialog.setPositiveButton(R.string.ok, null)
                        dialog.scrollable = true
                        dialog.show()
                        // Marking the digest as shown stops the same changelog from appearing
                        // again.
                        val shownDigest = "changelog_digest_" + getString(R.string.changelogCurrentDigest)
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(shownDigest, true).apply()
                    }
                }
            }
        }
        // Not on the first launch, and only when permissions are held and the surface exists.
        if (!this.firstRun && CameraPermissions.hasPermissions(this) && surfaceReady) {
            refreshPreview()
        }
        super.onResume()
        // Registered again because onPause unregisters it.
        registerHeadsetReceiver()
        if (geoTagger != null) {
            geoTagger.requestUpdates()
        }
        // On camera2 the recorder released in onPause is prepared again here and the preview
        // restarted, so a clip can start at once; IOExceptions are only logged.
        if (cameraStarted && mediaRecorder == null && !CameraHelper.shouldUseLegacyApi(this)) {
            try {
                prepareRecorder()
                val currentCamera = camera
                if (currentCamera is Camera2Controller) {
                    currentCamera.startPreview()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The camera settings are saved together with the instance state.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        if (cameraSettings != null) {
            cameraSettings.savePreferences()
        }
    }

    /**
     * Reacts to the keys this screen handles itself: resolution (only while the preview runs),
     * frame rate, audio source, help and last URI. Any other key goes to the base class.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if ("video_resolution_sz" == key && previewRunning) {
            applyViewfinderWidescreen(false, true)
            updateResolutionIcon()
        } else if ("video_frame_rate" == key) {
            updateFrameRate()
        } else if ("audio_source" == key) {
            updateBluetoothStatus(AudioManager.SCO_AUDIO_STATE_ERROR)
        } else if ("show_help" == key) {
            CameraPermissions.showHelp(this)
        } else if ("last_uri" == key) {
            val lastUriString = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("last_uri", "")!!
            // An empty stored value clears lastUri, which leaves the gallery button without a
            // target.
            lastUri = if (lastUriString.length > 0) Uri.parse(lastUriString) else null
        } else {
            super.onSharedPreferenceChanged(sharedPreferences, key)
        }
    }

    /**
     * Saves the settings when a camera is open, then releases the recorder before the camera.
     */
    override fun onStop() {
        super.onStop()
        if (camera != null) {
            cameraSettings.savePreferences()
        }
        releaseRecorder()
        super.releaseCamera()
    }

    override fun onSlideStop() {
        switchScreen(0, true)
    }

    /**
     * Stores the language tag of the first listed locale that matches the given one in language
     * and script, using the platform matcher on T and later and the legacy matcher before. Nothing
     * is stored when no listed locale matches.
     */
    override fun saveLanguage(language: String) {
        val newLocale = LocaleParser.parse(language)
        for (listedLanguage in AppLocales.LANGUAGES) {
            val listedLocale = LocaleParser.parse(listedLanguage)
            val matches = if (VersionCheck.isAtLeastT()) LocaleList.matchesLanguageAndScript(listedLocale, newLocale)
                    else AppLocale.LegacyMatcher.matchesLanguageAndScript(listedLocale, newLocale)
            if (matches) {
                val value = listedLocale.toLanguageTag()
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", value).commit()
                break
            }
        }
    }

    override fun setWidescreen(widescreen: Boolean) {
        this.applyViewfinderWidescreen(widescreen, true)
    }

    /**
     * The capture button goes through the same toggle as the hardware keys, with refocusing
     * allowed.
     */
    override fun onShutterClick() {
        startRecording(true)
    }

    /**
     * Fits the preview and overlay to the recording's aspect ratio inside the layout and, when
     * setCameraSize is true and a camera is open, sets a preview size capped at 1920x1080 along
     * with the recording size. The widescreen argument is not read.
     */
    override fun applyViewfinderWidescreen(widescreen: Boolean, setCameraSize: Boolean) {
        // Compute the best fitting resolution for the camera preview
        val wrapper = findViewById<FrameLayout>(R.id.layoutRelative)
        val liveViewSizes = CameraSettings.getLiveViewSizes()
        val previewSize: Size2
        val lp = preview.layoutParams
        val newRes = settings!!.resolution(this, true)
        var h = wrapper.height
        var w = wrapper.width
        // In portrait the sides are swapped so w is always the long side.
        if (h > w) {
            h = wrapper.width
            w = wrapper.height
        }
        val resWidth = newRes.width.toFloat()
        val resHeight = newRes.height.toFloat()
        val areaWidth = w.toFloat()
        val areaHeight = h.toFloat()
        // Example: a 1920x1080 area and a 1440x1080 resolution give a narrower ratio, so w becomes
        // 1080 * 1440 / 1080 = 1440. A 1280x960 area with 1920x1080 gives h = 1280 / 1920 * 1080 =
        // 720.
        if (resWidth / resHeight < areaWidth / areaHeight) {
            w = (areaHeight * resWidth / resHeight).toInt()
        } else {
            h = (areaWidth / resWidth * resHeight).toInt()
        }
        // At 2160 lines the preview takes the recording size itself; otherwise the closest
        // live-view size to the fitted area is chosen, or the current one when the camera size is
        // not being set.
        val isUhd = newRes.height == 2160
        previewSize = if (isUhd) {
            Size2(newRes.width, newRes.height)
        } else if (setCameraSize) {
            CameraSettings.findClosestSize(liveViewSizes, w, h)
        } else {
            cameraSettings.getLiveViewSize()
        }
        lp.width = w
        lp.height = h
        preview.layoutParams = lp
        overlay.layoutParams = lp
        if (setCameraSize && camera != null) {
            var previewW = previewSize.width
            // Each side is capped separately, so a 3840x2160 preview becomes 1920x1080.
            if (previewW > 1920) previewW = 1920
            var previewH = previewSize.height
            try {
                if (previewH > 1080) previewH = 1080
                preview.holder.setFixedSize(previewW, previewH)

                // Try setting the recording frame size
                val p = camera.getParameters()
                // The recording size is written to the video-size parameter only when the camera
                // reports that parameter.
                if (p.getParameter("video-size") != null) p.set("video-size", newRes.width.toString() + "" + newRes.height)
                p.setPreviewSize(previewW, previewH)
                camera.setParameters(p)
                previewWidth = previewW
                previewHeight = previewH
                val is4k = newRes.height == 2160
                val pf = CameraSettings.camera.getParameters()
                // The 2160-line resolution uses its own named preview format and all others NV21;
                // failing to apply it is only logged.
                if (is4k) {
                    pf.set("preview-format", "nv12-venus")
                } else {
                    pf.setPreviewFormat(ImageFormat.NV21)
                }
                try {
                    CameraSettings.camera.setParameters(pf)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Switching cameras by swipe is blocked while a clip records.
     */
    override fun canSwipe(): Boolean {
        return !recording
    }

    override fun onSlideStart() {
        switchScreen(2, true)
    }

    /**
     * The extra settings panel uses touch screen 4 and any other panel screen 1; onPopupDismissed
     * returns to 0.
     */
    override fun onPopupShown(panel: BaseSettingsPanel) {
        if (panel is SettingsPanelExtra) {
            switchScreen(4, true)
        } else {
            switchScreen(1, true)
        }
    }

    /**
     * The recorder is released before the camera, in this override and in every lifecycle path.
     */
    override fun releaseCamera() {
        releaseRecorder()
        super.releaseCamera()
    }

    override fun onShutterPressed() {}
    override fun onPreviewResized(w: Int, h: Int) {}
    override fun onStorageReady() {}
    override fun onShutterReleased() {}

    /** The licence key of the build; a placeholder that nothing reads. */
    protected open fun getApplicationKey(): String? = null

    /**
     * Releases only the camera, without the recorder release in this class's override;
     * restartActivity has already released the recorder.
     */
    private fun releaseBaseCamera() {
        super.releaseCamera()
    }

    companion object {
        const val flagNone = 0

        /**
         * Restarts the activity without animation: it releases the recorder and camera, finishes,
         * and starts again with the same intent.
         */
        @JvmStatic
        fun restartActivity(main: Main) {
            main.releaseRecorder()
            main.releaseBaseCamera()
            val intent = main.intent
            main.overridePendingTransition(0, 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            main.finish()
            main.overridePendingTransition(0, 0)
            main.startActivity(intent)
        }
    }
}
