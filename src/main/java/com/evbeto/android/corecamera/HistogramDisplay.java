/*
 * Computes a histogram of camera frames on a background thread and shows it as an overlay. Frame
 * bytes are placed in pendingData and a permit is released on dataAvailable. drawTask then copies
 * the frame under dataLock, and updateHistogram fills 64-bin arrays and their maxima.
 * drawHistogram paints them into renderBitmap, and a copy is published to displayBitmap under
 * displayLock. onDraw only blits that copy. histogramType 0 selects three RGB bands and any other
 * value selects one luma curve; histogramStyle 1 adds a dark backdrop and grid.
 */
package com.evbeto.android.corecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.utils.ImageProcessing;

import app.format.FormatUtils;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * This class shows a histogram
 */
public class HistogramDisplay extends View {

    public Paint gridPaint;
    public Paint redFillPaint;
    public Paint redLinePaint;
    public Paint greenFillPaint;
    public Paint greenLinePaint;
    public Paint blueFillPaint;
    public Paint blueLinePaint;
    public Paint lumaFillPaint;
    public Paint lumaLinePaint;
    public Paint bitmapPaint;
    public Paint backgroundPaint;
    public Thread drawThread;
    public Path histogramPath;
    public boolean running;
    /**
     * Latest frame, read only inside dataLock; its length decides when frameCopy and argbBuffer
     * are reallocated.
     */
    public byte[] pendingData;
    public byte[] frameCopy;
    public int[] argbBuffer;
    public int histogramType;
    public int histogramStyle;
    public int imageWidth;
    public int imageHeight;
    /**
     * 256-entry scratch counts, one per byte value, shared by both histogram paths and cleared at
     * the start of each use before being folded into 64 bins.
     */
    public int[] bins;
    /**
     * Per-channel peak counts used as the full-height scale when drawing.
     */
    public double maxRed;
    public double maxGreen;
    public double maxBlue;
    public double maxLuma;
    public int[] redHistogram;
    public int[] greenHistogram;
    public int[] blueHistogram;
    public int[] lumaHistogram;
    public Bitmap renderBitmap;
    public Bitmap displayBitmap;
    /**
     * Starts with no permits, so drawTask blocks until a frame is signalled; each release lets one
     * pass run, even if several releases refer to the same pendingData.
     */
    public final Semaphore dataAvailable = new Semaphore(0, true);
    /**
     * Held while displayBitmap is replaced and while onDraw draws it, so a pass never swaps the
     * bitmap mid-draw.
     */
    public final Object displayLock = new Object();
    /**
     * Guards pendingData, frameCopy and argbBuffer while the frame is being copied.
     */
    public final Object dataLock = new Object();
    /**
     * Runs on drawThread. Each pass takes one frame, computes the histogram, draws it into an
     * off-screen bitmap, publishes a copy and asks for a redraw. The loop checks running only
     * between passes, so stopping it needs running set to false and the thread woken up.
     */
    public Runnable drawTask = new Runnable() {
        @Override
        public void run() {
            while (running) {
                try {
                    // Wait for a fresh frame
                    dataAvailable.acquire();

                    // Copy the frame
                    synchronized (dataLock) {
                        // Prepare reused buffers
                        if (frameCopy == null || frameCopy.length != pendingData.length) {
                            frameCopy = new byte[pendingData.length];
                            // A quarter of the size in each direction, so 1920x1080 gives 480 x
                            // 270 = 129600 entries; it is resized only together with frameCopy,
                            // when the frame length changes.
                            argbBuffer = new int[imageWidth * imageHeight / 4 / 4];
                        }

                        // Works on a private copy so the producer can overwrite pendingData while
                        // the histogram is computed outside the lock.
                        System.arraycopy(pendingData, 0, frameCopy, 0, pendingData.length);
                    }
                    updateHistogram();

                    // Draw the histogram
                    int w = getWidth();
                    int h = getHeight();

                    // Do not render on empty canvas
                    if (w <= 0 || h <= 0) {
                        // The histogram was already computed for this frame; only rendering and
                        // the redraw request are skipped.
                        continue;
                    }

                    // Prepare bitmap
                    if (renderBitmap == null || renderBitmap.getWidth() != w || renderBitmap.getHeight() != h)
                        renderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(renderBitmap);

                    // Render to bitmap
                    drawHistogram(canvas);

                    // Set buffered bitmap
                    synchronized (displayLock) {
                        // Publishes a copy so onDraw never reads renderBitmap while the next pass
                        // paints into it.
                        displayBitmap = renderBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }

                    // Request a redraw
                    if (FormatUtils.isSlowDevice()) {
                        // Slow devices get their redraw 1000 ms later instead of at once.
                        postInvalidateDelayed(1000);
                    } else {
                        postInvalidate();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is printed and the loop goes on, so the thread ends only when
                    // running is false at the loop check.
                    e.printStackTrace();
                } catch (AssertionError e) {
                    e.printStackTrace();
                }

            }
        }
    };

    public HistogramDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);

