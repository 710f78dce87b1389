/*
 * Acts as a camera by playing a looping video file into the preview surface with MediaPlayer.
 * setPreviewDisplay builds and prepares a player for videoFile, and startPreview either starts it
 * at once or, while prepared is false, sets playPending for onPrepared to act on. The playback
 * position is saved into the static lastPosition on stop and release and sought to in onPrepared,
 * so a later instance resumes where an earlier one stopped. videoFile must be set before
 * setPreviewDisplay, and most camera calls do nothing here.
 */
package app.fakecamera;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import app.camera.AutoFocusCallback;
import app.camera.CameraController;
import app.camera.CameraParameters;
import app.camera.FaceDetectionListener;
import app.camera.PreviewCallback;

import java.io.File;
import java.io.IOException;

public class FakeVideoCamera implements CameraController, MediaPlayer.OnPreparedListener {
    public SurfaceHolder holder;
    public boolean prepared = false;
    public boolean playPending = false;
    public MediaPlayer player;
    /**
     * Static, so the saved position is shared by every instance in the process.
     */
    public static int lastPosition =0;
    public File videoFile;
    public File paramsFile;
    public FakeCameraParameters parameters;

    /**
     * The position is saved before releasePlayer, because reset clears it. releasePlayer
     * dereferences player, so setPreviewDisplay must have run first.
     */
    @Override
    public void finalize() throws Throwable {
        saveLastPosition();
        releasePlayer();
        super.finalize();
    }

    @Override
    public void setParameters(CameraParameters parameters) {
        // The cast throws ClassCastException for any CameraParameters other than
        // FakeCameraParameters.
        this.parameters=(FakeCameraParameters)parameters;
    }

    @Override
    public void setFaceDetectionListener(FaceDetectionListener faceListener) {

    }

    @Override
    public CameraParameters getParameters() {
        return parameters;
    }

    @Override
    public boolean enableShutterSound(boolean enabled) {
        return true;
    }

    @Override
    public void cancelAutoFocus() {
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void setPreviewCallback(PreviewCallback previewCallback) {

    }

    @Override
    public void stopFaceDetection() {

    }

    @Override
    public void release() {
        // Same order as finalize: the position must be read before reset clears it.
        saveLastPosition();
        releasePlayer();
    }

    @Override
    public void startPreview() {
        // Before onPrepared has set prepared, the request is only recorded and onPrepared starts
        // playback.
        if (prepared)
            player.start();
        else playPending=true;
    }

    @Override
    public void startFaceDetection() {
    }

    private void releasePlayer() {
        player.reset();
        player.release();
    }

    private void saveLastPosition() {
        // A position of 0 is not stored, so a previously saved position survives a player that has
        // not advanced.
        if (player!=null && prepared && player.getCurrentPosition()!=0)
            lastPosition =player.getCurrentPosition();
    }

    @Override
    public void stopPreview() {
        // Pausing needs a prepared player; with no player yet, only the position save runs, which
        // also checks for null.
        if (player!=null && prepared)
            player.pause();
        saveLastPosition();
    }

    /**
     * Focus success is reported immediately.
     */
    @Override
    public void autoFocus(AutoFocusCallback callback) {
        callback.onAutoFocus(true,this);
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) {
        this.holder=holder;
        // The old player is released without saving its position here; stopPreview or release
        // saves it.
        if (player!=null)
            releasePlayer();

        player = new MediaPlayer();
        // Any failure below is only printed: player stays assigned but unprepared, so startPreview
        // just sets playPending.
        try {
            player.setDisplay (holder);
            player.setDataSource(videoFile.getAbsolutePath());
            player.prepare();
            player.setOnPreparedListener(this);
            player.setLooping(true);
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Seeking before any start makes playback resume at the saved position rather than at the
        // start of the file.
        player.seekTo(lastPosition);
        if (playPending) {
            playPending = false;
            player.start();
        }
        prepared=true;
        Log.e("FakeDeviceCamera", "Last time: " + lastPosition);
    }
}
