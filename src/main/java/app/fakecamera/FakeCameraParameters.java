/*
 * Holds a fake camera's settings in an Android Bundle so that a parameter description read from
 * text can be served back through the camera parameter interfaces. unflatten takes
 * "key=value;key=value" text, converts each value by key with ParameterParser, and writes it into
 * values, either directly or through this class's own setters so both paths use the same Bundle
 * keys. The getters read those keys back, so a key that was never parsed or set yields the Bundle
 * default: 0, 0f, false or null. Size lists stay as raw text and are parsed only when a
 * getSupported*Sizes method is called.
 */
package app.fakecamera;

import android.os.Bundle;

import app.camera.CameraController;
import app.camera.CameraParameters;
import app.camera.ParameterAccess;
import app.camera.ManualExposure;
import app.camera.Size2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parsed parameters live in the values bundle; the three camera2 raw settings are kept in fields
 * instead and are answered by getParameter, set, setInt and getInt before the bundle is
 * consulted.
 */
public class FakeCameraParameters  implements CameraParameters, ParameterAccess, ManualExposure {
	/**
	 * Keys mostly match the parameter text names, except that preview and picture sizes are split
	 * into "-width" and "-height" int entries and list values become typed lists.
	 */
	public Bundle values = new Bundle();
	public boolean rawCapture=false;
	public boolean rawCompression=false;
	/**
	 * Stays null until set("camera2-raw-filename", ...) runs; getParameter returns it as is.
	 */
	public String  rawFilename=null;

	@Override
	public void setMeteringAreas(List<CameraController.FocusArea> areas) {
		// The cast throws ClassCastException if the given List implementation is not Serializable;
		// ArrayList, which parseFocusAreas builds, is.
		values.putSerializable("metering-areas", (Serializable) areas);
	}

	@Override
	public List<String> getSupportedSceneModes() {
		// Null unless a "scene-mode-values" entry was parsed or put, since getStringArrayList
		// returns null for a missing key.
		return values.getStringArrayList("scene-mode-values");
	}

	@Override
	public void setPreviewSize(int width, int height) {
		// Stored as two ints so that getPreviewSize can rebuild a Size2; if neither was set it
		// yields 0x0.
		values.putInt("preview-size-width", width);
		values.putInt("preview-size-height", height);
	}

	@Override
	public void setWhiteBalance(String mode) {
		values.putString("whitebalance", mode);
	}

	@Override
	public boolean isAutoWhiteBalanceLockSupported() {
		return values.getBoolean("auto-whitebalance-lock-supported");
	}

	@Override
	public void enableAutoExposure() {
	}

	@Override
	public void setPreviewFormat(int format) {
		values.putInt("preview-format", format);

	}

	@Override
	public void disableAutoExposure() {
	}

	@Override
	public void setExposureTime(long exposureTime) {
	}

	@Override
	public void setFocusMode(String value) {
		values.putString("focus-mode", value);

	}

	@Override
	public int getMaxNumDetectedFaces() {
		// Only the hardware count is reported; the "max-num-detected-faces-sw" value that
		// unflatten also stores is not read here.
		return values.getInt("max-num-detected-faces-hw");
	}

	@Override
	public void setExposureCompensation(int value) {
		values.putInt("exposure-compensation",value);
	}

	@Override
	public int getMinExposureCompensation() {
		return values.getInt("min-exposure-compensation");
	}

	@Override
	public void setPictureSize(int width, int height) {
		values.putInt("picture-size-width", width);
		values.putInt("picture-size-height", height);
	}

	@Override
	public int getMaxExposureCompensation() {
		return values.getInt("max-exposure-compensation");
	}

	@Override
	public float getFocalLength() {
		return values.getFloat("focal-length");
	}

	@Override
	public float getHorizontalViewAngle() {
		return values.getFloat("horizontal-view-angle");
	}

	@Override
	public void setAutoExposureLock(boolean lock) {
		values.putBoolean("auto-exposure-lock",lock);

	}

	@Override
	public boolean isAutoExposureLockSupported() {
		return values.getBoolean("auto-exposure-lock-supported");
	}

	@Override
	public List<int[]> getSupportedPreviewFpsRange() {
		// unflatten skips "preview-fps-range-values", so after parsing alone this key is absent
		// and the result is null.
		return (List)values.getSerializable("preview-fps-range-values");
	}

