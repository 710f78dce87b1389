/*
 * Adapts the camera2 API to the ICamera interface. A static create opens a device by index on its
 * own handler thread and blocks until the open callback reports. startPreview builds a capture
 * session from the preview target, the JPEG and RAW readers, a YUV preview reader and an optional
 * recorder surface, and updatePreview installs the repeating request built by CameraParameters.
 * Every capture result passes through processCaptureResult, which keeps AE and flash flags and
 * forwards sensor, flash, focus and face events to listeners on the UI thread. takePicture may run
 * a flash precapture, then fires a JPEG capture or a JPEG+RAW burst and hands DNG bytes to a
 * storage pool.
 */
package com.evbeto.android.interop.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evbeto.android.interop.camera.IAutoFocusCallback;
import com.evbeto.android.interop.camera.IAutoFocusMoveCallback;
import com.evbeto.android.interop.camera.ICamera;
import com.evbeto.android.interop.camera.ICameraCallback;
import com.evbeto.android.interop.camera.ICameraParameters;
import com.evbeto.android.interop.camera.IConcurrentCamera;
import com.evbeto.android.interop.camera.IErrorCallback;
import com.evbeto.android.interop.camera.IFaceDetectionListener;
import com.evbeto.android.interop.camera.IOnZoomChangeListener;
import com.evbeto.android.interop.camera.IPictureCallback;
import com.evbeto.android.interop.camera.IPreviewCallback;
import com.evbeto.android.interop.camera.IPreviewStartCallback;
import com.evbeto.android.interop.camera.ISetCameraCallback;
import com.evbeto.android.interop.camera.IShutterCallback;
import com.evbeto.android.interop.camera.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requires API 21 because every camera2 class used here first appears there. The class is itself
 * the ImageReader listener for the YUV preview reader, and its frames reach onImageAvailable
 * below.
 */
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class Camera2DeviceCamera implements ICamera, ISetCameraCallback, ImageReader.OnImageAvailableListener, IConcurrentCamera {

    private static final String TAG = "Camera2DeviceCamera";

    /**
     * Set only by the open callback in create, and null until then; startPreview, updatePreview
     * and takePicture return early while it is null.
     */
    private CameraDevice mCameraDevice;
    /**
     * Set together with the device in onOpened; takePicture uses it to fetch the characteristics
     * that each DngCreator needs.
     */
    private CameraManager mCameraManager;

    /**
     * Sizes both the storage executor's pool and its work queue, so four DNG writes can run and
     * four more can wait.
     */
    private static final int JOB_POOL_SIZE = 4;
    /**
     * Runs StorageJob instances submitted from the RAW listener. getCurrentJobCount reads its
     * active count, and release shuts it down.
     */
    private BlockingThreadPoolExecutor mThreadExecutor;
    private Semaphore mThreadSemaphore;


    /**
     * Only one of this and mSurface is non-null after a setter runs, because setPreviewDisplay and
     * setPreviewTexture each clear the other.
     */
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    private IFaceDetectionListener mFaceDetectionListener = null;

    private ICameraCallback mCameraCallback = null;

    private IAutoFocusCallback mAutofocusCallback = null;

    private IAutoFocusMoveCallback mAutofocusMoveCallback = null;

    /**
     * Hosts the repeating-request capture callback, so processCaptureResult runs here for preview
     * frames.
     */
    private HandlerThread mPreviewThread = null;
    private Handler mPreviewHandler = null;
    /**
     * Created lazily by startPreview. It is stored so that release can quit it, though session
     * callbacks are posted to the StartPreview thread instead.
     */
    private HandlerThread mSessionThread = null;
    private Handler mSessionHandler = null;

    /**
     * Assigned only in onConfigured; startPreview reuses it unless it is null or a
     * recorder-surface change has been flagged.
     */
    private CameraCaptureSession mCaptureSession;

    /**
     * Each reader is created lazily on the first startPreview and then kept, so its size and
     * format are fixed for the life of this object.
     */
    private ImageReader mJpegReader;
    private ImageReader mRawReader;
    private ImageReader mPreviewImageReader;
    private IPreviewCallback mPreviewCallback;
    private HandlerThread mPreviewCallbackThread;
    private Handler mPreviewCallbackHandler;

    /**
     * Set by setMediaRecorderSurface and consumed by the next startPreview, which then builds a
     * new session instead of reusing the old one.
     */
    private boolean mSessionUpdateRequired = false;

    private CameraParameters mCameraParameters;

    private HandlerThread mCameraPictureThread = null;
    private Handler mCameraPictureHandler = null;

    /**
     * Last flash states reported to mCameraCallback; processCaptureResult compares each result
     * against them so listeners hear only about changes.
     */
    private boolean mFlashCharging = false;
    private boolean mFlashRequired = false;
    /**
     * Last lens-moving state sent to the move callback; it is written on the UI thread inside the
     * posted runnables.
     */
    private boolean mLensMoving = false;

    private Context mContext;

    /**
     * Built from each completed still capture and cleared by the RAW listener after one use, so a
     * DNG is never written twice from the same creator.
     */
    private DngCreator mDngCreator;
    private CaptureRequest mRawCaptureRequest = null;

    private IPreviewStartCallback mPreviewStartCallback = null;
    private HandlerThread mStartPreviewThread = null;
    private Handler mStartPreviewHandler = null;
    /**
     * Polled by startPreviewSync; set by either session callback or by the reuse path in
     * startPreview.
     */
    private boolean mStartPreviewFlag = false;

    /**
     * Polled by updatePreviewSync and set by any completed frame of the repeating request.
     */
    private boolean mUpdatePreviewFlag = false;

    /**
     * Derived from every result by processCaptureResult and read by doPreCapture to decide whether
     * to fire the flash and when to stop waiting.
     */
    private boolean mAePrecaptureFlag = false;
    private boolean mAeConverged = false;
    private boolean mAeFlashRequired = false;

    /**
     * Lets only one YUV frame copy run at a time; frames that arrive during a copy are skipped.
     */
    private AtomicBoolean mPreviewCallbackProcessing;

    /**
     * Upper bound, in milliseconds, for both sync preview waits (4000 ms = 4 s).
     */
    private static final long PREVIEW_TIMEOUT = 4000;

    private Surface mMediaRecorderSurface;

    /**
     * Kept only so that release can quit the thread that delivered the open callbacks.
     */
    private HandlerThread mCameraOpenThread = null;

    /**
     * Closes the session and the device, then the readers, the handler threads and the storage
     * pool that the camera started. DNG writes already queued still finish.
     */
    @Override
    public void release() {
        if (mCaptureSession != null) {
            mCaptureSession.close();
        }
        mCameraDevice.close();
        for (ImageReader reader : new ImageReader[]{mJpegReader, mRawReader, mPreviewImageReader}) {
            if (reader != null) reader.close();
        }
        for (HandlerThread thread : new HandlerThread[]{mPreviewThread, mSessionThread, mPreviewCallbackThread, mCameraPictureThread, mStartPreviewThread, mCameraOpenThread}) {
            // quitSafely lets messages already posted to each looper run before the thread ends.
            if (thread != null) thread.quitSafely();
        }
        mThreadExecutor.shutdown();
    }

    @Override
    public void unlock() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void reconnect() throws IOException {

    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        Log.e("KAMERA2", "setPreviewDisplay()");
        // The new surface reaches the camera only when startPreview next builds a session; an
        // existing session keeps its old outputs.
        mSurface = holder.getSurface();
        mSurfaceTexture = null;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
        // The texture is wrapped in a new Surface by startPreview and by getSurface; nothing is
        // configured here.
        mSurfaceTexture = surfaceTexture;
        mSurface = null;
    }

    /**
     * Returns a fresh Surface wrapping the texture on every call when a texture is set, otherwise
     * the holder's surface, or null when neither setter ran. updatePreview uses it both as its
     * null check and as the preview target.
     */
    private Surface getSurface() {

        Surface ret = null;

        if (mSurfaceTexture != null) {
            ret = new Surface(mSurfaceTexture);
        } else {
            ret = mSurface;
        }

        return ret;

    }


    /**
     * Reports the storage executor's active count, so callers can see how many DNG writes are in
     * progress.
     */
    @Override
    public int getCurrentJobCount() {
        return mThreadExecutor.getActiveCount();
    }

    /**
     * Returns silently without a device or a preview target. It collects every output the session
     * may need, then creates a session only when none exists or a recorder-surface change is
     * pending. Creation is asynchronous: onConfigured stores the session and starts the repeating
     * request on the StartPreview thread. Otherwise the existing session is kept and only the
     * repeating request is replaced.
     */
    @Override
    public void startPreview() {

        if (mCameraDevice == null) return;

        if (mSurfaceTexture == null && mSurface == null) return;

        Log.e("KAMERA2", "startPreview()");

        try {

            Surface lSurface = null;

            if (mSurfaceTexture != null) {

                final SurfaceTexture texture = mSurfaceTexture;

                assert texture != null;
                // The texture's buffer size decides the size at which this output is configured,
                // so it must be set before wrapping; a 1920x1080 preview size gives a 1920x1080
                // texture output.
                texture.setDefaultBufferSize(getParameters().getPreviewSize().width, getParameters().getPreviewSize().height);
                lSurface = new Surface(texture);

            } else {
                lSurface = mSurface;
            }

            List<Surface> surfaces = new ArrayList<>(1);

            surfaces.add(lSurface);

            // The picture size matters only on the first call, when the JPEG reader is created
            // with it.
            final int width = getParameters().getPictureSize().width;
            final int height = getParameters().getPictureSize().height;

            // JPEG and RAW outputs are added only when the recording hint is off, RAW only where
            // the camera supports raw capture. Each reader is created once with the sizes current
            // at that time, so later picture-size changes do not resize it.
            if (!getInternalParameters().getRecordingHint()) {
                if (mJpegReader == null) {
                    mJpegReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
                }

                surfaces.add(mJpegReader.getSurface());
            }

            if (!getInternalParameters().getRecordingHint() && getInternalParameters().isRawCaptureSupported()) {
                if (mRawReader == null) {
                    Size sensorSize = getInternalParameters().getSensorActiveRegionSize();
                    // RAW frames use the sensor's active region size rather than the picture size,
                    // and one image may be held at a time.
                    mRawReader = ImageReader.newInstance(sensorSize.width, sensorSize.height, ImageFormat.RAW_SENSOR, 1);
                }

                surfaces.add(mRawReader.getSurface());
            }

            // The YUV reader is always added to the session, even with no preview callback, so
            // setting a callback later needs only a new repeating request from updatePreview and
            // not a new session.
            if (mPreviewImageReader == null) {

                mPreviewImageReader = ImageReader.newInstance(getParameters().getPreviewSize().width, getParameters().getPreviewSize().height, ImageFormat.YUV_420_888, 1);

                if (mPreviewCallbackThread == null) {
                    mPreviewCallbackThread = new HandlerThread("CameraPreviewCallback");
                    mPreviewCallbackThread.start();
                }

                if (mPreviewCallbackHandler == null) {
                    mPreviewCallbackHandler = new Handler(mPreviewCallbackThread.getLooper());
                }

                // Frames from this reader reach onImageAvailable on the CameraPreviewCallback
                // thread, away from both preview and UI threads.
                mPreviewImageReader.setOnImageAvailableListener(this, mPreviewCallbackHandler);

            }

            surfaces.add(mPreviewImageReader.getSurface());

            // The session state callbacks below run on this thread.
            if (mStartPreviewThread == null) {
                mStartPreviewThread = new HandlerThread("StartPreview");
                mStartPreviewThread.start();
            }

            if (mStartPreviewHandler == null) {
                mStartPreviewHandler = new Handler(mStartPreviewThread.getLooper());
            }

            if(mMediaRecorderSurface != null) {
                surfaces.add(mMediaRecorderSurface);
            }

            if (mSessionHandler == null) {
                mSessionThread = new HandlerThread("CameraSessionThread");
                mSessionThread.start();
                mSessionHandler = new Handler(mSessionThread.getLooper());
            }

            boolean lReconfigureSessionRequired = false;

            // Consuming the flag here means one recorder-surface change causes exactly one session
            // rebuild.
            if(mSessionUpdateRequired) {
                mSessionUpdateRequired = false;
                lReconfigureSessionRequired = true;
            }

            if(mCaptureSession == null || lReconfigureSessionRequired) {

                mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        mCaptureSession = session;
                        updatePreview();
                        // The flag is set after updatePreview returns, so startPreviewSync ends
                        // once the repeating request has been submitted, not when the first frame
                        // arrives.
                        mStartPreviewFlag = true;
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        // Failure also sets the flag, so startPreviewSync does not wait out the
                        // whole timeout; mCaptureSession keeps its previous value.
                        mStartPreviewFlag = true;
                    }
                }, mStartPreviewHandler);

            } else {
                updatePreview();
                mStartPreviewFlag = true;
                // mPreviewStartCallback is called only on this reuse path, with true; neither
                // session callback above calls it.
                if (mPreviewStartCallback != null) {
                    mPreviewStartCallback.onPreviewStart(this, true);
                }
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    public void setPreviewStartCallback(IPreviewStartCallback cb) {
        mPreviewStartCallback = cb;
    }

    /**
     * Takes effect only at the next startPreview, which rebuilds the session with this surface.
     * Passing null also forces a rebuild without it.
     */
    public void setMediaRecorderSurface(Surface pSurface) {
        mMediaRecorderSurface = pSurface;
        mSessionUpdateRequired = true;
    }

    /**
     * Replaces the session's repeating request with one built from the current parameters. It
     * targets the preview surface, the YUV reader when a preview callback is set, and the recorder
     * surface. Every target must already be a session output, which is why a new recorder surface
     * needs startPreview first. Each completed frame runs processCaptureResult on the
     * CameraPreview thread and sets mUpdatePreviewFlag.
     */
    public void updatePreview() {


        // An early return leaves mUpdatePreviewFlag unset, so updatePreviewSync then waits the
        // full PREVIEW_TIMEOUT.
        if (mCameraDevice == null || mCaptureSession == null || getSurface() == null) return;

        try {

            if (mPreviewHandler == null) {
                mPreviewThread = new HandlerThread("CameraPreview");
                mPreviewThread.start();
                mPreviewHandler = new Handler(mPreviewThread.getLooper());
            }

            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(getSurface());
            if (mPreviewCallback != null) {
                surfaces.add(mPreviewImageReader.getSurface());
            }

            if(mMediaRecorderSurface != null) {
                surfaces.add(mMediaRecorderSurface);
            }

            mCaptureSession.setRepeatingRequest(getInternalParameters().buildRequest(surfaces), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    processCaptureResult(result);
                    // Any completed frame of the new request counts, so the flag means at least
                    // one frame used the new settings.
                    mUpdatePreviewFlag = true;
                }
            }, mPreviewHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


    }

    /**
     * Waits for the session's onConfigured or onConfigureFailed, or for the existing session's
     * repeating request to be replaced, bounded by PREVIEW_TIMEOUT.
     * If startPreview returns early, the flag is never set and the full timeout passes.
     */
    public void startPreviewSync() {

        // The flag is cleared first so that a value left over from an earlier start is not taken
        // as success.
        mStartPreviewFlag = false;

        startPreview();

        Utils.waitForCondition(new Utils.Condition() {
            @Override
            public boolean evaluate() {
                return mStartPreviewFlag;
            }
        }, PREVIEW_TIMEOUT);
    }

    /**
     * Same wait pattern as startPreviewSync, but it ends at the first completed frame of the new
     * repeating request.
     */
    public void updatePreviewSync() {

        mUpdatePreviewFlag = false;

        updatePreview();

        Utils.waitForCondition(new Utils.Condition() {
            @Override
            public boolean evaluate() {
                return mUpdatePreviewFlag;
            }
        }, PREVIEW_TIMEOUT);
    }

    /**
     * Only the repeating request stops; the session and readers stay, so the next startPreview
     * reuses the session and just resubmits the request.
     */
    @Override
    public void stopPreview() {

        if (mCaptureSession != null) {
            try {
                mCaptureSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The request is resubmitted only when the callback object changes, so setting the same one
     * twice does nothing. Setting null drops the YUV reader from the request, and onImageAvailable
     * then stops receiving frames.
     */
    @Override
    public void setPreviewCallback(IPreviewCallback cb) {
        boolean lChanged = (cb != mPreviewCallback);
        mPreviewCallback = cb;
        if(lChanged) {
            updatePreview();
        }
    }

    @Override
    public void setOneShotPreviewCallback(IPreviewCallback cb) {

    }

    /**
     * Same as setPreviewCallback, except that a changed callback goes through the blocking restart
     * below.
     */
    @Override
    public void setPreviewCallbackWithBuffer(IPreviewCallback cb) {

        boolean lChanged = (cb != mPreviewCallback);
        mPreviewCallback = cb;

        if(lChanged) {
            // Unlike setPreviewCallback, this restarts preview and blocks for up to
            // PREVIEW_TIMEOUT.
            startPreviewSync();
        }
    }

    /**
     * Buffers are not used; onImageAvailable allocates a new array for every frame it delivers.
     */
    @Override
    public void addCallbackBuffer(byte[] callbackBuffer) {

    }

    /**
     * Only "auto" and "macro" modes start an AF run. The callback is stored after the request is
     * applied, and processCaptureResult reports it on the first FOCUSED_LOCKED or
     * NOT_FOCUSED_LOCKED result, then clears it. In every other mode the callback gets success at
     * once, on the caller's thread.
     */
    @Override
    public void autoFocus(IAutoFocusCallback cb) {

        if (getParameters().getFocusMode().equals("auto") || getParameters().getFocusMode().equals("macro")) {
            CameraParameters p = getInternalParameters();
            p.doAutofocus();
            // setParameters applies the AF trigger through startPreview or updatePreview,
            // depending on the dirty flag.
            setParameters(p);
            mAutofocusCallback = cb;
        } else {
            if (cb != null) {
                // no autofocus in this focus mode: report success right away
                cb.onAutoFocus(true, this);
            }
        }


    }

    /**
     * The callback is cleared before the cancel is applied, so a lock result still in flight is
     * not reported.
     */
    @Override
    public void cancelAutoFocus() {
        mAutofocusCallback = null;
        CameraParameters p = getInternalParameters();
        p.doCancelAutofocus();
        setParameters(p);
    }

    @Override
    public void setAutoFocusMoveCallback(IAutoFocusMoveCallback cb) {
        mAutofocusMoveCallback = cb;
    }

    @Override
    public void takePicture(IShutterCallback shutter, IPictureCallback raw, IPictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    /**
     * Does nothing without a JPEG callback. It may run a flash precapture, which can block for up
     * to 2 s, resubmits the preview, then captures on the CameraPicture thread: a single JPEG
     * request, or a JPEG+RAW burst. The JPEG bytes go to the callback on the UI thread right away
     * without RAW, or after the DNG has been encoded with RAW. The shutter callback fires once, on
     * the first completed capture.
     */
    @Override
    public void takePicture(final IShutterCallback shutter, final IPictureCallback raw, final IPictureCallback postview, final IPictureCallback jpeg) {

        if (mCameraDevice == null) return;

        if (jpeg != null) {

            // With the recording hint set, the JPEG reader is absent or not in the session.
            if (mCaptureSession == null || mJpegReader == null || getInternalParameters().getRecordingHint()) return;

            preCapture();

            try {

                // RAW needs both device support and the user setting. When both hold, startPreview
                // has already put the RAW reader into the session under the same support check.
                final boolean bShootRaw = getInternalParameters().isRawCaptureSupported() && getInternalParameters().getRawCapture();

                final CountDownLatch rawCaptureLatch = new CountDownLatch(1);

                getInternalParameters().doAutofocusIdle();
                updatePreview();
                getInternalParameters().doAutofocusIdle();

                // The still request uses the preview template and targets only the JPEG reader, so
                // preview surfaces get no frame from it.
                CaptureRequest captureRequest = getInternalParameters().buildRequest(CameraDevice.TEMPLATE_PREVIEW, new Surface[]{mJpegReader.getSurface()});

                // A mutable holder shared by the anonymous listeners; the RAW listener reads the
                // bytes that the JPEG listener stored.
                final ByteArrayData jpegData = new ByteArrayData();

                ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {

                        Image image = reader.acquireLatestImage();
                        // A JPEG image has one plane holding the compressed bytes. They are copied
                        // out before image.close(), after which the buffer can no longer be used.
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        jpegData.data = new byte[buffer.capacity()];
                        buffer.get(jpegData.data);
                        image.close();

                        // With RAW, delivery is left to the RAW listener, so the callback runs
                        // only after the DNG has been queued for storage.
                        if (!bShootRaw) {
                            Utils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    jpeg.onPictureTaken(jpegData.data, Camera2DeviceCamera.this);
                                    Log.e("KAMERA2", "JPEG");
                                }
                            });
                        }

                    }
                };

                // The JPEG listener, the RAW listener and the capture callback all post to this
                // one looper, so they never run at the same time.
                if (mCameraPictureThread == null) {
                    mCameraPictureThread = new HandlerThread("CameraPicture");
                    mCameraPictureThread.start();
                    mCameraPictureHandler = new Handler(mCameraPictureThread.getLooper());
                }

                // The listener is replaced on every call, so only the latest takePicture receives
                // JPEG images.
                mJpegReader.setOnImageAvailableListener(readerListener, mCameraPictureHandler);

                // A burst completes twice, once per request; this flag limits the shutter callback
                // to the first completion.
                final AtomicBoolean bShutterEventCalled = new AtomicBoolean(false);

                CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {

                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {

                        try {

                            // A new DngCreator is made from every completed result; the RAW
                            // listener uses whichever one is current when its image arrives, then
                            // clears it.
                            mDngCreator = new DngCreator(mCameraManager.getCameraCharacteristics(mCameraDevice.getId()), result);

                        } catch (CameraAccessException e) {
                            // Without a creator the RAW listener skips the DNG write but still
                            // delivers the JPEG.
                            mDngCreator = null;
                        }

                        if (shutter != null && !bShutterEventCalled.getAndSet(true)) {

                            Utils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shutter.onShutter();
                                }
                            });
                        }

                        // Still-capture results update the AE, flash and AF state the same way
                        // preview frames do.
                        processCaptureResult(result);
                    }
                };

                mRawCaptureRequest = null;

                if (bShootRaw) {

                    mRawCaptureRequest = getInternalParameters().buildRequest(CameraDevice.TEMPLATE_PREVIEW, new Surface[]{mRawReader.getSurface()});

                    ImageReader.OnImageAvailableListener rawReaderListener = new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(ImageReader reader) {

                            Image image = reader.acquireLatestImage();

                            // The creator is consumed here; a second RAW image with no new
                            // completed result writes nothing.
                            if (mDngCreator != null) {

                                try {

                                    String dngFilename = getInternalParameters().getRawFilename();
                                    File dngFile = new File(dngFilename);

                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                    // The location tag is written only when the parameters hold
                                    // one.
                                    Location lLocation = getInternalParameters().getLocation();

                                    if(lLocation != null) {
                                        mDngCreator.setLocation(lLocation);
                                    }

                                    // The rotation in degrees is turned into a DNG orientation
                                    // value by Utils before it is tagged.
                                    mDngCreator.setOrientation(Utils.getDngOrientationFromDegrees(getInternalParameters().getRotation()));
                                    mDngCreator.setDescription("Camera FV-5");

                                    // The whole DNG is encoded into memory here; the bytes then go
                                    // to the storage pool, so file I/O stays off the picture
                                    // thread.
                                    mDngCreator.writeImage(baos, image);

                                    submitStorageJob(new StorageJob()
                                            .setCompression(getInternalParameters().getRawCompression())
                                            .setData(baos.toByteArray())
                                            .setFilename(dngFilename)
                                            .setContext(mContext));

                                    baos.close();


                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                mDngCreator = null;
                            }

                            image.close();

                            // The JPEG callback still runs after a failed or skipped DNG write, so
                            // the caller always hears about the JPEG in RAW mode.
                            Utils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    jpeg.onPictureTaken(jpegData.data, Camera2DeviceCamera.this);
                                    Log.e("KAMERA2", "JPEG");
                                }
                            });

                            rawCaptureLatch.countDown();
                        }
                    };

                    mRawReader.setOnImageAvailableListener(rawReaderListener, mCameraPictureHandler);

                }

                // The burst lists the JPEG request first and the RAW request second, and their
                // callbacks run on the picture thread.
                if (bShootRaw) {
                    mCaptureSession.captureBurst(Arrays.asList(captureRequest, mRawCaptureRequest), captureListener, mCameraPictureHandler);
                } else {
                    mCaptureSession.capture(captureRequest, captureListener, mCameraPictureHandler);
                }


            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }


    private void submitStorageJob(StorageJob job) {
        mThreadExecutor.execute(job);
    }


    /**
     * Runs for every preview frame and every still capture, on whichever thread delivered the
     * result. It first refreshes the AE and flash flags used by doPreCapture, then posts listener
     * events to the UI thread. Flash-state and lens-movement events are sent only when they
     * change; sensor values and faces are sent for every result.
     */
    private void processCaptureResult(TotalCaptureResult result) {

        if (result != null) {

            if(result.get(CaptureResult.CONTROL_AE_STATE) != null) {

                int state = result.get(CaptureResult.CONTROL_AE_STATE);

                // CONVERGED gives converged without flash, and FLASH_REQUIRED gives converged with
                // flash. Every other state, LOCKED and PRECAPTURE included, clears both flags.
                switch (state) {

                    case CaptureResult.CONTROL_AE_STATE_CONVERGED:
                        mAeConverged = true;
                        mAeFlashRequired = false;
                        break;

                    case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED:
                        mAeConverged = true;
                        mAeFlashRequired = true;
                        break;

                    default:
                        mAeConverged = false;
                        mAeFlashRequired = false;
                }

            }

            if(result.get(CaptureResult.FLASH_STATE) != null) {

                int flashState = result.get(CaptureResult.FLASH_STATE);

                // This is true only while the result reports FIRED, and doPreCapture waits for it
                // together with AE convergence.
                mAePrecaptureFlag = (flashState == CaptureRequest.FLASH_STATE_FIRED);
            }

        }

        if (mCameraCallback != null && result != null) {

            // A key missing from the result is passed on as -1; exposure time is in nanoseconds,
            // as camera2 reports it.
            final long exposureTime = Utils.checkNull(result.get(CaptureResult.SENSOR_EXPOSURE_TIME), -1L);
            final float aperture = Utils.checkNull(result.get(CaptureResult.LENS_APERTURE), -1.0f);
            final int iso = Utils.checkNull(result.get(CaptureResult.SENSOR_SENSITIVITY), -1);

            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraCallback.onSensorParametersChange(iso, exposureTime, aperture);
                }
            });

            boolean flashCharging;

            if (result.get(CaptureResult.FLASH_STATE) != null) {
                flashCharging = result.get(CaptureResult.FLASH_STATE) == CaptureResult.FLASH_STATE_CHARGING;
            } else {
                flashCharging = false;
            }

            // Only transitions are reported. Since the stored value starts false, the first event
            // comes when charging starts, and later charging frames send nothing until it stops.
            if (flashCharging != mFlashCharging) {
                mFlashCharging = flashCharging;

                final boolean flashChargingValue = flashCharging;

                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCameraCallback.onFlashChargingStateChange(flashChargingValue);
                    }
                });
            }

            boolean flashRequired;

            if (result.get(CaptureResult.CONTROL_AE_STATE) != null) {
                flashRequired = result.get(CaptureResult.CONTROL_AE_STATE) == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED;
            } else {
                flashRequired = false;
            }

            if (flashRequired != mFlashRequired) {
                mFlashRequired = flashRequired;

                final boolean flashRequiredValue = flashRequired;

                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCameraCallback.onFlashRequiredStateChange(flashRequiredValue);
                    }
                });

            }

        }

        // A missing AF state counts as INACTIVE, which matches neither locked case, so the
        // callback stays pending. The UI runnable checks and clears the callback again, so if
        // several locked frames post runnables, only the first one reports.
        if (mAutofocusCallback != null && result != null) {

            final int current = Utils.checkNull(result.get(CaptureResult.CONTROL_AF_STATE), CaptureResult.CONTROL_AF_STATE_INACTIVE);
            switch (current) {
                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAutofocusCallback != null) {
                                mAutofocusCallback.onAutoFocus(true, Camera2DeviceCamera.this);
                                mAutofocusCallback = null;
                            }
                        }
                    });
                    break;
                case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAutofocusCallback != null) {
                                mAutofocusCallback.onAutoFocus(false, Camera2DeviceCamera.this);
                                mAutofocusCallback = null;
                            }
                        }
                    });
                    break;
            }

            // Once a lock is seen, the AF parameter is set back to idle; no request is resubmitted
            // here, so the change reaches the camera with the next applied request.
            switch (current) {
                case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    getInternalParameters().doAutofocusIdle();
                    break;
            }

        }

        if (mAutofocusMoveCallback != null && result != null) {

            final int current = Utils.checkNull(result.get(CaptureResult.CONTROL_AF_STATE), CaptureResult.CONTROL_AF_STATE_INACTIVE);

            // The scanning states count as moving. Every other state, including a missing one read
            // as INACTIVE, counts as still, and the callback fires only on a change between the
            // two.
            switch (current) {

                // if the lens is scanning, mark the lens as moving
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                    if (!mLensMoving) {
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLensMoving = true;
                                mAutofocusMoveCallback.onAutoFocusMoving(true, Camera2DeviceCamera.this);
                            }
                        });
                    }
                    break;

                // for all other states, mark the lens as standing still
                default:
                    if (mLensMoving) {
                        Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLensMoving = false;
                                mAutofocusMoveCallback.onAutoFocusMoving(false, Camera2DeviceCamera.this);
                            }
                        });
                    }
                    break;
            }
        }

        if (mFaceDetectionListener != null && result != null) {

            // Posted for every result, whether or not faces are present or have changed.
            final Face faces[] = result.get(CaptureResult.STATISTICS_FACES);

            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFaceDetectionListener != null) {
                        mFaceDetectionListener.onFaceDetection(Utils.translateFaces(faces), Camera2DeviceCamera.this);
                    }
                }
            });
        }

    }


    /**
     * The zoom is set in one step and applied through setParameters; no zoom listener is notified.
     */
    @Override
    public void startSmoothZoom(int value) {
        ICameraParameters p = getParameters();
        p.setZoom(value);
        setParameters(p);
    }

    @Override
    public void stopSmoothZoom() {

    }

    @Override
    public void setDisplayOrientation(int degrees) {

    }

    @Override
    public boolean enableShutterSound(boolean enabled) {
        return false;
    }

    @Override
    public void setZoomChangeListener(IOnZoomChangeListener listener) {
    }


    @Override
    public void setFaceDetectionListener(IFaceDetectionListener listener) {
        mFaceDetectionListener = listener;
    }

    @Override
    public void startFaceDetection() {
        CameraParameters p = (CameraParameters) getParameters();
        p.doStartFaceDetection();
        setParameters(p);
    }

    @Override
    public void stopFaceDetection() {
        CameraParameters p = (CameraParameters) getParameters();
        p.doStopFaceDetection();
        setParameters(p);
    }

    @Override
    public void setCameraCallback(ICameraCallback cb) {
        mCameraCallback = cb;
    }

    @Override
    public void setErrorCallback(IErrorCallback cb) {

    }

    /**
     * Only CameraParameters instances are applied, and any other ICameraParameters is ignored.
     * getParameters hands out the live object, so callers change it in place and pass it back
     * here. When getDirty(1) is true, startPreview runs: with a session in place and no recorder
     * change pending, it resizes the texture buffer, resubmits the request and calls the
     * preview-start callback. Otherwise only the repeating request is replaced.
     */
    @Override
    public void setParameters(ICameraParameters params) {

        if (params instanceof CameraParameters) {

            if (((CameraParameters) params).getDirty(1)) {
                startPreview();
            } else {
                updatePreview();
            }

        }
    }

    /**
     * Returns the shared instance, not a copy; it is null if the characteristics lookup failed in
     * the open callback.
     */
    @Override
    public ICameraParameters getParameters() {
        return mCameraParameters;
    }

    public CameraParameters getInternalParameters() {
        return (CameraParameters) getParameters();
    }

    /**
     * Opens the first id returned by getCameraIdList.
     */
    public static Camera2DeviceCamera create(Context context) {
        return create(context, 0);
    }

    /**
     * Blocks the caller until the open callback reports back through cameraQueue. The queue wait
     * has no timeout; PREVIEW_TIMEOUT is not used here. cameraId indexes getCameraIdList(), so
     * it must be from 0 to count - 1. Returns null on error, disconnect, interrupt or
     * CameraAccessException.
     */
    public static Camera2DeviceCamera create(Context context, int cameraId) {

        final Camera2DeviceCamera instance = new Camera2DeviceCamera();

        instance.mContext = context;

        // Pool size and work-queue capacity both come from JOB_POOL_SIZE, with a 2000 ms
        // keep-alive.
        instance.mThreadExecutor = new BlockingThreadPoolExecutor(JOB_POOL_SIZE, JOB_POOL_SIZE, JOB_POOL_SIZE, 2000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(JOB_POOL_SIZE));
        instance.mThreadSemaphore = new Semaphore(JOB_POOL_SIZE);

        instance.mPreviewCallbackProcessing = new AtomicBoolean(false);

        final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        try {

            // An index outside the id list throws ArrayIndexOutOfBoundsException, which is not
            // caught here.
            final String sCameraId = manager.getCameraIdList()[cameraId];

            // Capacity 1, because each open call reports exactly one outcome to the waiting
            // caller.
            final BlockingQueue<Object> cameraQueue = new ArrayBlockingQueue<Object>(1);

            // The open callbacks run on this dedicated thread, so take() below can block the
            // caller without stopping their delivery, even when the caller is itself a looper
            // thread.
            HandlerThread backgroundThreadCamera = new HandlerThread("CameraOpen");
            backgroundThreadCamera.start();
            instance.mCameraOpenThread = backgroundThreadCamera;
            Handler backgroundHandlerCamera = new Handler(backgroundThreadCamera.getLooper());
            manager.openCamera(sCameraId, new CameraDevice.StateCallback() {

                @Override
                public void onOpened(CameraDevice camera) {
                    instance.mCameraManager = manager;
                    instance.mCameraDevice = camera;
                    try {
                        // If the characteristics lookup fails, the instance is still returned, but
                        // with null parameters.
                        instance.mCameraParameters = CameraParameters.create(instance.mContext, instance.mCameraDevice, manager.getCameraCharacteristics(sCameraId));
                        Log.e("KAMERA2", "open()");
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                    cameraQueue.add(instance);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    // NullCamera only marks failure here, so create returns null.
                    cameraQueue.add(new NullCamera());
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    cameraQueue.add(new NullCamera());
                }
            }, backgroundHandlerCamera);

            try {

                Object initializedObject = cameraQueue.take();

                if (initializedObject instanceof Camera2DeviceCamera) {
                    return (Camera2DeviceCamera) initializedObject;
                } else if (initializedObject instanceof NullCamera) {
                    return null;
                } else {
                    return null;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }


        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Serves the YUV preview reader on the CameraPreviewCallback thread. Frames are not acquired
     * while no callback is set or while a copy is running. The Y, U and V planes are copied back
     * to back into one array: for plane buffers of 307200, 76800 and 76800 bytes, the array is
     * 460800 bytes, with U starting at 307200 and V at 384000. Row and pixel strides are not
     * applied, so any padding in the planes is copied too.
     */
    @Override
    public void onImageAvailable(ImageReader imageReader) {

        if (mPreviewCallback != null && mPreviewCallbackProcessing.compareAndSet(false, true)) {

            final Image image = imageReader.acquireLatestImage();

            ByteBuffer bufferY = image.getPlanes()[0].getBuffer();
            ByteBuffer bufferU = image.getPlanes()[1].getBuffer();
            ByteBuffer bufferV = image.getPlanes()[2].getBuffer();

            final byte[] bytes = new byte[bufferY.capacity() + bufferU.capacity() + bufferV.capacity()];

            bufferY.get(bytes, 0, bufferY.capacity());
            bufferU.get(bytes, bufferY.capacity(), bufferU.capacity());
            bufferV.get(bytes, bufferY.capacity() + bufferU.capacity(), bufferV.capacity());

            image.close();

            // The guard is released once the copy is done, so it covers only copying, and the UI
            // callback may still be running when the next frame is copied.
            mPreviewCallbackProcessing.set(false);

            if(mPreviewCallback != null) {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is checked again on the UI thread because it may have been
                        // cleared after this frame was queued.
                        if (mPreviewCallback != null) {
                            mPreviewCallback.onPreviewFrame(bytes, Camera2DeviceCamera.this);
                        }
                    }
                });
            }

        }

    }

    /**
     * Flash modes "off" and "torch" skip the precapture; every other mode goes on to doPreCapture.
     */
    private void preCapture(){

        if("off".equals(getInternalParameters().getFlashMode()) || "torch".equals(getInternalParameters().getFlashMode())) {
            return;
        } else {
            doPreCapture();
        }

    }

    /**
     * In "auto" mode, when the latest result showed AE converged and no flash needed, nothing is
     * done. Otherwise the flash mode is set to TORCH and applied, and the caller blocks for up to
     * 2000 ms until a result reports the flash FIRED while AE is converged. For example, "auto"
     * after a FLASH_REQUIRED result runs the precapture; "auto" after CONVERGED returns at once.
     */
    private void doPreCapture() {

        if("auto".equals(getInternalParameters().getFlashMode()) && mAeConverged && !mAeFlashRequired) {
            return;
        }

        // Cleared first so that a FIRED state from an earlier result cannot end the wait before
        // the torch request takes effect.
        mAePrecaptureFlag = false;

        final CameraParameters p = getInternalParameters();
        p.getInternalBuilder().set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        setParameters(p);

        Utils.waitForCondition(new Utils.Condition() {

            @Override
            public boolean evaluate() {
                return mAePrecaptureFlag && mAeConverged;
            }

        }, 2000);



    }


}
