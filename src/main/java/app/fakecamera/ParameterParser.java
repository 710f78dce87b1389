/*
 * Converts the text values of camera parameter pairs into ints, doubles, booleans, sizes and
 * focus-area lists, and reads a parameter file into the ";"-joined text that
 * FakeCameraParameters.unflatten splits. The caller sets value and then calls an instance parse
 * method; the static parseInt trims its argument, while the instance parseInt and parseDouble do
 * not.
 */
package app.fakecamera;

import android.graphics.Rect;

import app.camera.CameraController;
import app.camera.Size2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

public class ParameterParser {
	public String value;

	public boolean parseBoolean() {
		// Any text other than "true", ignoring case, gives false; a null value throws
		// NullPointerException.
		return value.equalsIgnoreCase("true") ? true : false;
	}
	public int parseInt() {
		return Integer.valueOf(value);
	}

	public static int parseInt(String s) {
		return Integer.valueOf(s.trim());
	}

	public double parseDouble() {
		return Double.valueOf(value);
	}
	public Size2 parseSize() {
		// "640x480" splits into "640" and "480"; the call resolves to the static parseInt, so
		// surrounding spaces are trimmed, while text without "x" throws
		// ArrayIndexOutOfBoundsException.
		String[] parts=value.split("x");
		return new Size2(parseInt(parts[0]),parseInt(parts[1]));
	}

	public ArrayList<CameraController.FocusArea> parseFocusAreas() {
		ArrayList<CameraController.FocusArea> areas=new ArrayList<CameraController.FocusArea>();
		// (-470,-388,-140,-320,500),(328,688,477,820,500)
		String entries[]=value.split("\\),\\(");
		for(String entry:entries) {
			String nums[]=entry.replace("(","").replace(")","").split(",");
			// The first four numbers become the Rect's left, top, right and bottom, and the fifth
			// is passed to FocusArea alongside it; fewer than five throws
			// ArrayIndexOutOfBoundsException.
			CameraController.FocusArea area=new CameraController.FocusArea(new Rect(parseInt(nums[0]),parseInt(nums[1]),parseInt(nums[2]),parseInt(nums[3])),parseInt(nums[4]));
			areas.add(area);
		}
		return areas;
	}

	// Method to read file content from a given file
	public static String readFile(File file) throws FileNotFoundException {
		// The byte length only sizes the builder's starting capacity; the text read can be shorter
		// or longer.
		int length = (int) file.length();
		StringBuilder buffer = new StringBuilder(length);

		Scanner scanner = new Scanner(file);
		try {
			// Reads in character data until end of file.
			while (scanner.hasNextLine()) {
				// Each line gets a ";" appended, so lines "a=1" and "b=2" become "a=1;b=2;", the
				// format FakeCameraParameters.unflatten splits.
				buffer.append(scanner.nextLine()+";");
			}
		} finally {
			scanner.close();
		}
		return buffer.toString();
	}
}