	@Override
	public List<Integer> getZoomRatios() {
		// unflatten stores an ArrayList<Integer> under "zoom-ratios" with putSerializable, which
		// getIntegerArrayList can read back because the stored object is an ArrayList.
		return values.getIntegerArrayList("zoom-ratios");
	}

	@Override
	public List<String> getSupportedWhiteBalance() {
		return values.getStringArrayList("whitebalance-values");
	}

	@Override
	public void setJpegQuality(int quality) {
		values.putInt("jpeg-quality",quality);
	}

	@Override
	public float getExposureCompensationStep() {
		return values.getFloat("exposure-compensation-step");
	}

	@Override
	public int getMaxZoom() {
		return values.getInt("max-zoom");
	}

	/**
	 * Expects text such as "preview-size=640x480;jpeg-quality=90;", the shape
	 * ParameterParser.readFile produces; a later pair with the same key overwrites an earlier one.
	 */
	public void unflatten(String parameters) {
        // Split the text into individual key-value pairs
        String[] pairs = parameters.split(";");
        ParameterParser parser = new ParameterParser();

        // Process each pair
        for(String pair: pairs) {
            // Each pair needs text after "=": for "key=" or a pair with no "=", split returns one
            // element and keyvalue[1] throws ArrayIndexOutOfBoundsException; for "k=a=b" only "a"
            // is kept.
            String[] keyvalue = pair.split("=");
            String key = keyvalue[0];
            String value = keyvalue[1];

            // The parse helpers all read parser.value, so it must be set for each pair before any
            // branch runs.
            parser.value=value;
            // For "640x480" parseSize gives 640 and 480, and setPreviewSize writes them as
            // preview-size-width and preview-size-height.
            if (key.equals("preview-size")) {
                Size2 s=parser.parseSize();
                this.setPreviewSize(s.width,s.height);
            }
            else if (key.equals("preview-format")) {
                // ignored
            }
            else if (key.equals("preview-frame-rate")) {
                // parseInt does not trim, so " 15" throws NumberFormatException, as does any
                // non-integer value.
                int n=parser.parseInt();
                values.putInt("preview-frame-rate", n);
            }
            else if (key.equals("preview-fps-range")) {
                // "15000,30000" becomes int[]{15000, 30000}; the static parseInt trims each half,
                // and setPreviewFpsRange writes the same key.
                String[] r = parser.value.split(",");
                values.putIntArray("preview-fps-range", new int[] { ParameterParser.parseInt(r[0]), ParameterParser.parseInt(r[1]) });
            }
            else if (key.equals("picture-size")) {
                Size2 s=parser.parseSize();
                // Same split keys that setPictureSize writes, so either path feeds later reads.
                values.putInt("picture-size-width", s.width);
                values.putInt("picture-size-height", s.height);
            }
            else if (key.equals("picture-format")) {
                // ignored
            }
            else if (key.equals("jpeg-thumbnail-size")) {
                Size2 s=parser.parseSize();
                values.putInt("jpeg-thumbnail-size-width", s.width);
                values.putInt("jpeg-thumbnail-size-height", s.height);
            }
            else if (key.equals("jpeg-thumbnail-quality")) {
                int n=parser.parseInt();
                values.putInt("jpeg-thumbnail-quality",n);
            }
            else if (key.equals("jpeg-quality")) {
                int n=parser.parseInt();
                values.putInt("jpeg-quality", n);
            }
            else if (key.equals("rotation")) {
                int n=parser.parseInt();
                values.putInt("rotation", n);
            }
            else if (key.equals("gps-latitude")) {
                double n=parser.parseDouble();
                values.putDouble("gps-latitude", n);
            }
            else if (key.equals("gps-longitude")) {
                double n=parser.parseDouble();
                values.putDouble("gps-longitude", n);
            }
            else if (key.equals("gps-altitude")) {
                double n=parser.parseDouble();
                values.putDouble("gps-altitude", n);
            }
            else if (key.equals("gps-timestamp")) {
                // Long.valueOf takes the untrimmed text and throws NumberFormatException on
                // anything but a plain integer.
                long n=Long.valueOf(parser.value);
                values.putLong("gps-timestamp", n);
            }
            else if (key.equals("gps-processing-method")) {
                values.putString("gps-processing-method", value);
            }
            else if (key.equals("whitebalance")) {
                values.putString("whitebalance", value);
            }
            else if (key.equals("effect")) {
                // Sent through setColorEffect, which stores it under "effect", the key
                // getSupportedColorEffects' values pair with.
                this.setColorEffect(value);
            }
            else if (key.equals("antibanding")) {
                values.putString("antibanding", value);
            }
            else if (key.equals("scene-mode")) {
                values.putString("scene-mode", value);
            }
            else if (key.equals("flash-mode")) {
                this.setFlashMode(value);
            }
            else if (key.equals("focus-mode")) {
                this.setFocusMode(value);
            }

            else if (key.equals("focus-areas")) {
                // A value such as "(-10,-10,10,10,1)" becomes a one-element list; putSerializable
                // keeps the ArrayList as is under the same key that setFocusAreas uses.
                ArrayList<CameraController.FocusArea> list=parser.parseFocusAreas();
                values.putSerializable("focus-areas", list);

            }
            else if (key.equals("max-num-focus-areas")) {
                // The text key itself is reused as the Bundle key, so getMaxNumFocusAreas finds it
                // under the same name.
                values.putInt(key, parser.parseInt());

            }
            else if (key.equals("max-num-metering-areas")) {
                values.putInt(key, parser.parseInt());

            }

            else if (key.equals("exposure-compensation")) {
                values.putInt(key, parser.parseInt());

            }
            else if (key.equals("max-exposure-compensation")) {
                values.putInt(key, parser.parseInt());

            }
            else if (key.equals("min-exposure-compensation")) {
                values.putInt(key, parser.parseInt());

            }

            else if (key.equals("max-zoom")) {
                values.putInt(key, parser.parseInt());

            }
            else if (key.equals("focal-length")) {
                values.putFloat(key, Float.valueOf(parser.value));

            }
            else if (key.equals("horizontal-view-angle")) {
                values.putFloat(key, Float.valueOf(parser.value));

            }
            else if (key.equals("vertical-view-angle")) {
                values.putFloat(key, Float.valueOf(parser.value));

            }
            else if (key.equals("exposure-compensation-step")) {
                values.putFloat(key, Float.valueOf(parser.value));

            }
            else if (key.equals("auto-exposure-lock")) {
                // parseBoolean yields true only for "true" in any letter case; "1" or "yes" store
                // false.
                values.putBoolean("auto-exposure-lock", parser.parseBoolean());

            }
            else if (key.equals("auto-exposure-lock-supported")) {
                values.putBoolean(key, parser.parseBoolean());

            }
            else if (key.equals("auto-whitebalance-lock-supported")) {
                values.putBoolean(key, parser.parseBoolean());

            }
            else if (key.equals("zoom-supported")) {
                values.putBoolean(key, parser.parseBoolean());

            }
            else if (key.equals("smooth-zoom-supported")) {
                values.putBoolean(key, parser.parseBoolean());

            }
            else if (key.equals("video-snapshot-supported")) {
                values.putBoolean(key, parser.parseBoolean());

            }
            else if (key.equals("video-stabilization-supported")) {
                values.putBoolean(key, parser.parseBoolean());

            }
            else if (key.equals("auto-whitebalance-lock")) {
                values.putBoolean("auto-whitebalance-lock", parser.parseBoolean());

            }

            else if (key.equals("metering-areas")) {
                ArrayList<CameraController.FocusArea> list=parser.parseFocusAreas();
                values.putSerializable("metering-areas", list);

            }
            else if (key.equals("zoom")) {
                // Routed through setZoom so that getZoom reads the same "zoom" int.
                this.setZoom(parser.parseInt());
            }
            else if (key.equals("zoom-ratios")) {
                ArrayList<Integer> numbers = new ArrayList<Integer>();
                String[] ratios=parser.value.split(",");
                for(String ratio:ratios)
                {
                    // Blank items are skipped and the rest trimmed, so "100, 110,,120" gives [100,
                    // 110, 120].
                    if (ratio.trim().length()>0)
                        numbers.add(ParameterParser.parseInt(ratio.trim()));
                }
                values.putSerializable(key, numbers);

            }
            else if (key.equals("focus-distances")) {
                // ignored

            }
            else if (key.equals("preferred-preview-size-for-video")) {
                Size2 s=parser.parseSize();
                // The size is parsed then written back as "WxH", so " 1920 x 1080 " is stored as
                // "1920x1080"; getPreferredPreviewSize parses it again on demand.
                values.putString(key, String.format("%dx%d", s.width,s.height));
            }
            else if (key.equals("max-num-detected-faces-hw")) {
                values.putInt("max-num-detected-faces-hw", parser.parseInt());
            }
            else if (key.equals("max-num-detected-faces-sw")) {
                values.putInt("max-num-detected-faces-sw", parser.parseInt());
            }
            else if (key.equals("recording-hint")) {
                this.setRecordingHint(parser.parseBoolean());
            }
            else if (key.equals("video-stabilization")) {
                values.putBoolean("video-stabilization", parser.parseBoolean());
            }
            else if (key.equals("antibanding-values") ||
                    key.equals("effect-values") ||
                    key.equals("flash-mode-values") ||
                    key.equals("focus-mode-values") ||
                    key.equals("scene-mode-values") ||
                    key.equals("whitebalance-values")) {
                ArrayList<String> list=new ArrayList<String>();
                String[] entries=parser.value.split(",");
                // Empty items are dropped but the others are not trimmed, so "auto,,off" gives
                // [auto, off] while "auto, off" keeps " off" with its space.
                for(String entry:entries) if (entry.length()>0) list.add(entry);
                values.putStringArrayList(key, list);
            }
            else if (key.equals("jpeg-thumbnail-size-values") ||
                    key.equals("picture-size-values") ||
                    key.equals("preview-size-values") ||
                    key.equals("video-size-values")) {
                    // Kept as the raw comma-separated text; getSupportedVideoSizes,
                    // getSupportedPictureSizes and getSupportedPreviewSizes split it when called.
                    values.putString(key, parser.value);
            }
            else if (key.equals("preview-fps-range-values")) {
                // ignored
            }
            else values.putString(key, parser.value);
        }
	}

