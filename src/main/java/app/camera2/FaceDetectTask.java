/*
 * Runs on the main thread, posted by processCaptureResult with one capture result's faces. It uses
 * the controller's activeArraySize as the pixel extent and hands the listener one converted face
 * per input face, in the same order.
 */
package app.camera2;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import app.camera.CameraController;
import app.camera.Size2;

/**
 * Converts camera2 faces to CameraController.Face objects whose bounds are in the -1000..1000
 * metering space, then passes them to the face listener.
 */
public class FaceDetectTask implements Runnable {
    public final Face[] faces;
    public final Camera2Controller controller;

    public FaceDetectTask(Camera2Controller controller, Face[] faces){
        this.controller = controller;
        this.faces = faces;
    }


    @Override
    public void run() {
        // The listener is read at run time, so one removed after posting gets nothing; a null face
        // array also skips the call.
        if (faces != null && controller.faceListener != null) {
            Size2 activeSize = controller.settings.activeArraySize;
            CameraController.Face[] cameraFaces = new CameraController.Face[faces.length];
            for (int i = 0; i < faces.length; i++) {
                Face face = faces[i];
                CameraController.Face cameraFace = new CameraController.Face();
                face.getId();
                if (face.getLeftEyePosition() != null) {
                    CameraUtils.scalePoint(face.getLeftEyePosition(), activeSize);
                }
                if (face.getRightEyePosition() != null) {
                    CameraUtils.scalePoint(face.getRightEyePosition(), activeSize);
                }
                if (face.getMouthPosition() != null) {
                    CameraUtils.scalePoint(face.getMouthPosition(), activeSize);
                }

                // Coordinate transform
                Rect source = face.getBounds();
                // Each edge is mapped on its own axis: with a 4000x3000 active array, bounds 1000,
                // 750, 3000, 2250 become -500, -500, 500, 500.
                cameraFace.bounds = new Rect(
                        CameraUtils.toMeteringCoordinate(source.left, activeSize.width),
                        CameraUtils.toMeteringCoordinate(source.top, activeSize.height),
                        CameraUtils.toMeteringCoordinate(source.right, activeSize.width),
                        CameraUtils.toMeteringCoordinate(source.bottom, activeSize.height)
                );
                face.getScore();
                cameraFaces[i] = cameraFace;
            }
            controller.faceListener.onFaceDetection(cameraFaces, controller);
        }
    }
}
