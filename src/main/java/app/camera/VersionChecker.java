/*
 * Reads the ro.oxygen.version line from /default.prop, trims it to its leading digits and dots,
 * and compares it part by part with a required dotted version. Any failure to find, read or parse
 * the installed version yields false rather than an exception.
 */
package app.camera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class VersionChecker {
    public static boolean isOxygenOsAtLeast(String versionRequired) {
        // The required version is checked before any file access. A malformed argument throws to
        // the caller instead of returning false.
        if (!versionRequired.matches("[0-9]+(\\.[0-9]+)*")) throw new IllegalArgumentException("Invalid version format");

        /* Get OxygenOS version - cut "ro.oxygen.version=" from line */
        String version = "";
        File prop = new File("/default.prop");
        if (prop.exists()) {
            try (FileInputStream fis = new FileInputStream(prop)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("ro.oxygen.version=")) {
                        // 18 is the length of the ro.oxygen.version= prefix, so only the value
                        // after the equals sign is kept. The first matching line wins.
                        version = line.substring(18);
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                // A read error is printed and leaves version empty, which returns false just
                // below.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (version.length() == 0) return false;

        /* Drop everything after the leading digits and dots: 10 (2.1.1) */
        for (int i = 0; i < version.length(); i++) {
            char c = version.charAt(i);
            // A value that starts with a non-digit, such as V2.1, is cut to an empty string, then
            // fails the format check and gives false.
            if (!((c >= '0' && c <= '9') || (c == '.'))) {
                version = version.substring(0, i);
                break;
            }
        }

        /* Validate version format */
        try {
            if (version == null) throw new IllegalArgumentException("Version can not be null");
            if (!version.matches("[0-9]+(\\.[0-9]+)*")) throw new IllegalArgumentException("Invalid version format");

            int comparison = 0;

            // Missing parts count as 0, so "2.1" equals "2.1.0".
            String requiredParts[] = versionRequired.split("\\.");
            String installedParts[] = version.split("\\.");
            // Example: required 2.1.0 against installed 2.0.5 gives 2 equal to 2, then 1 greater
            // than 0, so comparison is 1 and the result is false. Against installed 2.1.1, the
            // third part gives 0 less than 1, so comparison is -1 and the result is true.
            int partCount = Math.max(requiredParts.length, installedParts.length);
            for (int i = 0; i < partCount; i++) {
                int required = i < requiredParts.length ? Integer.parseInt(requiredParts[i]) : 0;
                int installed = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
                if (required < installed) {
                    comparison = -1;
                    break;
                } else if (required > installed) {
                    comparison = 1;
                    break;
                }
            }

            // comparison is -1 when the installed version is higher and 0 when equal, and both return
            // true. A part too large for int throws NumberFormatException, which is caught below
            // as false.
            return comparison <= 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

}
