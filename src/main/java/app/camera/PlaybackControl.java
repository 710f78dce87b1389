package app.camera;

/**
 * Playback operations with long duration, position and seek target.
 */
public interface PlaybackControl {
    long getDuration();
    void seekTo(long i);

    void reset();

    void release();

    long getPosition();
}
