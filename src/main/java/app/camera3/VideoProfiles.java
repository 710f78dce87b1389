/*
 * Collects the video sizes offered for the current camera, turns them into menu labels, and looks
 * up CamcorderProfile objects for it. getSupportedSizes builds the list from several sources:
 * device-specific extra sizes, the standard profile qualities that hasProfile reports, and
 * optionally the still picture sizes. The picture sizes are kept in the static cache fields and
 * reused across calls. getResolutionLabels calls getSupportedSizes, so both see the same sizes in
 * the same order. getProfile and hasProfile pick the camera from CameraHelper's rear or front
 * state, and getBestProfile walks down the quality levels through getProfile. attachCamera
 * connects a MediaRecorder to either controller type.
 */
package app.camera3;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.SparseIntArray;

import com.evbeto.android.corecamera.CameraSettings;

import app.camera.CameraController;
import app.camera.CameraHelper;
import app.camera.CameraParameters;
import app.camera.Size2;
import app.camera1.LegacyCamera;
import app.camera2.Camera2Controller;

import app.util.AndroidVersion;

import app.video.VideoSize;
import app.video.VideoSizeComparator;
import app.video.VideoSizeList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoProfiles
{
	/**
	 * API mode the picture-size cache was built for: -1 means nothing is cached yet, 1 the legacy
	 * API and 2 the other API, as set in getSupportedSizes.
	 */
	public static int cachedSizeMode = -1;
	/**
	 * Picture sizes read from the camera parameters, kept across calls while cachedSizeMode
	 * matches.
	 */
	public static List<Size2> cachedSizes;
	
    /**
     * Judged only by the OS version, Android N or newer; the camera and the device are not
     * consulted.
     */
    public static boolean isPauseSupported()
    {
       return AndroidVersion.isAtLeast(Build.VERSION_CODES.N);
    }

    /**
     * Builds one label per size, in the sorted order of getSupportedSizes. For example, 1920x1080
     * gives 2.0736 MP, shown as 2.1, then 16:9 and Full HD, so the label is "1920x1080 (2.1 MP
     * 16:9 Full HD)".
     */
    public static String[] getResolutionLabels(Context ctx, boolean includeStillModes)
    {
        VideoSizeList sizes = getSupportedSizes(ctx, includeStillModes);
        String[] labels = new String[sizes.size()];
        for (int i = 0; i < sizes.size(); i++)
        {
            int width = sizes.get(i).width;
            int height = sizes.get(i).height;

            ArrayList<String> parts = new ArrayList<String>();

            // "#.#" keeps at most one decimal, so 0.3072 MP (640x480) shows as 0.3 and an exact
            // 8.0 shows as 8.
            DecimalFormat format = new DecimalFormat("#.#");
            parts.add(format.format((float)width * (float)height / 1e6f) + " MP");

            // Exact float equality, so a size only gets a ratio tag when width/height rounds to
            // the same float as the ratio. 1920x1088 gives about 1.765 and gets no ratio tag.
            float aspect = (float)width / (float)height;
            if (aspect == 16f/9f)
                parts.add("16:9");
            else if (aspect == 4f/3f)
                parts.add("4:3");
            else if (aspect == 3f/2f)
                parts.add("3:2");
            else if (aspect == 5f/3f)
                parts.add("15:9");

            // Standard name of the format, picked by frame height
            switch (height)
            {
                // Heights 480 and 486 share a case: only width 720 is tagged NTSC SD, so 640x480
                // becomes plain SD.
                case 480:
                case 486:
                if (width != 720)
                    parts.add("SD");
                else
                    parts.add("NTSC SD");
                break;
                case 720:
                parts.add("HD");
                break;
                case 1080:
                if (width == 2048)
                    parts.add("2K");
                else if (width == 1920)
                    parts.add("Full HD");
                break;
                case 2160:
                parts.add("4K UHD");
                break;
                // 1088 is treated like 1080, so 1920x1088 still gets Full HD even though it gets
                // no ratio tag.
                case 1088:
                if (width == 2048)
                    parts.add("2K");
                else if (width == 1920)
                    parts.add("Full HD");
                break;
                case 576:
                parts.add("PAL SD");
                break;
            }
			// parts always holds the MP entry first, so get(0) cannot fail even when no ratio or
			// name tag matched.
			String descr = parts.get(0);
			for (int n = 1; n < parts.size(); n++)
				descr += " " + parts.get(n);
			labels[i] = String.format("%dx%d (%s)", width, height, descr);
        }
        return labels;
    }
    
    /**
     * Returns the first non-null profile from QUALITY_HIGH down through 1080P, 720P and 480P. The
     * CIF lookup is returned as it is, whether or not it is null.
     */
    public static android.media.CamcorderProfile getBestProfile(Context ctx)
    {
        CamcorderProfile profile = getProfile(ctx, CamcorderProfile.QUALITY_HIGH);
        if (profile != null)
            return profile;
        profile = getProfile(ctx, CamcorderProfile.QUALITY_1080P);
        if (profile != null)
            return profile;
        profile = getProfile(ctx, CamcorderProfile.QUALITY_720P);
        if (profile != null)
            return profile;
        profile = getProfile(ctx, CamcorderProfile.QUALITY_480P);
        if (profile != null)
            return profile;
        return getProfile(ctx, CamcorderProfile.QUALITY_CIF);
    }
    
    public static android.media.CamcorderProfile getProfile(Context ctx, int quality)
    {
		// For the rear camera, tries the default camera first and then the back-facing camera.
		// Otherwise it uses the camera id from findFrontCameraId.
		if (CameraHelper.isRearCamera())
		{
			CamcorderProfile profile = CamcorderProfile.get(quality);
			if (profile != null)
				return profile;
			return CamcorderProfile.get(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, quality);
		}
		else
			return android.media.CamcorderProfile.get(CameraHelper.findFrontCameraId(ctx), quality);
    }
    
    /**
     * Keys 0 to 3 map to degree values 90, 0, 270 and 180. They are appended in ascending key
     * order, which is the order SparseIntArray.append handles cheaply.
     */
    public static final SparseIntArray orientationMap = new SparseIntArray();

    static
    {
        orientationMap.append(0, 90);
        orientationMap.append(1, 0);
        orientationMap.append(2, 270);
        orientationMap.append(3, 180);
    }
    
    /**
     * Checks with hasProfile before fetching, since both use the same rear or front camera rule. A
     * missing quality yields 0x0 instead of null.
     */
    public static VideoSize getProfileSize(Context ctx, int quality)
    {
        if (VideoProfiles.hasProfile(ctx, quality))
        {
            CamcorderProfile profile = VideoProfiles.getProfile(ctx, quality);
            return new VideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        }
        else
            return new VideoSize(0,0);
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static VideoSizeList getSupportedSizes(Context ctx, boolean includeStillModes)
    {
        VideoSizeList sizes = new VideoSizeList(ctx);

        // Adds 3264x2448 only on this device with the rear camera. The scaled size and bitrate stay on
        // the fetched profile object; only the size reaches the list.
        boolean addSize = CameraSettings.isLgeNexus5() && CameraHelper.isRearCamera();
        if (addSize)
        {
            CamcorderProfile profile = getBestProfile(ctx);
            profile.videoFrameWidth = 3264;
            profile.videoFrameHeight = 2448;
            // The cast truncates toward zero; a bitrate of 10,000,000 becomes 28,000,000.
            profile.videoBitRate = (int)(profile.videoBitRate * 2.8f);
            sizes.add(new VideoSize(profile.videoFrameWidth, profile.videoFrameHeight));
        }

        // 3840x2160 on the listed models, or off the legacy API unless the case above applies
        addSize = CameraSettings.isSamsungG900Family()
                || CameraSettings.isManufacturer("samsung") && (CameraSettings.isModel("n9005") || CameraSettings.isModel("n9002") || CameraSettings.isModel("sm-n900"))
                || CameraSettings.isManufacturer("oppo") && CameraSettings.isModel("x9007")
                || CameraSettings.isManufacturer("samsung") && (CameraSettings.isModel("sm-g920") || CameraSettings.isModel("sm-g925"))
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sm-g850")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sm-n910")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sm-n915")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sc-01g")
                || CameraSettings.isManufacturer("samsung") && CameraSettings.isModel("sc-01f")
                || !CameraHelper.shouldUseLegacyApi(ctx) && !(CameraSettings.isLgeNexus5() && CameraHelper.isRearCamera());
        // The last clause of the condition keeps the LG Nexus 5 rear camera out of this branch,
        // since that case already got 3264x2448 above.
        if (addSize)
        {
            // Same scaling as above. Only the 3840x2160 size itself enters the list.
            CamcorderProfile profile = getBestProfile(ctx);
            profile.videoFrameWidth = 3840;
            profile.videoFrameHeight = 2160;
            profile.videoBitRate = (int)(profile.videoBitRate * 2.8f);
            sizes.add(new VideoSize(profile.videoFrameWidth, profile.videoFrameHeight));
        }
        // The standard qualities are checked from 1080P down to QCIF, and each one the camera
        // reports is added at its profile's frame size.
        if (hasProfile(ctx, android.media.CamcorderProfile.QUALITY_1080P))
            sizes.add(getProfileSize(ctx, CamcorderProfile.QUALITY_1080P));
        if (hasProfile(ctx, android.media.CamcorderProfile.QUALITY_720P))
            sizes.add(getProfileSize(ctx, CamcorderProfile.QUALITY_720P));
        if (hasProfile(ctx, android.media.CamcorderProfile.QUALITY_480P))
            sizes.add(getProfileSize(ctx, CamcorderProfile.QUALITY_480P));
        if (hasProfile(ctx, android.media.CamcorderProfile.QUALITY_CIF))
            sizes.add(getProfileSize(ctx, CamcorderProfile.QUALITY_CIF));
        if (hasProfile(ctx, android.media.CamcorderProfile.QUALITY_QVGA))
            sizes.add(getProfileSize(ctx, CamcorderProfile.QUALITY_QVGA));
        if (hasProfile(ctx, android.media.CamcorderProfile.QUALITY_QCIF))
            sizes.add(getProfileSize(ctx, CamcorderProfile.QUALITY_QCIF));

        // Still picture sizes are added only when the caller asks for them. A size already in the
        // list, by VideoSize equality, is skipped.
        if (includeStillModes)
        {
			// Mode 1 means the legacy API and mode 2 the other API. It is the cache key compared
			// against cachedSizeMode.
			int mode = CameraHelper.shouldUseLegacyApi(ctx) ? 1 : 2;
			// Picture sizes are cached per API mode
			if (cachedSizes == null || cachedSizeMode != mode)
			{
				// Only a change of API mode rebuilds the cache; any other call reuses the stored
				// sizes.
				cachedSizeMode = mode;
				cachedSizes = new ArrayList<Size2>();
                CameraParameters params = CameraSettings.camera.getParameters();
                // When the parameters report no picture sizes, the cache stays empty but the mode
                // is still recorded, so later calls in the same mode do not query again.
                if (params.getSupportedPictureSizes() != null)
                    cachedSizes.addAll(params.getSupportedPictureSizes());
			}
			for (Size2 size : cachedSizes)
			{
                VideoSize newSize = new VideoSize(size.width, size.height);
                if (!sizes.contains(newSize))
					sizes.add(newSize);
			}
        }

        // The comparator is given the list itself, and the sorted list is what getResolutionLabels
        // labels.
        Collections.sort(sizes, new VideoSizeComparator(sizes));
        return sizes;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean hasProfile(Context ctx, int quality)
    {
		// For the rear camera, checks the default camera and then the back-facing one. For the
		// front camera, checks only the findFrontCameraId camera. Any other type reports no profile.
		if (CameraHelper.isRearCamera())
		{
			if (CamcorderProfile.hasProfile(quality))
				return true;
			if (CamcorderProfile.hasProfile(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, quality))
				return true;
			return false;
		}
		else if (CameraHelper.isFrontCamera())
			return CamcorderProfile.hasProfile(CameraHelper.findFrontCameraId(ctx), quality);
		else
			return false;
    }
    
    /**
     * For a Camera2 controller, the recorder's surface and a session-restart flag are stored on
     * the controller instead of calling setCamera. MediaRecorder.getSurface throws
     * IllegalStateException before prepare(), so the recorder must already be prepared. A legacy
     * controller passes its wrapped camera to setCamera. Any other type throws
     * IllegalArgumentException.
     */
    public static void attachCamera(MediaRecorder recorder, CameraController cam)
    {
        if (cam instanceof Camera2Controller)
        {
            ((Camera2Controller)cam).extraSurface = recorder.getSurface();
            ((Camera2Controller)cam).restartSession = true;
		}
		else if (cam instanceof LegacyCamera)
			recorder.setCamera(((LegacyCamera)cam).camera);
        else
            throw new IllegalArgumentException("Camera object is neither Compat nor Camera2");
    }
}
