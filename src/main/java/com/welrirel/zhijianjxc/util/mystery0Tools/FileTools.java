/*
 * Singleton holding stateless file and image helpers: writing an InputStream to a file, turning a
 * byte count into a readable size string, and rescaling a Bitmap to given pixel dimensions.
 */
package com.welrirel.zhijianjxc.util.mystery0Tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileTools {
	public static FileTools INSTANCE = new FileTools();

	private FileTools() {
	}

	public boolean saveFile(InputStream inputStream, File saveFile) {
		try {
			// Missing parent directories are created and an existing file is deleted, so the copy
			// replaces old content.
			if (!saveFile.getParentFile().exists()) {
				saveFile.getParentFile().mkdirs();
			}
			if (saveFile.exists())
				saveFile.delete();
			DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream));
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(saveFile)))) {
				byte[] buffer = new byte[1024 * 1024];
				int count = 0;
				// Copies in 1 MB chunks until read returns -1; the output closes via
				// try-with-resources, and any exception yields false.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String formatFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString;
		// Units step by 1024; e.g. 1536 gives 1.50KB, and the #.00 pattern prints 512 as 512.00B.
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "KB";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1024 / 1024) + "MB";
		} else {
			fileSizeString = df.format((double) fileSize / 1024 / 1024 / 1024) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 放大缩小图片
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, float w, float h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Scale factors map the source size onto w by h; e.g. 200 pixels wide with w = 100 gives
		// 0.5.
		float scaleWidth = w / width;
		float scaleHeight = h / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
	}
}
