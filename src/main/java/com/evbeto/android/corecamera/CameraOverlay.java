/*
 * Draws guide graphics over the camera preview in a plain View, all in onDraw and in a fixed
 * order: shading for the chosen crop guide, a grid or composition guide fitted into the visible
 * rectangle the crop step returns, face outlines, the shutter closing effect, and last the
 * vertical slider. Settings live in public fields changed through setters. The crop, grid, grid
 * colour, face and shutter setters call invalidate, while the rotation, grid thickness and slider
 * setters only store values that show at the next redraw. onDraw draws the slider bitmaps, so
 * setVerticalSliderImageTop and setVerticalSliderImageBottom must be called before the slider is
 * made visible.
 */
package com.evbeto.android.corecamera;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evbeto.android.cinema.pro.R;

import java.util.List;


/**
 * View based camera overlay-graphics Use overlays for complex drawings the
 * camera surface cannot handle by itself.
 */
public class CameraOverlay extends View {
    // UI elements
    public Paint gridPaint, shadePaint, faceRectPaint, faceOutlinePaint, shutterPaint, sliderPaint, sliderCirclePaint, sliderKnobPaint;
    /**
     * Grid code read by onDraw: 1 thirds, 2 quarters, 3 centre cross, 4 and 5 a diagonal with two
     * perpendiculars, 6 to 9 golden spirals from corners 0 to 3; 0 and any other value draw no
     * grid.
     */
    public int grid;
    // Cropping guides
    public int cropGuides;
    public Path shutterPath;
    /**
     * Degrees the slider is rotated by, around the point at verticalSliderPositionX and mid
     * height; nothing else drawn is rotated.
     */
    public int overlayRotation;
    // UI
    public float strokeWidth;
    public int accentColor;
    public int backgroundColor;
    // Shutter div
    public float shutterProgress = 0;
    // Tracking faces
    public List<FaceDetectionController.DetectedFace> detectedFaces = null;
    // Vertical slider
    public boolean verticalSliderVisible = false;
    public int verticalSliderPositionX;
    public int verticalSliderPositionY;
    /**
     * Fraction of verticalSliderLength that the line extends above the knob, with the rest below;
     * 0 puts the whole line below the knob.
     */
    public float verticalSliderPosition;
    /**
     * Line length in pixels; onDraw extends each end by a further 0.8 of the knob radius.
     */
    public int verticalSliderLength;
    /**
     * Squares the top and bottom icons are drawn into, rewritten on each slider draw in
     * coordinates before rotation.
     */
    public Rect verticalSliderTopRect;
    public Rect verticalSliderBottomRect;
    public Bitmap verticalSliderImageTop;
    public Bitmap verticalSliderImageBottom;
    public Rect verticalSliderImageTopBounds;
    public Rect verticalSliderImageBottomBounds;
    /**
     * Pixel side of each icon square and diameter of its backing circle; the knob radius is 0.8 of
     * half this.
     */
    public int sliderSize;
    /**
     * Pixel distance the line and knob sit left of verticalSliderPositionX before rotation, so a
     * rotation swings them around that point.
     */
    public int sliderOffset;

