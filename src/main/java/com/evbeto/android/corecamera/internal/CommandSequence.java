package com.evbeto.android.corecamera.internal;

import android.util.Log;

import app.camera.CameraParameters;

import java.util.ArrayList;
import java.util.Map;

public class CommandSequence extends ArrayList<Command> {

    private static final long serialVersionUID = -3366009996891968676L;
    private static final String TAG = "CommandSequence";

    public CommandSequence() {
    }

    /**
     * Converts a command string to a command sequence. Commands are separated
     * by semicolon and parameter names from their respective values by equal
     * sign.
     * <p/>
     * <p/>
     * The string "HTC-whiteBalanceTable=0;HTC-regionMeteringEnabled=0;HTC-aberrentCorrectionMode=0"
     * would be interpreted as: "Set HTC-whiteBalanceTable to 0, then set
     * HTC-regionMeteringEnabled to 0 and finaly set HTC-aberrentCorrectionMode
     * to 0".
     * <p/>
     * <p/>
     * Commands that are not of the form "parameter=value" are silently skipped.
     */
    public CommandSequence(String cmdlist) {
        // An empty string leaves the sequence empty, because its only element has no "=" and is
        // skipped.
        String[] cmdArray = cmdlist.split(";");
        for (String cmdLine : cmdArray) {
            // Only exact "name=value" pairs are kept. "a=b=c" splits into three parts and "a="
            // into one, since split drops trailing empty strings, so both are skipped.
            String[] cmds = cmdLine.split("=");
            if (cmds.length == 2) {
                Command cmd = new Command();
                cmd.parameter = cmds[0];
                cmd.value = cmds[1];
                this.add(cmd);
            }
        }
    }

    /**
     * Applies this command sequence to the given camera parameters set by
     * calling CameraParameters.set(string,string). Exceptions raised while
     * setting literal values are printed and ignored.
     * <p/>
     * Command values can be parametrized: if they appear as "[?PARAMETER]" they
     * will be replaced by their actual value from the specified parameter list.
     * If the parameter specified in the command value is not found in the given
     * parameter list, this command will simply be skipped. If the given
     * parameter list is "null" any "[?PARAMETER]" commands will be skipped.
     */
    public void apply(CameraParameters camParams, Map<String, String> cmdParams) {
        for (Command cmd : this) {
            // For "[?ISO]" the name looked up in cmdParams is "ISO".
            if (cmd.value.startsWith("[?") && cmd.value.endsWith("]")) {
                String param = cmd.value.substring(2, cmd.value.length() - 1);
                // Unlike literal values below, exceptions from set here are not caught.
                if ((cmdParams != null) && (cmdParams.containsKey(param))) {
                    camParams.set(cmd.parameter, cmdParams.get(param));
                    Log.d(TAG, cmd.parameter + "=" + cmdParams.get(param));
                }
            } else {
                try {
                    camParams.set(cmd.parameter, cmd.value);
                    Log.d(TAG, cmd.parameter + "=" + cmd.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
