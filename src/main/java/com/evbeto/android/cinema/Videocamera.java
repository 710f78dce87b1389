/*
 * Lists, labels and applies video recording sizes. getVideoResolutions gathers sizes from the
 * CamcorderProfile qualities the device has. For some devices it adds two enlarged profiles, and
 * on request it adds the camera's own supported video sizes. It then sorts the list largest first.
 * The array helpers turn that list into labels, keys and enabled flags, and sizes above
 * LITE_LIMIT_SIZE are marked or disabled. Other helpers copy a profile into a MediaRecorder and
 * attach or detach the recorder from a legacy or camera2 camera, chosen by
 * CameraInterface.isCameraCompat.
 */
package com.evbeto.android.cinema;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;

import app.video.VideoSize;
import app.video.VideoSizeList;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.interop.camera.CameraInterface;
import com.evbeto.android.interop.camera.ICamera;
import com.evbeto.android.interop.camera.ICameraParameters;
import com.evbeto.android.interop.camera.Size;
import com.evbeto.android.interop.camera.camera2.Camera2DeviceCamera;
import com.evbeto.android.interop.camera.compat.CompatDeviceCamera;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Videocamera {
    
    /**
     * Extended sizes from the camera parameters, filled on the first extended request and reused
     * for the life of the process, so a later camera change is not reflected here.
     */
    private static List<Size> sSupportedVideoSizes;
    
    /**
     * Camera id used for the per-camera profile lookups when the default lookup gives nothing.
     */
    private static final int BACK_CAMERA = 0;
    
    /**
     * Equals LITE_LIMIT_WIDTH times LITE_LIMIT_HEIGHT (1280 x 720 = 921600); only sizes whose
     * pixel count is strictly above it are marked [PRO] or disabled, so 1280x720 itself stays
     * allowed.
     */
    public static final int LITE_LIMIT_SIZE = 921600;
    public static final int LITE_LIMIT_WIDTH = 1280;
    public static final int LITE_LIMIT_HEIGHT = 720;
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean profileExists(int p) {
        // True if the quality exists either for the default camera or for camera BACK_CAMERA;
        // getProfileVideoSize(int) and getVideoResolutions use it to skip qualities the device
        // lacks.
        return CamcorderProfile.hasProfile(p) || CamcorderProfile.hasProfile(
                BACK_CAMERA, p);
    }

    public static CamcorderProfile getProfile(int p) {

            // The default-camera profile is tried first, and the BACK_CAMERA lookup is used only
            // when that gives null; the result can still be null, which callers must handle.
            CamcorderProfile cProfile = CamcorderProfile.get(p);

            if (cProfile == null)
                cProfile = CamcorderProfile.get(BACK_CAMERA, p);
 
            return cProfile;

    }

    /**
     * Walks down from QUALITY_HIGH through 1080p, 720p and 480p to CIF and returns the first
     * profile found, or null if none of them exist.
     */
    public static CamcorderProfile getHighestProfile() {
        CamcorderProfile cProfile = getProfile(CamcorderProfile.QUALITY_HIGH);
        if (cProfile == null) {

            cProfile = getProfile(CamcorderProfile.QUALITY_1080P);
            if (cProfile == null) {

                cProfile = getProfile(CamcorderProfile.QUALITY_720P);
                if (cProfile == null) {

                    cProfile = getProfile(CamcorderProfile.QUALITY_480P);
                    if (cProfile == null) {

                        cProfile = getProfile(CamcorderProfile.QUALITY_CIF);
                    }
                }
            }
        }
        return cProfile;
    }
    
    
    public static VideoSize getProfileVideoSize(int p) {
        // A quality the device lacks yields a 0x0 size instead of null.
        if(Videocamera.profileExists(p)) {
            
            CamcorderProfile profile = Videocamera.getProfile(p);
            return new VideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            
        } else {
            
            return new VideoSize(0,0);
            
        }
    }
    
    
    public static VideoSize getProfileVideoSize(CamcorderProfile p) {
        return new VideoSize(p.videoFrameWidth, p.videoFrameHeight);
    }
    
    /**
     * Copies the profile's container, frame rate, size, bit rate and video codec into the recorder
     * and leaves audio unset. MediaRecorder needs the video source set before setOutputFormat and
     * the format set before the encoder, so the caller must set the source first and call prepare
     * afterwards.
     */
    public static void setProfileWithoutAudio(MediaRecorder mRecorder, CamcorderProfile vProfile) {
        mRecorder.setOutputFormat(vProfile.fileFormat);
        mRecorder.setVideoFrameRate(vProfile.videoFrameRate);
        mRecorder.setVideoSize(vProfile.videoFrameWidth, vProfile.videoFrameHeight);
        mRecorder.setVideoEncodingBitRate(vProfile.videoBitRate);
        mRecorder.setVideoEncoder(vProfile.videoCodec);
    }
    
    
    
    /**
     * True when the size is absent from the profile-only list, meaning it can only come from the
     * camera's extended sizes.
     */
    public static boolean isResolutionExtended(Context context, VideoSize size) {
        VideoSizeList list = getVideoResolutions(context, false);
        return !list.contains(size);
    }
    
    public static VideoSizeList getVideoResolutions(Context context) {
        return getVideoResolutions(context, false);
    }
    
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static VideoSizeList getVideoResolutions(Context context, boolean supportExtended) {
        VideoSizeList resolutions = new VideoSizeList(context);


        // Enlarged profiles are added first; the insertion order does not matter because the list
        // is sorted before it is returned.
        if(supportsNexus5FullFrameProfile()) {
            resolutions.add(getProfileVideoSize(getNexus5FullFrameProfile()));
        }
        
        
        if(supports4K(context)) {
            resolutions.add(getProfileVideoSize(get4KProfile()));
        }
        
        if (profileExists(CamcorderProfile.QUALITY_1080P)) {
            resolutions.add(Videocamera.getProfileVideoSize(CamcorderProfile.QUALITY_1080P));
        }

        if (profileExists(CamcorderProfile.QUALITY_720P)) {
            resolutions.add(Videocamera.getProfileVideoSize(CamcorderProfile.QUALITY_720P));
        }
        
        if (profileExists(CamcorderProfile.QUALITY_480P)) {
            resolutions.add(Videocamera.getProfileVideoSize(CamcorderProfile.QUALITY_480P));
        }
        
        if (profileExists(CamcorderProfile.QUALITY_CIF)) {
            resolutions.add(Videocamera.getProfileVideoSize(CamcorderProfile.QUALITY_CIF));
        }
        
        if(com.evbeto.android.corecamera.Util.isIcsMr1()) {
            if (profileExists(CamcorderProfile.QUALITY_QVGA)) {
                resolutions.add(Videocamera
                        .getProfileVideoSize(CamcorderProfile.QUALITY_QVGA));
            }
        }
        
        if (profileExists(CamcorderProfile.QUALITY_QCIF)) {
            resolutions.add(Videocamera.getProfileVideoSize(CamcorderProfile.QUALITY_QCIF));
        }
        
        // Extended sizes are added only when not already present, so a camera size equal to a
        // profile size is listed once. The parameters are read from
        // CameraSettings.getCameraObject() on the first such call only.
        if(supportExtended) {
            if(sSupportedVideoSizes == null) {
                sSupportedVideoSizes = new ArrayList<Size>();
                ICameraParameters parameters = CameraSettings.getCameraObject().getParameters();
                if(parameters.getSupportedVideoSizes() != null) {
                    sSupportedVideoSizes.addAll(parameters.getSupportedVideoSizes());
                }
            }
            for(Size size : sSupportedVideoSizes) {
                VideoSize videoSize = new VideoSize(size.width, size.height);
                if(!resolutions.contains(videoSize)) {
                    resolutions.add(videoSize);
                }
            }
        }
        
        // Because each call sorts the list largest first, index i of every array built from it
        // refers to the same size, as long as the device state and the cache do not change between
        // calls.
        resolutions.sortResolutionsDescending();
        
        return resolutions;
    }
    
    
    
    /**
     * Starts from the highest available profile, replaces its frame size with 3840x2160 and scales
     * its bit rate by 2.8; for example, a 17,000,000 bps profile becomes about 47,600,000 bps.
     */
    private static CamcorderProfile get4KProfile() {
        CamcorderProfile cProfile = Videocamera.getHighestProfile();
        
        cProfile.videoFrameWidth = 3840;
        cProfile.videoFrameHeight = 2160;
        cProfile.videoBitRate = (int)((float)cProfile.videoBitRate*2.8f);
        
        return cProfile;
    }
    
    /**
     * Three device checks return true outright. Otherwise 4K is offered unless the camera runs in
     * compat mode or the device gets the full-frame profile, so a full-frame device only gets 4K
     * through one of the first three checks.
     */
    public static boolean supports4K(Context context) { 
        
        if(CameraSettings.isSamsungGalaxyS5()) {
            return true;
        } else if(CameraSettings.isSamsungGalaxyNote3SD()) {
            return true;
        } else if(CameraSettings.isMaker("oppo") && CameraSettings.isModel("x9007")) {
            return true;
        } else {
          if(CameraInterface.isCameraCompat(context) || supportsNexus5FullFrameProfile()) {
              return false;
          } else {
              return true;
          }
        }
    }
    
    /**
     * Same bit-rate scaling as get4KProfile, but with a 3264x2448 frame.
     */
    private static CamcorderProfile getNexus5FullFrameProfile() {
        CamcorderProfile cProfile = Videocamera.getHighestProfile();
        
        cProfile.videoFrameWidth = 3264;
        cProfile.videoFrameHeight = 2448;
        cProfile.videoBitRate = (int)((float)cProfile.videoBitRate*2.8f);
        
        return cProfile;
    }
    
    public static boolean supportsNexus5FullFrameProfile() {
        return CameraSettings.isLgNexus5();
    }
    
    
    public static String[] getAvailableVideoResolutionsAsArray(Context context) {
        return getAvailableVideoResolutionsAsArray(context, false);
    }
    
    /**
     * Labels follow the list's sorted order; for example, 1920x1080 becomes "1920x1080 (2.1 MP
     * 16:9 Full HD)".
     */
    public static String[] getAvailableVideoResolutionsAsArray(Context context, boolean supportExtended) {
        
        VideoSizeList resolutions = getVideoResolutions(context, supportExtended);

        String[] videoResolutions = new String[resolutions.size()];
        for (int i = 0; i < resolutions.size(); i++) {
            videoResolutions[i] = getSizeDescription(resolutions.get(i).width, resolutions.get(i).height);
        }
        return videoResolutions;
    }
    
    /**
     * Same labels as getAvailableVideoResolutionsAsArray, with a prefix on those above
     * LITE_LIMIT_SIZE. For example, 1920x1080 has 2,073,600 pixels, which is over 921,600, so its
     * label gets "[PRO] ", while 1280x720 is left as is.
     */
    public static String[] getAvailableVideoResolutionsAsArrayLite(Context context, boolean supportExtended) {
        
        VideoSizeList resolutions = getVideoResolutions(context, supportExtended);

        String[] descriptions = getAvailableVideoResolutionsAsArray(context, supportExtended);
        
        for (int i = 0; i < resolutions.size(); i++) {
            if(resolutions.get(i).width*resolutions.get(i).height>LITE_LIMIT_SIZE) {
                descriptions[i] = String.format("[PRO] %s", descriptions[i]);
            }
        }
        return descriptions;
        
    }
    
    
    public static String getSizeDescription(int width, int height) {
        String pictureSizeFormat = getPictureSizeFormatDescription(width, height);
        return String.format("%dx%d (%s)", width, height,
                pictureSizeFormat);
   }
    
    /**
     * Joins a megapixel figure with an aspect tag and a format name when those match. For
     * 3840x2160: 8294400 / 1,000,000 = 8.2944, shown as "8.3 MP"; 3840/2160 equals 16/9 as a
     * float, which adds "16:9"; height 2160 adds "4K UHD". The result is "8.3 MP 16:9 4K UHD".
     */
    private static String getPictureSizeFormatDescription(int w, int h) {
        List<String> desc = new ArrayList<String>();
        DecimalFormat df = new DecimalFormat("#.#");
        float nUnits = (float) w * h / 1000000;
        desc.add(df.format(nUnits) + " MP");

        float ratio = (float) w / h;
        // Ratios are compared as exact floats, so a size gets a tag only when its ratio gives the
        // same float as the fraction; any other ratio adds no tag.
        if (ratio == (float) 16 / 9)
            desc.add("16:9");
        else if (ratio == (float) 4 / 3)
            desc.add("4:3");
        else if (ratio == (float) 3 / 2)
            desc.add("3:2");
        else if (ratio == (float) 15 / 9)
            desc.add("15:9");

        // Format names depend mainly on height: at 1080 or 1088 only widths 2048 and 1920 get a
        // name, and 480 or 486 is "NTSC SD" only at width 720 and plain "SD" otherwise.
        switch (h) {
        case 2160:
            desc.add("4K UHD");
            break;
        case 1080:
        case 1088:
            if (w == 2048) {
                desc.add("2K");
            } else if (w == 1920) {
                desc.add("Full HD");
            }
            break;
        case 720:
            desc.add("HD");
            break;
        case 480:
        case 486:
            switch (w) {
            case 720:
                desc.add("NTSC SD");
                break;
            default:
                desc.add("SD");
            }
            break;
        case 576:
            desc.add("PAL SD");
        }
        
        final StringBuilder formatDesc = new StringBuilder();
        // desc always holds the megapixel entry, so desc.get(0) cannot fail.
        formatDesc.append(desc.get(0));
        for (int i = 1; i < desc.size(); i++)
            formatDesc.append(" ").append(desc.get(i));
        return formatDesc.toString();
    }
    
    
    public static String[] getAvailableVideoResolutionsAsIndices(Context context) {
        return getAvailableVideoResolutionsAsIndices(context, false);
    }
    
    /**
     * Keys are each VideoSize's toString, in the same sorted order as the labels for the same
     * supportExtended value.
     */
    public static String[] getAvailableVideoResolutionsAsIndices(Context context, boolean supportExtended) {
        
        int i;
        
        VideoSizeList resolutions = getVideoResolutions(context, supportExtended);

        String[] videoResolutions = new String[resolutions.size()];
        for (i = 0; i < videoResolutions.length; i++) {
            videoResolutions[i] = resolutions.get(i).toString();
        }
        
        return videoResolutions;
    }
    
    /**
     * An entry is enabled exactly when its pixel count is at most LITE_LIMIT_SIZE, the inverse of
     * the [PRO] marking.
     */
    public static boolean[] getAvailableVideoResolutionsEnabled(Context context, boolean supportExtended) {
        
        int i;
        
        VideoSizeList resolutions = getVideoResolutions(context, supportExtended);

        boolean[] videoEnabled = new boolean[resolutions.size()];
        for (i = 0; i < videoEnabled.length; i++) {
            videoEnabled[i] = !(resolutions.get(i).width*resolutions.get(i).height>LITE_LIMIT_SIZE);
        }

        return videoEnabled;
    }
    
    /**
     * Same length and order as the other arrays, with every entry enabled.
     */
    public static boolean[] getAvailableVideoResolutionsEnabledAll(Context context, boolean supportExtended) {
        
        int i;
        
        VideoSizeList resolutions = getVideoResolutions(context, supportExtended);

        boolean[] videoEnabled = new boolean[resolutions.size()];
        for (i = 0; i < videoEnabled.length; i++) {
            videoEnabled[i] = true;
        }

        return videoEnabled;
    }
    
    
    /**
     * In non-compat mode the camera is cast to Camera2DeviceCamera and given the recorder's
     * surface. MediaRecorder.getSurface only works after prepare() with a surface video source, so
     * the recorder must be prepared first. In compat mode the legacy camera object is passed to
     * setCamera, and any other camera type throws.
     */
    public static void setMediaRecorderCamera(Context context, MediaRecorder mediaRecorder, ICamera camera) {
        if(!CameraInterface.isCameraCompat(context)) {
            setMediaRecorderCamera21(mediaRecorder, camera);
        } else if(camera instanceof CompatDeviceCamera) {
            mediaRecorder.setCamera(((CompatDeviceCamera) camera).getCameraObject());
        } else {
            throw new IllegalArgumentException("Camera object is neither Compat nor Camera2");
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setMediaRecorderCamera21(MediaRecorder mediaRecorder, ICamera camera) {
        ((Camera2DeviceCamera) camera).setMediaRecorderSurface(mediaRecorder.getSurface());
    }
    
    /**
     * Undoes setMediaRecorderCamera: the camera2 path clears the recorder surface by passing null,
     * and the compat path has nothing to undo.
     */
    public static void resetMediaRecorderCamera(Context context, MediaRecorder mediaRecorder, ICamera camera) {
        if(!CameraInterface.isCameraCompat(context)) {
            resetMediaRecorderCamera21(camera);
        } else if(camera instanceof CompatDeviceCamera) {
            // compat cameras need no reset
        } else {
            throw new IllegalArgumentException("Camera object is neither Compat nor Camera2");
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void resetMediaRecorderCamera21(ICamera camera) {
        ((Camera2DeviceCamera) camera).setMediaRecorderSurface(null);
    }
    
    
    /**
     * Only camera2 cameras are started here; for any other camera this does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startPreview(ICamera camera) {
        if(camera instanceof Camera2DeviceCamera) {
            camera.startPreview();
        }
    }


    
}