    /**
     * Initialize the overlay object.
     *
     * This overlay uses views to draw overlay data that the camera can't achieve
     * on its own.
     *
     * @param context the context
     * @param attrs   the View attributes
     */
    public CameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        // Prepare grid paint
        gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        // Prepare shade paint
        shadePaint = new Paint();
        shadePaint.setColor(Color.BLACK);
        // Half-transparent black lets the preview show through; where shade rectangles overlap the
        // layers compound and look darker.
        shadePaint.setAlpha(127);
        shadePaint.setStyle(Paint.Style.FILL);
        // Stroke width for focus rectangles
        strokeWidth = Util.getPixelsFromDp(4.0f, res);
        // Prepare face rectangles paint
        faceRectPaint = new Paint();
        faceRectPaint.setColor(Color.GREEN);
        faceRectPaint.setStyle(Paint.Style.STROKE);
        faceRectPaint.setStrokeWidth(strokeWidth);
        // Preapre face rectangle outline paint
        faceOutlinePaint = new Paint();
        faceOutlinePaint.setColor(Color.BLACK);
        faceOutlinePaint.setStyle(Paint.Style.STROKE);
        // Width 0 gives a one-pixel hairline whatever the scale.
        faceOutlinePaint.setStrokeWidth(0);
        // Prepare a Path to make the shutter visual effect
        shutterPath = new Path();
        // Paint to fill the previous Path in black
        shutterPaint = new Paint();
        shutterPaint.setStyle(Paint.Style.FILL);
        shutterPaint.setColor(Color.BLACK);
        // Prepare the shutter animator
        ObjectAnimator.ofFloat(this, "shutterProgress", 0.0f, 1.0f).setDuration(200L);
        // Get colours
        accentColor = getResources().getColor(R.color.preference_accent);
        backgroundColor = getResources().getColor(R.color.notification_area_background);
        // Paint for slider
        sliderPaint = new Paint();
        sliderPaint.setColor(accentColor);
        sliderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The same paint draws the line in two colours and the icon bitmaps, so onDraw resets its
        // colour each time.
        sliderPaint.setStrokeWidth(Util.getPixelsFromDp(3.0f, res));
        // Paint for slider circle
        sliderCirclePaint = new Paint();
        sliderCirclePaint = new Paint();
        sliderCirclePaint.setColor(backgroundColor);
        sliderCirclePaint.setStyle(Paint.Style.FILL);
        sliderCirclePaint.setAntiAlias(true);
        // Rectangles
        verticalSliderBottomRect = new Rect();
        verticalSliderTopRect = new Rect();
        // Slider sizes
        sliderSize = Util.getPixelsFromDp(24, res);
        sliderOffset = Util.getPixelsFromDp(64, res);
        // Elements to draw the knob
        sliderKnobPaint = new Paint();
        sliderKnobPaint.setColor(getResources().getColor(R.color.preference_accent));
        sliderKnobPaint.setStyle(Paint.Style.FILL);
        sliderKnobPaint.setAntiAlias(true);
        // Shadow layers on shapes other than text need software rendering on older Android
        // versions, hence the software layer type for the whole view.
        sliderKnobPaint.setShadowLayer(Util.getPixelsFromDp(1.5f, res), 0, Util.getPixelsFromDp(1.0f, res), Color.BLACK);
        setLayerType(View.LAYER_TYPE_SOFTWARE, sliderKnobPaint);
        // Finalise
        setGrid(0);
        setCropGuides(0);
    }

    /**
     * Draw a 16:9 mask on the canvas
     *
     * @param canvas The canvas to draw on
     * @param type   3 for a top-aligned area, 4 for a bottom-aligned area, anything else for a centered area
     * @return The visible area rectangle
     */
    public final RectF drawCropMask(Canvas canvas, int type) {
        float width = getWidth(), height = getHeight();
        float bandHeight;
        float topY, bottomY;
        // A 16:9 frame filling the view width, e.g. 1080 wide gives a band 607.5 high.
        bandHeight = width * 9f / 16f;
        // Draw info
        switch (type) {
            case 3:
                topY = 0;
                bottomY = bandHeight;
                break;
            case 4:
                topY = height - bandHeight;
                bottomY = height;
                break;
            default:
                topY = (height - bandHeight) / 2f;
                bottomY = (height + bandHeight) / 2f;
                break;
        }
        // Shade areas outside the aspect ratio
        if (topY > 0) canvas.drawRect(0, 0, width, topY, shadePaint);
        if (bottomY < height) canvas.drawRect(0, bottomY, width, height, shadePaint);
        // Set inner rectangle
        return new RectF(0, topY, width, bottomY);
    }

    /**
     * Draws a centered mask for an exact 2.35 ratio
     *
     * @param canvas The canvas to draw on
     * @return The visible area rectangle
     */
    public final RectF drawWideCropMask(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        float bandHeight;
        float topY, bottomY;
        // A 2.35:1 frame filling the width: 1920 wide gives about 817, centred in 1080 from about
        // 131.5 to 948.5; both strips are drawn without guards.
        bandHeight = width / 2.35f;
        // Draw info
        topY = (height - bandHeight) / 2f;
        bottomY = (height + bandHeight) / 2f;
        // Shade areas outside the aspect ratio
        canvas.drawRect(0, 0, width, topY, shadePaint);
        canvas.drawRect(0, bottomY, width, height, shadePaint);
        // Set inner rectangle
        return new RectF(0, topY, width, bottomY);
    }

    /**
     * Draws golden spiral guides starting from the given corner (0 to 3).
     */
    public final void drawCornerGuides(Canvas canvas, RectF dims, int corner) {
        // Corners outside 0 to 3 draw nothing.
        if ((corner < 0) || (corner > 3)) return;
        RectF arcRect, remainingRect;
        // A copy, so the caller's rectangle, which onDraw also uses for the grid, is not changed
        // as the loop shrinks it.
        RectF nextR = new RectF(dims);
        arcRect = new RectF();
        remainingRect = new RectF();
        // Path for all guides
        Path path = new Path();
        // Calculate starting point
        int cornerSide = 0, pathStartAngle = 0;
        // The corner picks the side the first golden section is cut from and the start angle of
        // its arc; Android measures arc angles clockwise from the positive x axis.
        switch (corner) {
            case 0:
                cornerSide = 0;
                pathStartAngle = 0;
                break;
            case 1:
                cornerSide = 0;
                pathStartAngle = -90;
                break;
            case 2:
                cornerSide = 2;
                pathStartAngle = 90;
                break;
            case 3:
                cornerSide = 2;
                pathStartAngle = 180;
                break;
        }
        // Twelve arcs are drawn: the counter drops before each pass and the loop stops after the
        // pass that brings it to 0.
        int numberOfSegments = 12;
        do {
            numberOfSegments--;
            // This will be the curved rectangle
            switch (cornerSide) {
                case 0:
                    arcRect.set(nextR.right - 0.61803f * nextR.width(), nextR.top, nextR.right, nextR.bottom);
                    remainingRect.set(nextR.left, nextR.top, nextR.right - 0.61803f * nextR.width(), nextR.bottom);
                    break;
                case 1:
                    arcRect.set(nextR.left, nextR.bottom - 0.61803f * nextR.height(), nextR.right, nextR.bottom);
                    remainingRect.set(nextR.left, nextR.top, nextR.right, nextR.bottom - 0.61803f * nextR.height());
                    break;
                case 2:
                    arcRect.set(nextR.left, nextR.top, nextR.right - 0.38197f * nextR.width(), nextR.bottom);
                    remainingRect.set(nextR.right - 0.38197f * nextR.width(), nextR.top, nextR.right, nextR.bottom);
                    break;
                case 3:
                    arcRect.set(nextR.left, nextR.top, nextR.right, nextR.bottom - 0.38197f * nextR.height());
                    remainingRect.set(nextR.left, nextR.bottom - 0.38197f * nextR.height(), nextR.right, nextR.bottom);
                    break;
            }
            // Rotate
            switch (pathStartAngle) {
                case -90:
                    arcRect.left -= arcRect.width();
                    arcRect.bottom += arcRect.height();
                    break;
                case 0:
                    arcRect.top -= arcRect.height();
                    arcRect.left -= arcRect.width();
                    break;
                case 90:
                    arcRect.right += arcRect.width();
                    arcRect.top -= arcRect.height();
                    break;
                case 180:
                    arcRect.right += arcRect.width();
                    arcRect.bottom += arcRect.height();
                    break;
            }
            path.addArc(arcRect, pathStartAngle, 90);
            // corner rotattions
            if ((corner == 0) || (corner == 3)) {
                pathStartAngle += 90;
                if (pathStartAngle > 180) pathStartAngle -= 360;
                cornerSide++;
                if (cornerSide > 3) cornerSide = 0;
            } else {
                pathStartAngle -= 90;
                if (pathStartAngle <= -180) pathStartAngle += 360;
                cornerSide--;
                if (cornerSide < 0) cornerSide = 3;
            }
            nextR.set(remainingRect);
        } while (numberOfSegments > 0);
        // Finally draw path
        gridPaint.setAntiAlias(true);
        canvas.drawPath(path, gridPaint);
        gridPaint.setAntiAlias(false);
    }

    public int getCropGuides() {
        return cropGuides;
    }

    public int getGrid() {
        return grid;
    }

    public int getOverlayRotation() {
        return overlayRotation;
    }

    public int getVerticalSliderLength() {
        return verticalSliderLength;
    }

    public float getVerticalSliderPosition() {
        return verticalSliderPosition;
    }

    public int getVerticalSliderPositionX() {
        return verticalSliderPositionX;
    }

    public int getVerticalSliderPositionY() {
        return verticalSliderPositionY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        RectF dims = null;
        // Default drawing area
        if (getCropGuides() != 0) {
            // Crop codes: 2 to 4 a 16:9 band centred, at the top or at the bottom; 5 a 2.35 band;
            // 6 and 7 shade for both bands, returning the 2.35 or the 16:9 one; 8 a 3:2 frame; 9
            // to 11 and 12 to 14 5% and 10% inset frames over the whole view or the 2.35 band; 1
            // and unknown codes a centred square.
            switch (getCropGuides()) {
                case 2:
                case 3:
                case 4:
                    dims = drawCropMask(canvas, getCropGuides());
                    break;
                case 5:
                    dims = drawWideCropMask(canvas);
                    break;
                case 6:
                    // Both masks use the same translucent paint, so strips outside both bands are
                    // shaded twice and look darker.
                    drawCropMask(canvas, 2);
                    dims = drawWideCropMask(canvas);
                    break;
                case 7:
                    drawWideCropMask(canvas);
                    dims = drawCropMask(canvas, 2);
                    break;
                case 8:
                    float width = getWidth();
                    float height = getHeight();
                    // Wider than 3:2 trims the sides, otherwise the top and bottom; a 1920 by 1080
                    // view keeps 1620 wide, from x 150 to 1770.
                    if (width / height > 3f / 2f) {
                        float croppedWidth = height * 3f / 2f;
                        float left = (width - croppedWidth) / 2f;
                        float right = (width + croppedWidth) / 2f;
                        canvas.drawRect(0, 0, left, height, shadePaint);
                        canvas.drawRect(right, 0, width, height, shadePaint);
                        dims = new RectF(left, 0, right, height);
                    } else {
                        float croppedHeight = width / 1.5f;
                        float top = (height - croppedHeight) / 2f;
                        float bottom = (height + croppedHeight) / 2f;
                        canvas.drawRect(0, 0, width, top, shadePaint);
                        canvas.drawRect(0, bottom, width, height, shadePaint);
                        dims = new RectF(0, top, width, bottom);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                    int cropGuide = getCropGuides();
                    width = getWidth();
                    height = getHeight();
                    float outerInsetX = width * 0.05f;
                    float outerInsetY = height * 0.05f;
                    float innerInsetX = width * 0.10f;
                    float innerInsetY = height * 0.10f;
                    // Draw
                    canvas.drawRect(0, 0, outerInsetX, height, shadePaint);
                    canvas.drawRect(outerInsetX, 0, width, outerInsetY, shadePaint);
                    canvas.drawRect(width - outerInsetX, outerInsetY, width, height, shadePaint);
                    canvas.drawRect(outerInsetX, height - outerInsetY, width - outerInsetX, height, shadePaint);
                    canvas.drawRect(0, 0, innerInsetX, height, shadePaint);
                    canvas.drawRect(innerInsetX, 0, width, innerInsetY, shadePaint);
                    canvas.drawRect(width - innerInsetX, innerInsetY, width, height, shadePaint);
                    canvas.drawRect(innerInsetX, height - innerInsetY, width - innerInsetX, height, shadePaint);
                    // 11 returns the area inside the 10% border, 10 inside the 5% border, 9 the
                    // whole view.
                    if (cropGuide == 11) {
                        dims = new RectF(innerInsetX, innerInsetY, width - innerInsetX, height - innerInsetY);
                    } else if (cropGuide == 10) {
                        dims = new RectF(outerInsetX, outerInsetY, width - outerInsetX, height - outerInsetY);
                    } else {
                        dims = new RectF(0, 0, width, height);
                    }
                    break;
                case 12:
                case 13:
                case 14:
                    cropGuide = getCropGuides();
                    width = getWidth();
                    height = getHeight();
                    // Height of the 2.35 area
                    float aspectHeight = width / 2.35f;
                    // A 1920 by 1080 view gives a band about 817 high from about 131.5 to 948.5,
                    // so the 5% edge lands about 172.3 from the top.
                    float aspectTop = (height - aspectHeight) / 2f;
                    float aspectBottom = (height + aspectHeight) / 2f;
                    outerInsetX = width * 0.05f;
                    // Vertical insets are taken from the height of the 2.35 band and measured from
                    // its top. Because height minus aspectTop equals aspectBottom, the edges at
                    // height minus outerInsetY land the same distance inside the band's bottom.
                    outerInsetY = aspectHeight * 0.05f + aspectTop;
                    innerInsetX = width * 0.10f;
                    innerInsetY = aspectHeight * 0.10f + aspectTop;
                    // Draw
                    canvas.drawRect(0, 0, outerInsetX, height, shadePaint);
                    canvas.drawRect(outerInsetX, 0, width, outerInsetY, shadePaint);
                    canvas.drawRect(width - outerInsetX, outerInsetY, width, height, shadePaint);
                    canvas.drawRect(outerInsetX, height - outerInsetY, width - outerInsetX, height, shadePaint);
                    canvas.drawRect(0, 0, innerInsetX, height, shadePaint);
                    canvas.drawRect(innerInsetX, 0, width, innerInsetY, shadePaint);
                    canvas.drawRect(width - innerInsetX, innerInsetY, width, height, shadePaint);
                    canvas.drawRect(innerInsetX, height - innerInsetY, width - innerInsetX, height, shadePaint);
                    // The strips outside the band are laid over the inset borders, darkening them
                    // further.
                    canvas.drawRect(0, 0, width, aspectTop, shadePaint);
                    canvas.drawRect(0, aspectBottom, width, height, shadePaint);
                    // 14 and 13 return the areas inside the band's 10% and 5% borders, 12 the band
                    // itself.
                    if (cropGuide == 14) {
                        dims = new RectF(innerInsetX, innerInsetY, width - innerInsetX, height - innerInsetY);
                    } else if (cropGuide == 13) {
                        dims = new RectF(outerInsetX, outerInsetY, width - outerInsetX, height - outerInsetY);
                    } else {
                        dims = new RectF(0, aspectTop, width, aspectBottom);
                    }
                    break;
                default:
                    // Get drawing area dimensions
                    width = getWidth();
                    height = getHeight();
                    // A square as high as the view, centred: 1920 by 1080 gives x 420 to 1500.
                    float center = width / 2;
                    float offset = height / 2;
                    float left = center - offset;
                    float right = center + offset;
                    canvas.drawRect(0, 0, left, height, shadePaint);
                    canvas.drawRect(right, 0, width, height, shadePaint);
                    dims = new RectF(left, 0, right, height);
                    break;
            }
        } else dims = new RectF(0, 0, getWidth(), getHeight());
        // Draw the ui grid
        if (getGrid() != 0) {
            // Get drawing area dimensions from
            // the rectangle provided.
            float width = dims.width();
            float height = dims.height();
            float x, y;
            // Every crop branch assigns dims, so the grid is fitted to the visible area rather
            // than the whole view.
            switch (getGrid()) {
                case 1:
                    x = dims.left + width * 1f / 3f;
                    float X = dims.left + width * 2f / 3f;
                    y = dims.top + height * 1f / 3f;
                    float Y = dims.top + height * 2f / 3f;
                    // Horizontal lines
                    canvas.drawLine(dims.left, y, dims.right, y, gridPaint);
                    canvas.drawLine(dims.left, Y, dims.right, Y, gridPaint);
                    // Vertical lines
                    canvas.drawLine(x, dims.top, x, dims.bottom, gridPaint);
                    canvas.drawLine(X, dims.top, X, dims.bottom, gridPaint);
                    break;
                case 2:
                    x = dims.left + width * 1f / 4f;
                    float X1 = dims.left + width * 2f / 4f;
                    float X2 = dims.left + width * 3f / 4f;
                    y = dims.top + height * 1f / 4f;
                    float Y1 = dims.top + height * 2f / 4f;
                    float Y2 = dims.top + height * 3f / 4f;
                    // Horizontal lines
                    canvas.drawLine(dims.left, y, dims.right, y, gridPaint);
                    canvas.drawLine(dims.left, Y1, dims.right, Y1, gridPaint);
                    canvas.drawLine(dims.left, Y2, dims.right, Y2, gridPaint);
                    // Vertical lines
                    canvas.drawLine(x, dims.top, x, dims.bottom, gridPaint);
                    canvas.drawLine(X1, dims.top, X1, dims.bottom, gridPaint);
                    canvas.drawLine(X2, dims.top, X2, dims.bottom, gridPaint);
                    break;
                case 3:
                    float centerX = (dims.left + dims.right) / 2;
                    float centerY = (dims.top + dims.bottom) / 2;
                    canvas.drawLine(dims.left, centerY, dims.right, centerY, gridPaint);
                    canvas.drawLine(centerX, dims.top, centerX, dims.bottom, gridPaint);
                    break;
                case 4:
                    // alpha is the diagonal's angle; bx and by work out to w²h/(w²+h²) and
                    // wh²/(w²+h²), the vertical and horizontal distances from a corner to the foot
                    // of its perpendicular on the diagonal; for a 400 by 300 area bx is 192 and by
                    // 144, so the first short line runs from the bottom-left corner to 144 right
                    // and 192 up.
                    double alpha = Math.atan(dims.height() / dims.width());
                    double beta = Math.PI / 2 - alpha;
                    double bx = dims.width() / (1 / Math.tan(alpha) + 1 / Math.tan(beta));
                    double by = bx / Math.tan(beta);
                    gridPaint.setAntiAlias(true);
                    canvas.drawLine(dims.left, dims.top, dims.right, dims.bottom, gridPaint);
                    canvas.drawLine(dims.left, dims.bottom, dims.left + (float) by, dims.bottom - (float) bx, gridPaint);
                    canvas.drawLine(dims.right, dims.top, dims.right - (float) by, dims.top + (float) bx, gridPaint);
                    gridPaint.setAntiAlias(false);
                    break;
                case 5:
                    // Mirror of the previous case: the other diagonal, with perpendiculars from
                    // the top-left and bottom-right corners.
                    alpha = Math.atan(dims.height() / dims.width());
                    beta = Math.PI / 2 - alpha;
                    bx = dims.width() / (1 / Math.tan(alpha) + 1 / Math.tan(beta));
                    by = bx / Math.tan(beta);
                    gridPaint.setAntiAlias(true);
                    canvas.drawLine(dims.left, dims.bottom, dims.right, dims.top, gridPaint);
                    canvas.drawLine(dims.left, dims.top, dims.left + (float) by, dims.top + (float) bx, gridPaint);
                    canvas.drawLine(dims.right, dims.bottom, dims.right - (float) by, dims.bottom - (float) bx, gridPaint);
                    gridPaint.setAntiAlias(false);
                    break;
                case 6:
                    // Grid codes 6 to 9 map to spiral corners 0 to 3.
                    drawCornerGuides(canvas, dims, 0);
                    break;
                case 7:
                    drawCornerGuides(canvas, dims, 1);
                    break;
                case 8:
                    drawCornerGuides(canvas, dims, 2);
                    break;
                case 9:
                    drawCornerGuides(canvas, dims, 3);
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
        // Detected faces
        if (detectedFaces != null) {
            for (FaceDetectionController.DetectedFace face : detectedFaces) {
                int width = getWidth();
                int height = getHeight();
                // Get rectangle
                Rect rect = new Rect(face.bounds);
                rect.offset(1000, 1000);
                rect.left = (int) ((rect.left / 2000f) * width);
                rect.top = (int) ((rect.top / 2000f) * height);
                rect.right = (int) ((rect.right / 2000f) * width);
                rect.bottom = (int) ((rect.bottom / 2000f) * height);
                // Get inner and outter rectangle
                Rect rectIn = new Rect(rect);
                // The green stroke is centred on the rectangle edge, so hairlines half a stroke
                // inside and outside frame it in black.
                rectIn.inset((int) (strokeWidth / 2f), (int) (strokeWidth / 2f));
                Rect rectOut = new Rect(rect);
                rectOut.inset(-(int) (strokeWidth / 2f), -(int) (strokeWidth / 2f));
                // Draw
                canvas.drawRect(rect, faceRectPaint);
                canvas.drawRect(rectIn, faceOutlinePaint);
                canvas.drawRect(rectOut, faceOutlinePaint);
            }
        }
        // Shutter doors
        if (shutterProgress != 0) {
            // Radius:
            // R = sqrt ((width/2)^2 + (height/2)^2)
            // Animate radius
            float radius = (float) Math.sqrt((getWidth() * getWidth() / 4) + (getHeight() * getHeight() / 4));
            // Prepare the Path with a simple difference operation: we draw a big rectangle
            shutterPath.reset();
            // The path is the view outline plus a circle of radius half the diagonal times (1 -
            // progress): at 0 it reaches the corners, at 1 it vanishes. The rectangle runs
            // clockwise on screen and the circle counter-clockwise, so the default non-zero
            // winding fill leaves the circle empty. Opacity runs from 175 at 0 to 80 at 1, e.g.
            // 127 at 0.5.
            shutterPath.moveTo(0, 0);
            shutterPath.lineTo(getWidth(), 0);
            shutterPath.lineTo(getWidth(), getHeight());
            shutterPath.lineTo(0, getHeight());
            shutterPath.lineTo(0, 0);
            // And in the middle of the rectangle we place the hole
            shutterPath.addCircle(getWidth() / 2, getHeight() / 2, radius * (1f - shutterProgress), Path.Direction.CCW);
            shutterPath.close();
            // Calculate alpha based on a minimum alpha for the background
            shutterPaint.setAlpha((int) (175f + (80f - 175f) * shutterProgress));
            // Add the Path and we're done!
            canvas.drawPath(shutterPath, shutterPaint);
        }
        // Drawn last, rotated about verticalSliderPositionX at mid height, inside save and restore
        // so the rotation ends with the slider.
        if (verticalSliderVisible) {
            // Draw the pointer
            int radius = sliderSize / 2;
            // The knob stays fixed at mid height, sliderOffset left of the anchor; the position
            // moves the line around it.
            int x = getVerticalSliderPositionX() - sliderOffset;
            int y = getHeight() / 2;
            canvas.save();
            canvas.rotate(overlayRotation, getVerticalSliderPositionX(), y);
            // Calculate
            int lengthOffset = (int) (getVerticalSliderLength() * getVerticalSliderPosition());
            int bTop = (int) (y - lengthOffset - radius * 0.8f);
            int bBottom = (int) (y + getVerticalSliderLength() - lengthOffset + radius * 0.8f);
            // Draw line first
            sliderPaint.setColor(backgroundColor);
            canvas.drawLine(x, bTop, x, y, sliderPaint);
            sliderPaint.setColor(accentColor);
            canvas.drawLine(x, y, x, bBottom, sliderPaint);
            // Update rectangles
            verticalSliderTopRect.set(x - radius, bTop - sliderSize, x + radius, bTop);
            verticalSliderBottomRect.set(verticalSliderTopRect.left, bBottom, verticalSliderTopRect.right, bBottom + sliderSize);
            // Draw icons for top and bottom
            canvas.drawCircle(verticalSliderTopRect.centerX(), verticalSliderTopRect.centerY(),
                    sliderSize / 2, sliderCirclePaint);
            // Source bounds cover the whole bitmap, so each icon is scaled into its square over a
            // background-coloured circle.
            canvas.drawBitmap(verticalSliderImageTop, verticalSliderImageTopBounds, verticalSliderTopRect, sliderPaint);
            canvas.drawCircle(verticalSliderBottomRect.centerX(), verticalSliderBottomRect.centerY(),
                    sliderSize / 2, sliderCirclePaint);
            canvas.drawBitmap(verticalSliderImageBottom, verticalSliderImageBottomBounds, verticalSliderBottomRect, sliderPaint);
            // Draw
            canvas.drawCircle(x, y, radius * 0.8f, sliderKnobPaint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /**
     * Set cropping marks area
     *
     * @param crop
     */
    public void setCropGuides(int crop) {
        // Any int is accepted; onDraw treats unknown non-zero codes as the centred square.
        cropGuides = crop;
        invalidate();
    }

    /**
     * Set a list of detected faces to track
     *
     * @param detectedFaces
     */
    public void setDetectedFaces(List<FaceDetectionController.DetectedFace> detectedFaces) {
        // The list is kept by reference and read on each draw; null hides all face outlines.
        this.detectedFaces = detectedFaces;
        invalidate();
    }

    /**
     * Switches the grid used with the overlay
     *
     * @param grid
     */
    public void setGrid(int grid) {
        // Values outside 1 to 9 draw no grid.
        this.grid = grid;
        invalidate();
    }

    /**
     * Set grid color
     *
     * @param color
     */
    public void setGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    /**
     * Set grid thickness (in pixels)
     *
     * @param value
     */
    public void setGridThickness(int value) {
        // Codes -1, -2 and -3 select 1, 2 and 4 dp; any other value is a width in pixels, 0 giving
        // a hairline. No redraw is requested.
        switch (value) {
            case -1:
                gridPaint.setStrokeWidth(Util.getPixelsFromDp(1.0f, getResources()));
                break;
            case -2:
                gridPaint.setStrokeWidth(Util.getPixelsFromDp(2.0f, getResources()));
                break;
            case -3:
                gridPaint.setStrokeWidth(Util.getPixelsFromDp(4.0f, getResources()));
                break;
            default:
                gridPaint.setStrokeWidth(value);
                break;
        }
    }

    public void setOverlayRotation(int overlayRotation) {
        // No redraw is requested; the new angle shows on the next one.
        this.overlayRotation = overlayRotation;
    }

    /**
     * Setter for the shutter animation effect
     *
     * @param shutterProgress
     */
    public void setShutterProgress(float shutterProgress) {
        // Redraws on every call, so stepping the value from 0 to 1 closes the circle; 0 removes
        // the effect.
        this.shutterProgress = shutterProgress;
        invalidate();
    }

    public void setVerticalSliderImageBottom(int resourceId) {
        // Only BitmapDrawable resources are taken; for other drawable types the previous bitmap
        // and bounds stay.
        Drawable d = getResources().getDrawable(resourceId);
        if (d instanceof BitmapDrawable) {
            verticalSliderImageBottom = ((BitmapDrawable) d).getBitmap();
            verticalSliderImageBottomBounds = new Rect(0, 0, verticalSliderImageBottom.getWidth(), verticalSliderImageBottom.getHeight());
        }
    }

    public void setVerticalSliderImageTop(int resourceId) {
        Drawable d = getResources().getDrawable(resourceId);
        if (d instanceof BitmapDrawable) {
            verticalSliderImageTop = ((BitmapDrawable) d).getBitmap();
            verticalSliderImageTopBounds = new Rect(0, 0, verticalSliderImageTop.getWidth(), verticalSliderImageTop.getHeight());
        }
    }

    public void setVerticalSliderLength(int verticalSliderLength) {
        this.verticalSliderLength = verticalSliderLength;
    }

    /**
     * Set vertical slider position, as a fraction of the slider length.
     *
     * @param p
     */
    public void setVerticalSliderPosition(float p) {
        // Neither clamped nor redrawn; values outside 0 to 1 leave the knob beyond the line's
        // ends.
        verticalSliderPosition = p;
    }

    public void setVerticalSliderPositionX(int x) {
        verticalSliderPositionX = x;
    }

    public void setVerticalSliderPositionY(int y) {
        verticalSliderPositionY = y;
    }

    public void setVerticalSliderVisible(boolean visible) {
        // No redraw is requested, so the change shows on the next one.
        verticalSliderVisible = visible;
    }
}
