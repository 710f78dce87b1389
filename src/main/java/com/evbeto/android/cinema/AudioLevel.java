/*
 * Draws a horizontal level meter in the top third of the view: a slice of the meter bitmap whose
 * width tracks the latest amplitude, a narrow peak marker that falls back at decayDbPerSecond, and
 * labelled ticks at sixths of the width. Readings come from either a MediaRecorder or an
 * AudioMonitor, polled every 30 ms through handler, and assigning one source clears the other and
 * restarts polling. Each accepted reading goes through setCurrentAmplitude, which updates the peak
 * and calls invalidate so onDraw renders the new state.
 */
package com.evbeto.android.cinema;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.evbeto.android.cinema.pro.R;

import recorder.AudioMonitor;

import com.evbeto.android.corecamera.Util;

public class AudioLevel extends View {

    public Paint barPaint;
    public Paint backgroundPaint;
    public Paint labelPaint;
    public Paint tickPaint;
    /**
     * Full-scale reading: bar and marker positions are amplitude divided by this, so 32767 maps to
     * the right edge.
     */
    public int maxAmplitude = Short.MAX_VALUE;
    public int currentAmplitude = 0;
    /**
     * Readings below this are dropped by setCurrentAmplitude without touching the peak or its
     * clock.
     */
    public int minimumAmplitude = 0;
    public double decayDbPerSecond = 15;
    /**
     * System.nanoTime of the last accepted reading, used to size the next decay step.
     */
    public long lastUpdateTime;
    /**
     * Peak-marker position, the truncated value of smoothedLevel.
     */
    public int displayAmplitude = 0;
    public double smoothedLevel = 0;
    /**
     * One dp in pixels, the drawn width of the peak marker.
     */
    public int barWidth;
    public Bitmap meterBitmap;
    public Rect meterSrc;
    public Rect meterDst;
    public Rect barSrc;
    public Rect barDst;
    public MediaRecorder mediaRecorder = null;
    public AudioMonitor audioMonitor;
    /**
     * Created on the constructing thread, so the poll callbacks run on that thread's looper.
     */
    public Handler handler = new Handler();

    public AudioLevel(Context context, AttributeSet attrs) {
        super(context, attrs);

        barPaint = new Paint();
        barPaint.setColor(Color.GREEN);
        barPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setShadowLayer(3f, 0, 0, Color.BLACK);
        labelPaint.setAntiAlias(true);

        tickPaint = new Paint();
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(1);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(136);
        backgroundPaint.setStyle(Paint.Style.FILL);

        meterBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.audio_meter);
        meterSrc = new Rect(0, 0, meterBitmap.getWidth(), meterBitmap.getHeight());
        meterDst = new Rect();
        barSrc = new Rect(0, 0, meterBitmap.getWidth(), meterBitmap.getHeight());
        barDst = new Rect();
        barWidth = Util.getPixelsFromDp(1, this.getResources());

