/*
 * Each getParameters call puts fresh platform parameters into the same ModernParams object, so its
 * raw fields survive between calls. params must be assigned before the first call.
 */
package modern;

import app.camera.CameraParameters;
import app.camera1.LegacyCamera;

/**
 * The OnePlus One camera: the legacy camera with one ModernParams that keeps its raw settings
 * while the platform parameters are refreshed on every getParameters.
 */
public class ModernCamera extends LegacyCamera {
    public ModernParams params;

    @Override
    public CameraParameters getParameters() {
        params.parameters = camera.getParameters();
        return params;
    }
}
