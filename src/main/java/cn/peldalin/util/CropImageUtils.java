/*
 * Builds the path of a named image inside an "upload" folder on external storage, making the
 * folder first so callers can write to the returned path.
 */
package cn.peldalin.util;

import android.os.Environment;

import java.io.File;

public class CropImageUtils {

	/**
	 * The path of an image of that name in the "upload" folder of external storage, the folder
	 * that MainT5Fragment takes photos into and compresses from. The folder is made if missing.
	 */
	public static String createImagePath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "upload");
		dir.mkdirs();
		return new File(dir, name).getPath();
	}
}