	@Override
	public String getParameter(String key) {
		// The raw keys are answered from fields before the Bundle is read, returning "1" or "0"
		// text.
		if (key.equals("camera2-raw-capture")) { return this.rawCapture ? "1":"0"; }
		if (key.equals("camera2-raw-compression")) { return this.rawCompression ? "1":"0"; }
		if (key.equals("camera2-raw-filename")) { return this.rawFilename; }
		if (key.equals("camera2-raw-supported")) { return "1"; }
		// getString returns null both for a missing key and for a key stored with a non-String
		// type, such as the ints written for "jpeg-quality".
		return values.getString(key);
	}

	@Override
	public List<Size2> getSupportedVideoSizes() {
        // If "video-size-values" was never stored, text is null and the split below throws
        // NullPointerException.
        String text=values.getString("video-size-values");
        ArrayList<Size2> result = new ArrayList<Size2>();
        String[] sizes=text.split(",");
        for(String entry:sizes) {
            // "1920x1080,1280x720" yields 1920x1080 then 1280x720 in input order; an empty item
            // between commas makes parseInt("") throw NumberFormatException.
            String[] ss = entry.split("x");
            Size2 size = new Size2(ParameterParser.parseInt(ss[0]),
                    ParameterParser.parseInt(ss[1]));
            result.add(size);
        }
        return result;
	}

