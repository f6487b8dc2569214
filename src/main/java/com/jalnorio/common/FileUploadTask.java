/*
 * Uploads one local file as a single multipart/form-data part on an AsyncTask. It is executed with
 * three strings: the source path, the destination URL and a value sent as the loginType query
 * parameter. doInBackground runs uploadFile off the UI thread. Progress percentages go through
 * publishProgress and onProgressUpdate to updateProgress on the UI thread. The Chinese success or
 * failure text is passed from onPostExecute to showResult. Subclasses react by overriding
 * updateProgress and showResult.
 */
package com.jalnorio.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUploadTask extends AsyncTask<String, Integer, String> {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {
		return uploadFile(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	protected void showResult(String result) {
		// for subclass
	}

	protected void updateProgress(Integer... values) {
		// for subclass
	}

	protected String uploadFile(String... params) {
		// The params are read before the try block, so passing fewer than three strings throws out
		// of doInBackground instead of producing the failure text.
		String sourcePath = params[0];
		String dstUrl = params[1];
		String type = params[2];
		String result = "";
		
		String end = "\r\n";
		String twoHyphens = "--";
		// The same boundary must appear in the Content-Type header and in every delimiter written
		// to the body, or the server cannot split the parts.
		String boundary = "******";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		FileInputStream fis = null;
		InputStream is = null;
		try {
			URL url = new URL(dstUrl+"?loginType="+type);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("GET");
			con.setConnectTimeout(6 * 1000);
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			// The filename is the text after the last '/', for example "/sdcard/a.jpg" becomes
			// "a.jpg". A path with no '/' gives lastIndexOf -1, so the whole path is used.
			ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ sourcePath.substring(sourcePath.lastIndexOf("/") + 1)
					+ "\"" + end);
			// This empty line ends the part headers; the file bytes follow immediately.
			ds.writeBytes(end);

			fis = new FileInputStream(sourcePath);
			// available() serves as the total size for the progress percentage.
			int size = fis.available();
			Log.d("文件大小", String.valueOf(size));
			byte[] buffer = new byte[1024 * 80];
			int length = 0;
			int count = 0;

			while ((length = fis.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
				count += length;
				// Integer percentage of the bytes sent so far: with size 200000, the first
				// 81920-byte read gives 81920/200000*100 = 40.96, which the cast truncates to 40.
				publishProgress((int) ((count / (float) size) * 100));
			}

			fis.close();

			ds.writeBytes(end);
			// The closing delimiter has trailing hyphens, which mark the end of the multipart
			// body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();

			is = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			// Reading the response makes the request complete. Only the first line is read and
			// then discarded, so success means only that no exception occurred.
			br.readLine();
			ds.close();
			is.close();
			result = "上传成功";

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a failure to open the file or connect, produces the failure
			// text.
			result = "上传失败";
			if (con != null) {
				con.disconnect();
			}
		} finally {
			// Streams already closed on the success path are closed again here; closeQuietly skips
			// nulls and swallows IOException, so this cleanup cannot throw.
			closeQuietly(fis);
			closeQuietly(ds);
			closeQuietly(is);
		}

		return result;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

}
