/*
 * Catches the camera2-raw-* keys in the setters and getters and keeps capture, compression and
 * filename in fields. Every other key goes on to LegacyParameters. camera2-raw-supported always
 * reads as on and cannot be stored here.
 */
package modern;

import app.camera.ParameterAccess;
import app.camera1.LegacyParameters;

/**
 * Parameters of the OnePlus One camera. The camera2-raw-* keys are kept in fields here and never
 * reach the platform parameters; every other key is passed through.
 */
public class ModernParams extends LegacyParameters implements ParameterAccess {
    public boolean rawCapture = false;
    public boolean rawCompression = false;
    public String rawFilename;

    public ModernParams() {
        // Starts with null platform parameters; ModernCamera fills in parameters on each
        // getParameters.
        super(null);
    }

    @Override
    public void set(String key, String value) {
        // Only the exact string "1" turns a flag on, and any other value turns it off.
        if (key.equals("camera2-raw-capture")) rawCapture = value.equals("1");
        else if (key.equals("camera2-raw-compression")) rawCompression = value.equals("1");
        else if (key.equals("camera2-raw-filename")) rawFilename = value;
        else super.set(key, value);
    }

    @Override
    public void setInt(String key, int value) {
        // setInt has no filename branch, so an int value under the filename key goes to the legacy
        // parameters instead.
        if (key.equals("camera2-raw-capture")) rawCapture = value == 1;
        else if (key.equals("camera2-raw-compression")) rawCompression = value == 1;
        else super.setInt(key, value);
    }

    @Override
    public String getParameter(String key) {
        if (key.equals("camera2-raw-capture")) return rawCapture ? "1" : "0";
        if (key.equals("camera2-raw-compression")) return rawCompression ? "1" : "0";
        if (key.equals("camera2-raw-filename")) return rawFilename;
        // Read-only: set passes this key on to the superclass, yet it always reads as "1" here.
        if (key.equals("camera2-raw-supported")) return "1";
        return super.getParameter(key);
    }

    @Override
    public int getInt(String key) {
        if (key.equals("camera2-raw-capture")) return rawCapture ? 1 : 0;
        if (key.equals("camera2-raw-compression")) return rawCompression ? 1 : 0;
        if (key.equals("camera2-raw-supported")) return 1;
        return super.getInt(key);
    }
}
