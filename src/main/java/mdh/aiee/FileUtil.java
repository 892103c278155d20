/*
 * Reads a whole text file into a string with every line ending in '\n'. Failures come back as a
 * bracketed message string, never as an exception.
 */
package mdh.aiee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil
{
	public static String readFileString(String filename) {
		// Paths are given with '/' and converted to the platform separator.
		filename = filename.replace('/', File.separatorChar);
		BufferedReader in = null;
		try {
			File file = new File(filename);
			if (!file.exists()) return Global.join("[File not found: ", filename, "]\n");

			int filelen = (int)file.length();

			StringBuffer sb = new StringBuffer(filelen + 1);
			in = new BufferedReader(new FileReader(file));
			while (true) {
				String s = in.readLine();
				if (s == null) break;

				sb.append(s).append('\n');
			}
			return sb.substring(0);
		} catch (IOException e) {
			return Global.join(new String[] { "[Error reading file ", filename, ": ", e.toString(), "]\n" });
		} finally {
			try {
				// Close errors are ignored so they cannot replace the result already returned.
				if (in != null) in.close();
			} catch (IOException ex) {
			}
		}
	}

	private FileUtil() {
	}
}
