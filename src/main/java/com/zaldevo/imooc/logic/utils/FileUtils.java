package com.zaldevo.imooc.logic.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zaldevo.imooc.logic.constants.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {

	/** Bytes as "B", "KB", "MB" or "GB" text, e.g. 1536 gives "1.50KB". */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Whether a downloaded file exists: an absolute path, or a name under the download folder. */
	public static boolean fileExists(String filename, Context context) {
		if (filename == null || filename.length() == 0) {
			return false;
		}
		File file = new File(filename);
		if (!file.isAbsolute()) {
			file = new File(AppConstants.downloadPath, filename);
		}
		return file.exists();
	}

	/** Copies one file, making the target folder; false when anything fails. */
	public static boolean copyFile(String oriPath, String desPath) {
		File ori = new File(oriPath);
		if (!ori.isFile()) {
			return false;
		}
		File des = new File(desPath);
		if (des.getParentFile() != null) {
			des.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(ori);
			out = new FileOutputStream(des);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/** Free bytes of the storage holding the path; 0 when it can't be read. */
	public static long getAvailableSize(String path) {
		try {
			StatFs stat = new StatFs(path);
			return stat.getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The phone's own storage first, then the external (SD card) storage. */
	public static String[] getStoragePaths(Context context) {
		String phone = context.getFilesDir().getAbsolutePath();
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		return new String[] { phone, sdcard };
	}
}
