package com.garvotec.manager.hd.explorer;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk work behind paste and delete: copies a file or a whole folder into another folder, and
 * deletes a file or a folder with everything below it.
 */
public class FileManager {

	// Puts a copy of src into folder under src's own name; a folder is copied with all its contents.
	public static void Copy(File src, File folder) {
		File dest = new File(folder, src.getName());
		// Pasting into the folder it came from: the copy is already there, and writing it would
		// truncate the source.
		if (dest.equals(src))
			return;
		if (src.isDirectory()) {
			// Listed before the copy is made, so pasting a folder into itself stops at one level.
			File[] children = src.listFiles();
			dest.mkdir();
			if (children != null) {
				for (File child : children) {
					Copy(child, dest);
				}
			}
			return;
		}
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("DEVLOG", "Cannot copy " + src + " to " + dest, e);
		}
	}

	public static void DeleteFile(File f) {
		f.delete();
	}

	// Deletes the folder with everything below it.
	public static void DeleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					DeleteDirectory(child);
				} else {
					DeleteFile(child);
				}
			}
		}
		dir.delete();
	}
}