        gridPaint = new Paint();
        gridPaint.setStyle(Style.STROKE);
        // Fill paints are drawn at alpha 187 of 255 so the view behind stays partly visible.
        gridPaint.setColor(getResources().getColor(R.color.preference_accent));
        gridPaint.setTextSize(25);
        gridPaint.setAlpha(127);

        redFillPaint = new Paint();
        redFillPaint.setStyle(Style.FILL);
        redFillPaint.setColor(Color.RED);
        redFillPaint.setAlpha(187);
        redFillPaint.setTextSize(25);

        redLinePaint = new Paint();
        redLinePaint.setStyle(Style.STROKE);
        redLinePaint.setColor(Color.RED);
        redLinePaint.setStrokeWidth(2);

        greenFillPaint = new Paint();
        greenFillPaint.setStyle(Style.FILL);
        greenFillPaint.setColor(Color.GREEN);
        greenFillPaint.setAlpha(187);
        greenFillPaint.setTextSize(25);

        greenLinePaint = new Paint();
        greenLinePaint.setStyle(Style.STROKE);
        greenLinePaint.setColor(Color.GREEN);
        greenLinePaint.setStrokeWidth(2);

        blueFillPaint = new Paint();
        blueFillPaint.setStyle(Style.FILL);
        blueFillPaint.setColor(Color.BLUE);
        blueFillPaint.setAlpha(187);
        blueFillPaint.setTextSize(25);

        blueLinePaint = new Paint();
        blueLinePaint.setStyle(Style.STROKE);
        blueLinePaint.setColor(Color.BLUE);
        blueLinePaint.setStrokeWidth(2);

        lumaFillPaint = new Paint();
        lumaFillPaint.setStyle(Style.FILL);
        lumaFillPaint.setColor(getResources().getColor(R.color.preference_accent));
        lumaFillPaint.setAlpha(187);
        lumaFillPaint.setTextSize(25);

        lumaLinePaint = new Paint();
        lumaLinePaint.setStyle(Style.STROKE);
        lumaLinePaint.setColor(getResources().getColor(R.color.preference_accent));
        lumaLinePaint.setStrokeWidth(2);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(187);

        histogramPath = new Path();

        bitmapPaint = new Paint();
        // SRC mode replaces the view's pixels with the bitmap's, including its transparent areas.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        frameCopy = null;
        argbBuffer = null;

        bins = new int[256];
        // 64 display bins, each summing 4 adjacent byte values.
        redHistogram = new int[64];
        greenHistogram = new int[64];
        blueHistogram = new int[64];
        lumaHistogram = new int[64];

        this.running = false;

