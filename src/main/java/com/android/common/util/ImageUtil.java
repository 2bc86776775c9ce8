package com.android.common.util;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

public class ImageUtil {

	// jpg/jpeg按JPEG保存，其余按PNG
	public static Bitmap.CompressFormat getCompressFormat(String extname) {
		if (extname != null
				&& (extname.equalsIgnoreCase("jpg") || extname.equalsIgnoreCase("jpeg")))
			return Bitmap.CompressFormat.JPEG;
		return Bitmap.CompressFormat.PNG;
	}

	public static void saveBitmapToFile(String fullPath, String extname, Bitmap bmp)
			throws IOException {
		FileOutputStream out = new FileOutputStream(fullPath);
		try {
			if (!bmp.compress(getCompressFormat(extname), 100, out))
				throw new IOException("图片保存失败：" + fullPath);
			out.flush();
		} finally {
			out.close();
		}
	}
}
