/*
 * The constructor sets up a 44.1 kHz mono 16-bit AudioRecord and a matching streaming AudioTrack,
 * both sized from the minimum record buffer. AudioMonitorLoop then copies from the record to the
 * track on another thread. stopped and amplitude are shared with that thread, hence volatile.
 */
package recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

/**
 * Loops the sound from an audio source back to the headphones (AudioMonitorLoop does the
 * copying) and keeps the level of the last samples for the level meter. When the source cannot be
 * opened, record and track stay null.
 */
public class AudioMonitor {

    public static final int SAMPLE_RATE = 44100;

    public AudioRecord record;
    public AudioTrack track;
    public final int bufferSize;
    /**
     * Set to stop the loop, which then releases the record and the track.
     */
    public volatile boolean stopped = false;
    /**
     * The largest absolute sample of the last buffer read, 0 to 32767.
     */
    public volatile int amplitude = 0;

    public AudioMonitor(int audioSource) {
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the format is not supported, and in
        // that case nothing is created.
        if (bufferSize <= 0) {
            return;
        }
        record = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            record = null;
            return;
        }
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // If the track fails, the record that already works is released too, so the two are either
        // both set or both null.
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            track = null;
            record.release();
            record = null;
        }
    }
}
