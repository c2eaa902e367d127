package com.ca.android.app;

import java.io.File;

public class CAMDOFileUtils {
	
	/**
	 * Delete the file, unless its name contains "CAMDODataModel".
	 * 
	 * @param file
	 *            file to be deleted
	 * @return true if the file was deleted
	 */
	public static boolean fileDelete(File file) {
		// Stays false for a null file or a protected name; any exception triggers one more delete
		// attempt.
		boolean isDeleted = false;
		if (file != null) {
			try {
				if (file.getName().contains("CAMDODataModel")) {
					isDeleted = false;
				} else {
					isDeleted = file.delete();
				}
			} catch (Exception ex) {
				// trying again to delete.
				isDeleted = file.delete();
			}
		}
		return isDeleted;
	}
}