	@Override
	public List<String> getSupportedAntibanding() {
		return values.getStringArrayList("antibanding-values");
	}

	@Override
	public int getMaxNumFocusAreas() {
		return values.getInt("max-num-focus-areas");
	}

	@Override
	public void setAntibanding(String antibanding) {
		values.putString("antibanding",antibanding);
	}

	@Override
	public void setAutoWhiteBalanceLock(boolean value) {
		values.putBoolean("auto-whitebalance-lock",value);
	}

	@Override
	public List<String> getSupportedColorEffects() {
		return values.getStringArrayList("effect-values");
	}

	@Override
	public void set(String key, String value) {
		// Only the exact text "1" enables a raw flag; a null value for a raw key throws
		// NullPointerException.
		if (key.equals("camera2-raw-capture")) { this.rawCapture=(value.equals("1")); }
		else if (key.equals("camera2-raw-compression")) { this.rawCompression=(value.equals("1")); }
		else if (key.equals("camera2-raw-filename")) { this.rawFilename=value; }
		else values.putString(key,value);
	}

	@Override
	public boolean isVideoStabilizationSupported() {
		return values.getBoolean("video-stabilization-supported");
	}

	@Override
	public void setSceneMode(String value) {
		values.putString("scene-mode",value);
	}

	@Override
	public void setColorEffect(String value) {
		values.putString("effect",value);
	}

	@Override
	public void setRecordingHint(boolean hint) {
		values.putBoolean("recording-hint",hint);
	}

