package com.evbeto.android.corecamera;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;

import com.evbeto.android.interop.camera.ICamera;
import com.evbeto.android.interop.camera.ICameraParameters;
import com.evbeto.android.interop.camera.IFaceDetectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to interface with camera in Android Ice Cream Sandwich
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IcsCamera implements IFaceDetectionListener {

	private ICamera mCamera;

	// Maximum weight constant
	public static int MAX_WEIGHT = 1000;

	// Maximum normalized dimension
	public static int MAX_DIM = 1000;

	// Face detection control
	private boolean mFaceDetectionRunning;
	private OnFacesDetected mOnFacesDetectedListener;

	// Constructor. Wraps the given camera
	public IcsCamera(ICamera camera) {
		mCamera = camera;
		// Setup default listener
		setOnFacesDetectedListener(new OnFacesDetected() {

			@Override
			public void onFacesDetected(List<DetectedFace> faces) {
				// Do nothing
			}
		});

		// Set initial state
		mFaceDetectionRunning = false;

	}

	/**
	 * Indicates whether Auto Exposure Lock is supported
	 * 
	 * @return True if it is supported
	 */
	public boolean isAutoExposureLockSupported() {
		ICameraParameters p = mCamera.getParameters();
		return p.isAutoExposureLockSupported();
	}

	/**
	 * Auto Exposure value lock
	 * 
	 * @param v
	 *            True to lock auto exposure
	 */
	public void setAutoExposureLock(boolean v) {
		// Each setter reads the current parameters, changes one value and writes all of them back.
		// Changes made to an older parameters object would be overwritten.
		ICameraParameters p = mCamera.getParameters();
		p.setAutoExposureLock(v);
		mCamera.setParameters(p);
	}

	/**
	 * Indicates whether Auto White Balance Lock is supported
	 * 
	 * @return True if supported
	 */
	public boolean isAutoWhiteBalanceLockSupported() {
		ICameraParameters p = mCamera.getParameters();
		return p.isAutoWhiteBalanceLockSupported();
	}

	/**
	 * Auto White Balance value lock
	 * 
	 * @param v
	 *            True to lock Auto White Balance
	 */
	public void setAutoWhiteBalanceLock(boolean v) {
		ICameraParameters p = mCamera.getParameters();
		p.setAutoWhiteBalanceLock(v);
		mCamera.setParameters(p);
	}

	/**
	 * The maximum number of focus areas supported. This is the maximum length
	 * of the list in setFocusAreas(List) and getFocusAreas()
	 * 
	 * This method is supported only on devices that run Ice Cream Sandwich or
	 * later (when Build.VERSION.SDK_INT >= 14)
	 * 
	 * @return Maximum number of focus areas supported
	 */
	public int getMaxNumFocusAreas() {
		ICameraParameters p = mCamera.getParameters();
		return p.getMaxNumFocusAreas();
	}

	/**
	 * The maximum number of metering areas supported This is the maximum length
	 * of the list in setMeteringAreas(List) and getMeteringAreas()
	 * 
	 * This method is supported only on devices that run Ice Cream Sandwich or
	 * later (when Build.VERSION.SDK_INT >= 14)
	 * 
	 * @return Maximum number of metering areas supported
	 */
	public int getMaxNumMeteringAreas() {
		ICameraParameters p = mCamera.getParameters();
		return p.getMaxNumMeteringAreas();
	}

	/**
	 * Sets a focus area (only one)
	 * 
	 * @param x
	 *            The left x coordinate of the area
	 * @param y
	 *            The top y coordinate of the area
	 * @param width
	 *            The width of the area
	 * @param height
	 *            The height of the area
	 */
	public void setFocusArea(int x, int y, int width,
			int height) {

		// Converts a size into right and bottom edges. For example, x = -100 and width 200 give
		// left -100 and right 100. Coordinates follow the Camera.Area range, -1000 to 1000.
		Rect rect = new Rect(x, y, x + width,
				y + height);
		setFocusArea(rect);

	}

	/**
	 * Sets a focus area (only one)
	 * 
	 * @param rect
	 *            The area rectangle. See android.hardware.Camera.Area for
	 *            details
	 */
	public void setFocusArea(Rect rect) {

		ICameraParameters p = mCamera.getParameters();

		// A one-element list replaces any focus areas set before.
		List<ICamera.Area> areas = new ArrayList<ICamera.Area>();
		ICamera.Area area = new ICamera.Area(rect, MAX_WEIGHT);
		areas.add(area);
		p.setFocusAreas(areas);
		mCamera.setParameters(p);
	}

	/**
	 * Sets a metering area (only one)
	 * 
	 * @param x
	 *            The left x coordinate of the area
	 * @param y
	 *            The top y coordinate of the area
	 * @param width
	 *            The width of the area
	 * @param height
	 *            The height of the area
	 */
	public void setMeteringArea(int x, int y, int width,
			int height) {

		Rect rect = new Rect(x, y, x + width,
				y + height);
		setMeteringArea(rect);

	}

	/**
	 * Sets a metering area (only one)
	 * 
	 * @param rect
	 *            The area rectangle. See android.hardware.Camera.Area for
	 *            details
	 */
	public void setMeteringArea(Rect rect) {
		ICameraParameters p = mCamera.getParameters();

		// A one-element list replaces any metering areas set before.
		List<ICamera.Area> areas = new ArrayList<ICamera.Area>();
		ICamera.Area area = new ICamera.Area(rect, MAX_WEIGHT);
		areas.add(area);
		p.setMeteringAreas(areas);
		mCamera.setParameters(p);
	}

	/**
	 * Indicates whether image stabilization is supported
	 * 
	 * @return True if it is supported
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public boolean isImageStabilizationSupported() {

		boolean available = false;
		// Below API 15 this always reports false without querying the camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			ICameraParameters p = mCamera.getParameters();
			available = p.isVideoStabilizationSupported();
		}
		return available;
	}

	/**
	 * Enable/disable image stabilization
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void setImageStabilization(boolean enabled) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			ICameraParameters p = mCamera.getParameters();
			// The recording hint is switched together with stabilization. Below API 15 nothing is
			// changed.
			p.setRecordingHint(enabled);
			p.setVideoStabilization(enabled);
			mCamera.setParameters(p);
		}
	}

	/**
	 * The maximum number of faces supported
	 * 
	 * This method is supported only on devices that run Ice Cream Sandwich or
	 * later (when Build.VERSION.SDK_INT >= 14)
	 * 
	 * @return Maximum number of faces supported
	 */
	public int getMaxNumDetectedFaces() {
		ICameraParameters p = mCamera.getParameters();
		return p.getMaxNumDetectedFaces();
	}

	/**
	 * Set face detection
	 * 
	 * @param enabled
	 *            True to enable face detection
	 */
	public void setFaceDetection(boolean enabled) {
		if (enabled) {
			// The flag prevents starting detection twice. If start fails, the flag stays false so
			// a later enable can try again.
			if (!mFaceDetectionRunning) {
				// IllegalArgumentException must be caught before RuntimeException, its superclass,
				// or the first catch would be unreachable.
				try {
					mCamera.setFaceDetectionListener(this);
					mCamera.startFaceDetection();
					mFaceDetectionRunning = true;
				} catch (IllegalArgumentException e) {
					// Ignore exception but keep running false
					mFaceDetectionRunning = false;
				} catch (RuntimeException re) {
					re.printStackTrace();
					mFaceDetectionRunning = false;
				}
			}
		} else {
			if (mFaceDetectionRunning) {
				try {
					// The listener is cleared before stopping, so no callbacks arrive after this.
					mCamera.setFaceDetectionListener(null);
					mCamera.stopFaceDetection();
					mFaceDetectionRunning = false;
				} catch (RuntimeException re) {
					re.printStackTrace();
					// Reset even on failure, so the state never reports a detection that could not
					// be stopped cleanly.
					mFaceDetectionRunning = false;
				}
			}
		}
	}

	/**
	 * Indicates whether the face detection is running
	 * 
	 * @return True if running
	 */
	public boolean isFaceDetectionRunning() {
		return mFaceDetectionRunning;
	}

	/**
	 * Set the callback object for the events generated upon face detection
	 */
	public void setOnFacesDetectedListener(OnFacesDetected listener) {
		// Must not be null: onFaceDetection calls the listener without a check. The constructor
		// installs a no-op one.
		mOnFacesDetectedListener = listener;
	}

	/*
	 * Implement the facedetection listener
	 */
	@Override
	public void onFaceDetection(ICamera.Face[] faces,
			ICamera camera) {
		// Only the rectangle of each face is kept. An empty array still reaches the listener as an
		// empty list.
		List<DetectedFace> detectedFaces = new ArrayList<DetectedFace>();
		DetectedFace face;
		for (int i = 0; i < faces.length; i++) {
			face = new DetectedFace();
			face.position = faces[i].rect;
			detectedFaces.add(face);
		}
		mOnFacesDetectedListener.onFacesDetected(detectedFaces);

	}

	/**
	 * Data structure for storing information about a detected face
	 */
	public class DetectedFace {

		public Rect position;

	}

	/**
	 * Interface to inform of the faces detected through the onFacesDetected
	 * method called from callback
	 */
	static public interface OnFacesDetected {
		/**
		 * Called when faces are detected
		 * 
		 * @param faces
		 *            List of faces detected
		 */
		public void onFacesDetected(List<DetectedFace> faces);
	}

}
