package com.android.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

	// 递归删除文件夹，文件夹不存在时什么也不做
	public static void DeleteFolder(String path) {
		deleteFile(new File(path));
	}

	public static void CreateFolder(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Extracts every entry of the zip under folderPath, keeping the sub folders.
	 */
	public static void upZipFile(File zip, String folderPath) throws IOException {
		File root = new File(folderPath);
		ZipFile zf = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(root, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				copyToFile(zf.getInputStream(entry), target);
			}
		} finally {
			zf.close();
		}
	}

	// 读出整个文本文件（UTF-8），空文件返回""
	public static String readFileSdcard(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out);
			String text = out.toString("UTF-8");
			if (text.startsWith("\uFEFF"))
				text = text.substring(1);
			return text;
		} finally {
			in.close();
		}
	}

	public static void copyFolder(String src, String dst) throws IOException {
		copyFile(new File(src), new File(dst));
	}

	private static void copyFile(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			String[] names = src.list();
			if (names == null)
				return;
			for (String name : names) {
				copyFile(new File(src, name), new File(dst, name));
			}
		} else {
			copyToFile(new FileInputStream(src), dst);
		}
	}

	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		if (file.exists())
			file.delete();
	}

	// 写入文件后关闭两个流
	private static void copyToFile(InputStream in, File target) throws IOException {
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}
}