        setHistogramType(0);
        setHistogramStyle(0);
    }

    public void updateHistogram() {
        if (getHistogramType() == 0) {
            // Converts the YUV frame into argbBuffer at a quarter of the size in each direction.
            // The width and height passed below are the scaled ones.
            ImageProcessing.YUVtoARGBQuarter(frameCopy, imageWidth, imageHeight, argbBuffer);

            // Red
            computeChannelHistogram(argbBuffer, redHistogram, imageWidth / 4, imageHeight / 4, 0);

            // Green
            computeChannelHistogram(argbBuffer, greenHistogram, imageWidth / 4, imageHeight / 4, 1);

            // Blue
            computeChannelHistogram(argbBuffer, blueHistogram, imageWidth / 4, imageHeight / 4, 2);


            // These maxima include bin 0, although drawHistogram starts drawing at bin 1.
            maxRed = 0;
            maxGreen = 0;
            maxBlue = 0;
            for (int i = 0; i < 64; i++) {
                maxRed = Math.max(maxRed, redHistogram[i]);
                maxGreen = Math.max(maxGreen, greenHistogram[i]);
                maxBlue = Math.max(maxBlue, blueHistogram[i]);
            }
        } else {
            // only compute luma histogram
            final byte[] frame = frameCopy;
            final int[] lumaBins = lumaHistogram;
            // Samples every 4th column of every 4th row, so 1920x1080 counts 480 x 270 bytes.
            final int step = 4;
            final int width = imageWidth;
            final int height = imageHeight;

            Arrays.fill(bins, 0);
            for (int idy = 0; idy < height; idy += step) {
                int rowStart = idy * width;
                for (int idx = 0; idx < width; idx += step) {
                    // Reads within the first width*height bytes of the frame, one unsigned byte
                    // per pixel.
                    int val = 0xff & frame[rowStart + idx];
                    bins[val]++;
                }
            }

            // i runs 0, 4, ..., 252 and j runs 0 to 63, so bin j holds the counts of values 4j to
            // 4j+3.
            for (int i = 0, j = 0; i < 255; i += 4, j++) {
                lumaBins[j] = bins[i] + bins[i + 1] + bins[i + 2] + bins[i + 3];
            }

            // Starting at 1 keeps the divisor nonzero on an empty frame, and leaving out bin 0
            // matches the drawing, which also skips bin 0.
            maxLuma = 1;
            for (int i = 1; i < 64; i++) {
                maxLuma = Math.max(maxLuma, lumaHistogram[i]);
            }
        }
    }

    /**
     * width and height are those of the scaled argbBuffer. Stepping idx by 4 counts every 4th
     * pixel in buffer order. Channel 0 reads bits 16 to 23, channel 1 reads bits 8 to 15, and any
     * other channel reads bits 0 to 7.
     */
    public final void computeChannelHistogram(int[] argbBuffer, int[] channelHistogram, int width, int height, int channel) {
        // Pixel count of the scaled buffer; stepping by 4 below reads a quarter of them, e.g.
        // 129600 / 4 = 32400 samples.
        int imgLen = width * height;

        Arrays.fill(bins, 0);
        if (channel == 0) {
            for (int idx = 0; idx < imgLen; idx += 4) {
                int val = (argbBuffer[idx] >> 16) & 0xff;
                bins[val]++;
            }
        } else if (channel == 1) {
            for (int idx = 0; idx < imgLen; idx += 4) {
                int val = (argbBuffer[idx] >> 8) & 0xff;
                bins[val]++;
            }
        } else {
            for (int idx = 0; idx < imgLen; idx += 4) {
                int val = argbBuffer[idx] & 0xff;
                bins[val]++;
            }
        }

        // Same folding as the luma path: bin j covers values 4j to 4j+3.
        for (int i = 0, j = 0; i < 256; i += 4, j++) {
            channelHistogram[j] = bins[i] + bins[i + 1] + bins[i + 2] + bins[i + 3];
        }
    }

    public void drawHistogram(Canvas canvas) {
        // Clears the reused bitmap to transparent so nothing from the previous pass stays.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

        int w = this.getWidth();
        int h = this.getHeight();
        // Horizontal distance between points, so the 64 bins span the full width.
        float binstep = w / 64f;

        // Draw grid
        if (getHistogramStyle() == 1) {
            canvas.drawRect(0, 0, w, h, backgroundPaint);
            // Four vertical lines split the width into fifths.
            canvas.drawLine(w / 5f, 0, w / 5f, h, gridPaint);
            canvas.drawLine(w * 2 / 5f, 0, w * 2 / 5f, h, gridPaint);
            canvas.drawLine(w * 3 / 5f, 0, w * 3 / 5f, h, gridPaint);
            canvas.drawLine(w * 4 / 5f, 0, w * 4 / 5f, h, gridPaint);
        }

        if (getHistogramType() == 0) {

            //:|: Render RGB histograms

            // Red
            histogramPath.reset();
            int fullHeight = h;
            // Each RGB band gets a third of the height with integer division, e.g. 100 gives 33;
            // blue is drawn from the full height, so it fills 67 to 100.
            h = h / 3;
            float x = 0;
            for (int i = 1; i < 64; i++) {
                // A bin equal to maxRed reaches the top of the band, and min clamps larger values
                // to the band height.
                float y = h - Math.min(h, redHistogram[i] / (float) maxRed * h);

                // Bin 1 starts the outline at x = 0, so bin i sits at (i - 1) * binstep and bin 63
                // ends at 62 * binstep before the line to the right edge.
                if (i == 1) {
                    histogramPath.moveTo(0, y);
                } else {
                    histogramPath.lineTo(x, y);
                }
                x += binstep;
            }

            // Runs down to the band's baseline and back to the left edge, closing a polygon for
            // the fill.
            histogramPath.lineTo(w, h);
            histogramPath.lineTo(0, h);
            histogramPath.close();
            canvas.drawPath(histogramPath, redFillPaint);
            canvas.drawPath(histogramPath, redLinePaint);

            // Green
            histogramPath.reset();
            x = 0;
            for (int i = 1; i < 64; i++) {
                float y = 2 * h - Math.min(h, greenHistogram[i] / (float) maxGreen * h);
                if (i == 1) {
                    histogramPath.moveTo(0, y);
                } else {
                    histogramPath.lineTo(x, y);
                }
                x += binstep;
            }

            histogramPath.lineTo(w, 2 * h);
            histogramPath.lineTo(0, 2 * h);
            histogramPath.close();
            canvas.drawPath(histogramPath, greenFillPaint);
            canvas.drawPath(histogramPath, greenLinePaint);

            // Blue
            histogramPath.reset();
            x = 0;
            for (int i = 1; i < 64; i++) {
                // Measured up from the full height so the blue band ends at the view's bottom
                // edge.
                float y = fullHeight - Math.min(h, blueHistogram[i] / (float) maxBlue * h);
                if (i == 1) {
                    histogramPath.moveTo(0, y);
                } else {
                    histogramPath.lineTo(x, y);
                }
                x += binstep;
            }

            histogramPath.lineTo(w, fullHeight);
            histogramPath.lineTo(0, fullHeight);
            histogramPath.close();
            canvas.drawPath(histogramPath, blueFillPaint);
            canvas.drawPath(histogramPath, blueLinePaint);

            // Separator lines between the red, green and blue bands.
            canvas.drawLine(0, h, w, h, gridPaint);
            canvas.drawLine(0, 2 * h, w, 2 * h, gridPaint);

        } else {

            // :|: Render luma

            histogramPath.reset();
            float x = 0;
            for (int i = 1; i < 64; i++) {
                // Luma uses the whole view height as a single band.
                float y = h - Math.min(h, lumaHistogram[i] / (float) maxLuma * h);
                if (i == 1) {
                    histogramPath.moveTo(0, y);
                } else {
                    histogramPath.lineTo(x, y);
                }
                x += binstep;
            }

            histogramPath.lineTo(w, h);
            histogramPath.lineTo(0, h);
            histogramPath.close();
            canvas.drawPath(histogramPath, lumaFillPaint);
            canvas.drawPath(histogramPath, lumaLinePaint);
        }

    }

    public int getHistogramStyle() {
        return histogramStyle;
    }

    public int getHistogramType() {
        return histogramType;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until running is true and a first bitmap has been published.
        if (running) {
            if (displayBitmap != null) {
                synchronized (displayLock) {
                    canvas.drawBitmap(displayBitmap, 0, 0, bitmapPaint);
                }
            }
        }

        super.onDraw(canvas);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            // An exact size from the parent is used as given.
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            width = Math.min(0, maxWidth);
        } else {
            width = 0;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            height = Math.min(0, maxHeight);
        } else {
            height = 0;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Style and type are read on the next drawTask pass; neither setter requests a redraw.
     */
    public void setHistogramStyle(int histogramStyle) {
        this.histogramStyle = histogramStyle;
    }

    public void setHistogramType(int histogramType) {
        this.histogramType = histogramType;
    }

    /**
     * Width and height must describe the frames put in pendingData, since both index frameCopy and
     * size argbBuffer.
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }
}