        lastUpdateTime = System.nanoTime();
    }

    public final void drawLabel(Canvas c, float ratio, String text) {
        // End labels align left and right so their text does not run past the view's edges.
        if (ratio == 0) {
            labelPaint.setTextAlign(Paint.Align.LEFT);
        } else if (ratio == 1) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
        } else {
            labelPaint.setTextAlign(Paint.Align.CENTER);
        }
        float x; 
        // At the right end the tick is pulled in by the label paint's stroke width.
        if (ratio == 1.0) {
            x = getWidth() - labelPaint.getStrokeWidth();
        } else {
            x = ratio * getWidth(); 
        }
        // Text sits on the bottom edge; the tick runs from half to a third of the height, between
        // the bar and the label.
        c.drawText(text, x, getHeight(), labelPaint);

        c.drawLine(x, getHeight() / 2, x, getHeight() / 3, tickPaint);
    }

    /**
     * The recorder wins when both sources are set; each call reads one value and reschedules
     * itself 30 ms later, and the posted runnable re-checks the source, so clearing it ends the
     * loop at the next tick.
     */
    public final void pollLevel() {
        if (mediaRecorder != null) {
            try {
                setCurrentAmplitude(mediaRecorder.getMaxAmplitude());
            } catch (Exception ex) {
            }
            if (mediaRecorder != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mediaRecorder != null) {
                            pollLevel();
                        }
                    }
                }, 30);
            }
        } else if (audioMonitor != null) {
            setCurrentAmplitude(audioMonitor.amplitude);
            if (audioMonitor != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (audioMonitor != null) {
                            pollLevel();
                        }
                    }
                }, 30);
            }
        }
    }

    public int getCurrentAmplitude() {
        return currentAmplitude;
    }

    public double getDecayDbPerSecond() {
        return decayDbPerSecond;
    }

    public int getMaxAmplitude() {
        return maxAmplitude;
    }

    public int getMinimumAmplitude() {
        return minimumAmplitude;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        labelPaint.setTextSize(getHeight() / 3f);
        // Example: bitmap 300 px, view 600 px, amplitude 16383 of 32767 gives source right 149 and
        // destination right 299, so the left half of the bitmap fills the left half of the view.
        // The math is in float, so a maxAmplitude of 0 does not throw.
        meterSrc.right = (int) ((float) meterBitmap.getWidth() * getCurrentAmplitude() / getMaxAmplitude());
        meterDst.right = (int) ((float) getWidth() * getCurrentAmplitude() / getMaxAmplitude());
        meterDst.bottom = getHeight() / 3;

        c.drawBitmap(meterBitmap, meterSrc, meterDst, barPaint);

        // The marker copies a one-pixel column of the bitmap at the peak's position and stretches
        // it to barWidth at the matching x.
        barSrc.left = (int) ((float) meterBitmap.getWidth() * displayAmplitude / getMaxAmplitude());
        barSrc.right = barSrc.left + 1;

        barDst.left = (int) ((float) getWidth() * displayAmplitude / getMaxAmplitude());
        barDst.right = barDst.left + barWidth;
        barDst.bottom = getHeight() / 3;

        c.drawBitmap(meterBitmap, barSrc, barDst, barPaint);

        drawLabel(c, 0f, "-∞");
        drawLabel(c, 1f / 6f, "20");
        drawLabel(c, 2f / 6f, "10");
        drawLabel(c, 3f / 6f, "7");
        drawLabel(c, 4f / 6f, "5");
        drawLabel(c, 5f / 6f, "3");
        drawLabel(c, 1f, "dB 0");

    }

    public void setAudioMonitor(AudioMonitor audioMonitor) {
        // Clearing the recorder first leaves only one source active.
        if (audioMonitor != null) {
            setMediaRecorder(null);
        }
        this.audioMonitor = audioMonitor;
        if (audioMonitor != null) {
            // Drops any pending poll so restarting never runs two loops at once.
            handler.removeCallbacksAndMessages(null);
            pollLevel();
        }
    }

    public void setCurrentAmplitude(int currentAmplitude) {
        if (currentAmplitude < minimumAmplitude) {
            return;
        }
        this.currentAmplitude = currentAmplitude;
        // Louder readings set the peak at once; otherwise it decays in dB, e.g. a peak of 1000 (30
        // dB) after 0.1 s at 15 dB/s loses 1.5 dB, giving 10^2.85 ≈ 707. A peak of 0 stays 0,
        // since log10(0) is negative infinity.
        if (currentAmplitude > displayAmplitude) {
            smoothedLevel = currentAmplitude;
        } else {
            double elapsedSeconds = (System.nanoTime() - lastUpdateTime) / 1000000000.0;
            smoothedLevel = Math.pow(10, (10 * Math.log10(smoothedLevel) - elapsedSeconds * decayDbPerSecond) / 10);
        }
        displayAmplitude = (int) smoothedLevel;

        // The clock resets only for accepted readings, so the next decay covers the whole time
        // since this one.
        lastUpdateTime = System.nanoTime();

        invalidate();
    }

    public void setDecayDbPerSecond(double value) {
        decayDbPerSecond = value;
    }

    public void setMaxAmplitude(int maxAmplitude) {
        // Redraws at once, while minimum and decay changes only take effect from the next reading.
        this.maxAmplitude = maxAmplitude;
        invalidate();
    }

    public void setMediaRecorder(MediaRecorder mediaRecorder) {
        if (mediaRecorder != null) {
            setAudioMonitor(null);
        }
        this.mediaRecorder = mediaRecorder;

        if (this.mediaRecorder != null) {
            // Cancels any pending poll, after the monitor was cleared, before starting a fresh
            // loop for the recorder.
            handler.removeCallbacksAndMessages(null);
            pollLevel();
        }
    }

    public void setMinimumAmplitude(int minimumAmplitude) {
        this.minimumAmplitude = minimumAmplitude;
    }

}
