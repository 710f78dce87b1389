/*
 * Drives one camera2 device behind the CameraController interface. open blocks its caller until
 * the device callback, delivered on its own handler thread, hands back a ready controller or a
 * failure marker through a one-slot queue. setPreviewDisplay must supply a surface before
 * startPreview can build a capture session from the preview surface and whichever JPEG, raw, YUV
 * and extra outputs apply. Once the session is configured, updateRepeatingRequest streams requests
 * built by the shared Camera2Parameters. Every capture result, from the repeating stream or a
 * one-off autofocus capture, goes through processCaptureResult, which turns focus and face data
 * into tasks posted to the main thread.
 */
package app.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.camera.AutoFocusCallback;
import app.camera.CameraController;
import app.camera.CameraParameters;
import app.camera.FaceDetectionListener;
import app.camera.PreviewCallback;
import app.camera.Size2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller implements CameraController, ImageReader.OnImageAvailableListener {
    /**
     * Token passed to postDelayedUnique; pendingTokens is searched with equals, so only one
     * focus-success task can wait on the main thread at a time.
     */
    public static final Integer CALLBACK_TOKEN = new Integer(10001);
    public FaceDetectionListener faceListener;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public Surface previewSurface;
    /**
     * When set, this surface is added to the session outputs and to every repeating request.
     */
    public Surface extraSurface;
    public Camera2Parameters settings;
    public AutoFocusCallback focusCallback;
    public Handler previewHandler;
    /**
     * Set when a result shows an active AF scan and cleared when the locked state is reported.
     */
    public boolean awaitingFocus;
    public HandlerThread previewThread;
    public HandlerThread sessionThread;
    public Handler sessionHandler;
    /**
     * Forces the next startPreview to build a new session; startPreview clears it as soon as it
     * reads it.
     */
    public boolean restartSession;

    public ImageReader yuvReader;
    public PreviewCallback previewCallback;
    /**
     * True only while onImageAvailable copies a frame; a call that finds it set returns without
     * acquiring an image.
     */
    public AtomicBoolean processing;
    public HandlerThread callbackThread;
    public Handler callbackHandler;
    public ImageReader jpegReader;
    public ImageReader rawReader;

    public HandlerThread startThread;
    public Handler startHandler;
    public HandlerThread openThread;
    /**
     * Set by either session callback, so it marks that configuration finished, not that it
     * succeeded.
     */
    public boolean configured;
    public Context context;

    public Camera2Controller() {
        faceListener = null;
        focusCallback = null;
        awaitingFocus = false;
        previewThread = null;
        previewHandler = null;
        sessionThread = null;
        sessionHandler = null;
        restartSession = false;
        startThread = null;
        startHandler = null;
        configured = false;
    }

    /**
     * Blocks the calling thread until the camera at this position in getCameraIdList opens or
     * fails. Returns null when the lookup or open throws CameraAccessException, when the
     * parameters cannot be built, when the device disconnects or errors before opening, or when
     * the wait is interrupted.
     */
    public static Camera2Controller open(Context context, int index) {
        final Camera2Controller controller = new Camera2Controller();
        controller.context = context;

        controller.processing = new AtomicBoolean(false);
        // Capacity one: the first answer, the controller or an OpenFailed marker, is the one open
        // returns.
        final ArrayBlockingQueue<Object> openQueue = new ArrayBlockingQueue<>(1);

        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            final String cameraId = cameraManager.getCameraIdList()[index];

            // Device callbacks run on this thread, not the caller's, so the take() below cannot
            // keep them from being delivered. The thread is kept in openThread and quit by
            // release.
            HandlerThread cameraThread = new HandlerThread("CameraOpen");
            cameraThread.start();
            controller.openThread = cameraThread;
            Handler cameraHandler = new Handler(cameraThread.getLooper());

            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // The device is stored before the parameters. If reading the characteristics
                    // or building the requests fails (the device went away), the open fails.
                    controller.cameraDevice = camera;
                    try {
                        controller.settings = Camera2Parameters.create(context, camera, cameraManager.getCameraCharacteristics(cameraId));
                        Log.e("KAMERA2", "open()");
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                        camera.close();
                        openQueue.add(new OpenFailed());
                        return;
                    }

                    openQueue.add(controller);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Guarded by remaining capacity because add throws IllegalStateException on a
                    // full queue, which happens when an answer is already waiting.
                    if (openQueue.remainingCapacity() > 0) {
                        openQueue.add(new OpenFailed());
                    }
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    if (openQueue.remainingCapacity() > 0) {
                        openQueue.add(new OpenFailed());
                    }
                }
            }, cameraHandler);

            try {
                // Waits without a timeout; an interrupt ends the wait and open returns null.
                Object result = openQueue.take();
                if (result instanceof Camera2Controller) {
                    return (Camera2Controller) result;
                } else if (result instanceof OpenFailed) {
                    return null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs for each completed capture: on the preview handler thread for the repeating request,
     * and on the looper of the thread that submitted the autofocus capture. Focus and face results
     * reach listeners only through tasks posted to the main thread.
     */
    public static void processCaptureResult(Camera2Controller controller, TotalCaptureResult result) {
        // Missing keys leave a state at 0, CONTROL_AF_STATE_INACTIVE, which has no case in the
        // switch below.
        Integer autoFocusState = 0;
        Integer autoExposureState = 0;
        Integer flashState = 0;

        // Capture exposure state etc.
        if (result != null) {
            if (result.get(CaptureResult.CONTROL_AE_STATE) != null) {
                autoExposureState = result.get(CaptureResult.CONTROL_AE_STATE);
            }

            if (result.get(CaptureResult.FLASH_STATE) != null) {
                flashState = result.get(CaptureResult.FLASH_STATE);
            }
        }

        // Wait for focus
        if (controller.focusCallback != null && result != null) {
            if (result.get(CaptureResult.CONTROL_AF_STATE) != null) {
                autoFocusState = result.get(CaptureResult.CONTROL_AF_STATE);
            }

            Integer afTrigger = 0;
            if (result.get(CaptureResult.CONTROL_AF_TRIGGER) != null) {
                afTrigger = result.get(CaptureResult.CONTROL_AF_TRIGGER);
            }

            // A scan must be seen first, so a locked state left over from an earlier cycle reports
            // nothing.
            if (autoFocusState == CameraMetadata.CONTROL_AF_STATE_ACTIVE_SCAN) {
                controller.awaitingFocus = true;
            }

            switch (autoFocusState) {
                // A lock after a scan posts one success task and clears awaitingFocus. If
                // awaitingFocus is false, control falls into the next case, whose identical test
                // also fails, so nothing is reported.
                case CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    if (controller.focusCallback != null && controller.awaitingFocus) {
                        controller.awaitingFocus = false;
                        FocusSuccessTask focusTask = new FocusSuccessTask(controller);
                        CameraUtils.postDelayedUnique(CALLBACK_TOKEN, focusTask, 0);
                        break;
                    }
                // A failed lock after a scan reports failure on the main thread; FocusFailureTask
                // clears focusCallback when it runs.
                case CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    if (controller.focusCallback != null && controller.awaitingFocus) {
                        CameraUtils.runOnMainThread(new FocusFailureTask(controller));
                        controller.awaitingFocus = false;
                    }
            }

            // reset the trigger
            if (autoFocusState == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                    autoFocusState == CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                // Either locked state returns the AF trigger to IDLE in every builder, so requests
                // built later do not carry the trigger again.
                controller.settings.requestBuilder.setForAll(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            }
        }

        // Check for face detection
        if (controller.faceListener != null && result != null) {
            android.hardware.camera2.params.Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            // A listener gets a task for every result, including ones with no face array;
            // FaceDetectTask skips null arrays.
            CameraUtils.runOnMainThread(new FaceDetectTask(controller, faces));
        }

        // Keeps the latest sensor exposure time and sensitivity reported by the camera while
        // Camera2Parameters emulates exposure compensation.
        if (controller.settings.exposureCompensationEmulated) {
            controller.settings.lastExposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            controller.settings.lastSensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
        }

    }

    /**
     * Closes the camera device, quits the controller's threads and closes its image readers.
     */
    @Override
    public void release() {
        // The device is closed first. quitSafely lets messages already due finish before each
        // thread stops, and the readers are closed last.
        cameraDevice.close();
        for (HandlerThread thread : new HandlerThread[] {openThread, previewThread, sessionThread, startThread, callbackThread}) {
            if (thread != null) thread.quitSafely();
        }
        for (ImageReader reader : new ImageReader[] {yuvReader, jpegReader, rawReader}) {
            if (reader != null) reader.close();
        }
    }

    @Override
    public void setFaceDetectionListener(FaceDetectionListener listener) {
        this.faceListener = listener;
    }

    /**
     * Other parameter types are ignored. Dirty flag 1 or 2 leads to a rebuild through startPreview.
     * Flag 1 also drops the raw reader so it is recreated, which forces a new session. Otherwise
     * only the repeating request is refreshed.
     */
    @Override
    public void setParameters(CameraParameters parameters) {
        if (!(parameters instanceof Camera2Parameters)) return;

        Camera2Parameters params = (Camera2Parameters) parameters;

        if (params.isDirty(1) || params.isDirty(2)) {
            if (params.isDirty(1)) {
                rawReader = null;
            }

            startPreview();
        } else {
            updateRepeatingRequest();
        }
    }

    @Override
    public boolean enableShutterSound(boolean enabled) {
        // Reports false and changes nothing.
        return false;
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) {
        Log.e("KAMERA2", "setPreviewDisplay()");

        // Only stores the surface; startPreview uses it as the first output of the session and of
        // every request.
        this.previewSurface = holder.getSurface();
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void setPreviewCallback(PreviewCallback callback) {
        // Compared by identity; only a change refreshes the repeating request, which adds or drops
        // the YUV surface depending on whether a callback is set.
        boolean changed = callback != this.previewCallback;
        this.previewCallback = callback;
        if (changed) {
            updateRepeatingRequest();
        }
    }

    @Override
    public CameraParameters getParameters() {
        return this.settings;
    }

    @Override
    public void startFaceDetection() {
        Camera2Parameters parameters = this.settings;
        // Sets full face detection in every builder, then applies it through setParameters.
        parameters.requestBuilder.setForAll(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL);
        this.setParameters(parameters);
    }

    @Override
    public void startPreview() {
        // Does nothing until both a device and a preview surface exist; setPreviewDisplay
        // supplies the surface.
        if (this.cameraDevice == null || this.previewSurface == null) {
            return;
        }

        Log.e("KAMERA2", "startPreview()");

        try {
            // Outputs in order: preview, JPEG unless recordingHint, raw when enabled, YUV, then
            // the extra surface. The list only matters when a new session is created below.
            List<Surface> targets = new ArrayList<>(1);
            targets.add(this.previewSurface); // Preview surface
            final Size2 pictureSize = this.settings.pictureSize;
            final int width = pictureSize.width;
            final int height = pictureSize.height;

            // Add any missing surfaces
            if (!this.settings.recordingHint) {
                if (this.jpegReader == null) {
                    // JPEG reader sized to pictureSize and holding at most one image; it is
                    // created once and reused while non-null.
                    this.jpegReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
                }
                targets.add(jpegReader.getSurface());
            }

            boolean reconnect = false;
            if (this.settings.rawCaptureEnabled) {
                if (this.rawReader == null) {
                    // Uses maxRawSize unless that is 0x0, in which case the active array size is
                    // used. A new raw reader sets reconnect, because a session's surfaces are
                    // fixed when it is created.
                    Size2 resolution = (this.settings.maxRawSize.width == 0 && this.settings.maxRawSize.height == 0) ? this.settings.activeArraySize : this.settings.maxRawSize;
                    this.rawReader = ImageReader.newInstance(resolution.width, resolution.height, ImageFormat.RAW_SENSOR, 1);
                    reconnect = true;
                }
                targets.add(rawReader.getSurface());
            }

            // Add callback surface
            if (this.yuvReader == null) {
                Size2 resolution = this.settings.previewSize;
                // YUV reader at previewSize holding one image at a time. Its frames go to
                // onImageAvailable on the callback thread, which is created here on first use.
                this.yuvReader = ImageReader.newInstance(resolution.width, resolution.height, ImageFormat.YUV_420_888, 1);

                if (this.callbackThread == null) {
                    this.callbackThread = new HandlerThread("CameraPreviewCallback");
                    this.callbackThread.start();
                }
                if (this.callbackHandler == null) {
                    this.callbackHandler = new Handler(this.callbackThread.getLooper());
                }
                this.yuvReader.setOnImageAvailableListener(this, this.callbackHandler);
            }
            targets.add(this.yuvReader.getSurface());


            if (this.startThread == null) {
                this.startThread = new HandlerThread("StartPreview");
                this.startThread.start();
            }
            if (this.startHandler == null) {
                this.startHandler = new Handler(this.startThread.getLooper());
            }

            if (this.extraSurface != null) {
                targets.add(extraSurface);
            }

            if (this.sessionHandler == null) {
                this.sessionThread = new HandlerThread("CameraSessionThread");
                this.sessionThread.start();
                this.sessionHandler = new Handler(this.sessionThread.getLooper());
            }

            // A pending restartSession is folded into reconnect and consumed here, even when a
            // session would be created anyway.
            reconnect = reconnect || this.restartSession;
            if (this.restartSession) {
                this.restartSession = false;
            }

            if (this.captureSession == null || reconnect) {
                // The old session's repeating request is stopped before createCaptureSession
                // replaces that session.
                stopPreview();
                this.cameraDevice.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // Runs on startHandler. The repeating request can only start once the
                        // session exists, so it is issued here rather than after
                        // createCaptureSession returns.
                        captureSession = session;
                        updateRepeatingRequest();
                        configured = true;
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        // Failure still sets configured; captureSession keeps its previous value.
                        configured = true;
                    }
                }, startHandler);
            } else {
                // With an existing session and no reconnect, only the repeating request is
                // rebuilt.
                updateRepeatingRequest();
            }

        } catch (final CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing focusCallback stops pending focus results from being reported. AF trigger CANCEL is
     * then set in every builder and applied. The repeating request is then built once more, with
     * the idle trigger that createCaptureRequest restores, so the cancel is not sent every frame.
     */
    @Override
    public void cancelAutoFocus() {
        this.focusCallback = null;

        Camera2Parameters params = this.settings;
        params.requestBuilder.setForAll(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

        this.setParameters(params);
        this.updateRepeatingRequest();
    }


    @Override
    public void stopFaceDetection() {
        Camera2Parameters params = this.settings;
        // Turns face detection off in every builder, then applies it through setParameters.
        params.requestBuilder.setForAll(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF);

        this.setParameters(params);
    }

    @Override
    public void stopPreview() {
        if (this.captureSession == null) {
            return;
        }
        try {
            // Stops only the repeating request; the session stays open and is reused by
            // updateRepeatingRequest. IllegalStateException comes from a session that is already
            // closed.
            this.captureSession.stopRepeating();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void autoFocus(AutoFocusCallback callback) {
        // Only auto and macro modes run a focus scan; any other mode reports success at once
        // without touching the camera.
        if (this.settings.focusMode.equals("auto") || this.settings.focusMode.equals("macro")) {
            if (this.cameraDevice == null || this.captureSession == null || this.previewSurface == null) {
                if (callback != null) {
                    callback.onAutoFocus(false, this);
                }

                return;
            }

            try {
                // A separate one-shot request from the record template with AF mode AUTO and a
                // START trigger, so the repeating request keeps its own AF settings.
                final CaptureRequest.Builder af = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                af.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                af.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

                // Copies each of these keys that is set in the first settings builder, so the scan
                // uses the same regions, exposure, white balance, crop and flash as the preview.
                CameraUtils.applyKeys(this.settings, af,
                        CaptureRequest.CONTROL_AF_REGIONS,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_AE_REGIONS,
                        CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                        CaptureRequest.CONTROL_AWB_MODE,
                        CaptureRequest.CONTROL_AWB_REGIONS,
                        CaptureRequest.CONTROL_EFFECT_MODE,
                        CaptureRequest.CONTROL_SCENE_MODE,
                        CaptureRequest.FLASH_MODE,
                        CaptureRequest.SCALER_CROP_REGION,
                        CaptureRequest.SENSOR_EXPOSURE_TIME,
                        CaptureRequest.SENSOR_SENSITIVITY,
                        CaptureRequest.TONEMAP_CURVE,
                        CaptureRequest.TONEMAP_MODE);

                // Targets only the preview surface, so this capture produces no JPEG, raw or YUV
                // frame.
                af.addTarget(this.previewSurface);
                // A null handler delivers the result on the calling thread's looper; the result
                // then goes through processCaptureResult like the repeating results.
                this.captureSession.capture(af.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                        processCaptureResult(Camera2Controller.this, result);
                    }
                }, null);


            } catch (final CameraAccessException e) {
                e.printStackTrace();
                if (callback != null) callback.onAutoFocus(false, this);
                return;
            } catch (final IllegalStateException e) {
                e.printStackTrace();
                if (callback != null) callback.onAutoFocus(false, this);
                return;
            }

            // Stored after submission; a submission that threw reports failure at once.
            // processCaptureResult reports it only after an active scan has been seen.
            this.focusCallback = callback;
        } else {
            if (callback != null) {
                callback.onAutoFocus(true, this);
            }
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Runs on the callback thread. Without a preview callback nothing is acquired, and a call
        // that finds a copy in progress returns at once.
        if (this.previewCallback != null && this.processing.compareAndSet(false, true)) {
            final Image image = reader.acquireLatestImage();
            final ByteBuffer y = image.getPlanes()[0].getBuffer();
            final ByteBuffer cb = image.getPlanes()[1].getBuffer();
            final ByteBuffer cr = image.getPlanes()[2].getBuffer();

            // Planes 0, 1 and 2 are joined in that order using each buffer's full capacity, so any
            // stride padding in the planes is copied along. The array is new for each frame, so
            // the main-thread callback has sole use of it.
            final byte[] flat = new byte[y.capacity() + cb.capacity() + cr.capacity()];
            y.get(flat, 0, y.capacity());
            cb.get(flat, y.capacity(), cb.capacity());
            cr.get(flat, y.capacity() + cb.capacity(), cr.capacity());

            // Closed right after the copy, which frees the reader's single slot for the next
            // frame.
            image.close();
            this.processing.set(false);

            if (previewCallback != null) {
                CameraUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the callback can be cleared between posting and
                        // running.
                        if (previewCallback != null) {
                            previewCallback.onPreviewFrame(flat, Camera2Controller.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Rebuilds and submits the repeating preview request, returning quietly until a device, a
     * session and a preview surface exist. setRepeatingRequest replaces whatever request was
     * repeating before.
     */
    public void updateRepeatingRequest() {
        if (this.cameraDevice == null || this.captureSession == null || this.previewSurface == null) {
            return;
        }

        try {
            // The preview thread is made once and receives every repeating result.
            if (this.previewHandler == null) {
                this.previewThread = new HandlerThread("CameraPreview");
                this.previewThread.start();
                this.previewHandler = new Handler(this.previewThread.getLooper());
            }

            final List<Surface> surfaces = new ArrayList<>();
            surfaces.add(this.previewSurface);

            if (this.previewCallback != null) {
                // The YUV reader is targeted only while a callback is set. startPreview creates it
                // before any session exists.
                surfaces.add(yuvReader.getSurface());
            }

            if (this.extraSurface != null) {
                surfaces.add(extraSurface);
            }

            // Camera2Parameters builds the request from its current settings for exactly these
            // targets.
            CaptureRequest requestDescriptor = this.settings.createCaptureRequest(surfaces);
            this.captureSession.setRepeatingRequest(requestDescriptor, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    processCaptureResult(Camera2Controller.this, result);
                }

            }, previewHandler);

        } catch (final CameraAccessException e) {
            e.printStackTrace();
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