	/**
	 * Mirrors getParameter with integers. Bundle.getInt returns 0 for a missing key or a non-int value.
	 */
	@Override
	public int getInt(String key) {
		// No branch for "camera2-raw-filename", so its int lookup falls through to the Bundle and
		// gives 0.
		if (key.equals("camera2-raw-capture")) { return this.rawCapture ? 1:0; }
		if (key.equals("camera2-raw-compression")) { return this.rawCompression ? 1:0; }
		if (key.equals("camera2-raw-supported")) { return 1; }
		return values.getInt(key);
	}

	@Override
	public int getMaxNumMeteringAreas() {
		return values.getInt("max-num-metering-areas");
	}

	/**
	 * Same "WxH,WxH" format and failure cases as getSupportedVideoSizes.
	 */
	@Override
	public List<Size2> getSupportedPictureSizes() {
        String text=values.getString("picture-size-values");
        ArrayList<Size2> result = new ArrayList<Size2>();
        String[] sizes=text.split(",");
        for(String entry:sizes) {
            String[] ss = entry.split("x");
            Size2 size = new Size2(ParameterParser.parseInt(ss[0]),
                    ParameterParser.parseInt(ss[1]));
            result.add(size);
        }
        return result;
	}

	@Override
	public int getZoom() {
		return values.getInt("zoom");
	}

	@Override
	public void setInt(String key, int value) {
        // Only exactly 1 sets a raw flag; 2 or -1 clear it.
        if (key.equals("camera2-raw-capture")) { this.rawCapture = (value == 1); }
        else if (key.equals("camera2-raw-compression")) { this.rawCompression=(value == 1); }
        else		values.putInt(key, value);
	}

	@Override
	public List<String> getSupportedFocusModes() {
		return values.getStringArrayList("focus-mode-values");
	}

	/**
	 * Same "WxH,WxH" format and failure cases as getSupportedVideoSizes.
	 */
	@Override
	public List<Size2> getSupportedPreviewSizes() {
        String text=values.getString("preview-size-values");
        ArrayList<Size2> result = new ArrayList<Size2>();
        String[] sizes=text.split(",");
        for(String entry:sizes) {
            String[] ss = entry.split("x");
            Size2 size = new Size2(ParameterParser.parseInt(ss[0]),
                    ParameterParser.parseInt(ss[1]));
            result.add(size);
        }
        return result;
	}

	@Override
	public void setPreviewFpsRange(int min, int max) {
		// Shares the "preview-fps-range" key that unflatten fills, so whichever runs last wins.
		values.putIntArray("preview-fps-range", new int[]{min, max});
	}

	@Override
	public Size2 getPreviewSize() {
		// Reads the two ints written by setPreviewSize or by a parsed "preview-size"; missing ones
		// become 0.
		return new Size2(values.getInt("preview-size-width"),values.getInt("preview-size-height"));
	}

	@Override
	public void setVideoStabilization(boolean value) {
		values.putBoolean("video-stabilization", value);
	}

	@Override
	public void setFocusAreas(List<CameraController.FocusArea> areas) {
		// Same Serializable cast and key as the parsed "focus-areas", so a set here replaces the
		// parsed list.
		values.putSerializable("focus-areas", (Serializable) areas);
	}

	@Override
	public void setFlashMode(String value) {
		values.putString("flash-mode", value);
	}

	@Override
	public List<String> getSupportedFlashModes() {
		return values.getStringArrayList("flash-mode-values");
	}

	@Override
	public void setZoom(int value) {
		values.putInt("zoom",value);
	}

	@Override
	public boolean isZoomSupported() {
		return values.getBoolean("zoom-supported");
	}

	@Override
	public String getFlashMode() {
		return null;
	}

	@Override
	public long getMaxExposureTime() {
		// The first factor is a long, so the product 30,000,000,000 is computed in long arithmetic
		// and does not overflow int.
		return 30000L*1000*1000;
	}

	@Override
	public long getMinExposureTime() {
		return 125000;
	}

	@Override
	public int getExposureCompensation() {
		return values.getInt("exposure-compensation");
	}

	@Override
	public float getVerticalViewAngle() {
		return values.getFloat("vertical-view-angle");
	}

	@Override
	public void setOpticalImageStabilization(boolean value) {
		values.putBoolean("optical-image-stabilization", value);
	}

	/**
	 * Parses the "WxH" text stored for "preferred-preview-size-for-video"; null when none was read.
	 */
	@Override
	public Size2 getPreferredPreviewSize() {
		String size = values.getString("preferred-preview-size-for-video");
		if (size == null)
			return null;
		// A fresh parser is made here because the one in unflatten is local to that call.
		ParameterParser parser = new ParameterParser();
		parser.value = size;
		return parser.parseSize();
	}

}
