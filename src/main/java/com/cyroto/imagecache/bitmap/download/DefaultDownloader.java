/*
 * Downloads an image source into a caller's stream and returns when the data expires, or -1 on
 * cancel or failure. The part of the source after "@" picks how the response is read. "wallpaper"
 * pulls a base64 string out of an XML element, "down" pulls it out of a JSON field, and anything
 * else copies the raw response. The decoded paths and the raw path all feed the same buffered copy
 * loop, which checks the task for cancellation after every chunk and reports progress.
 * convertBitmap goes the other way, turning a bitmap into base64 JPEG text.
 */
package com.cyroto.imagecache.bitmap.download;

import android.graphics.Bitmap;
import android.util.Base64;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.IOUtils;
import com.cyroto.imagecache.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DefaultDownloader extends Downloader {
	@Override
	public long downloadToStream(String source, OutputStream outputStream,
			BitmapUtils.BitmapLoadTask<?> task) {
		// Nothing is fetched when there is no live task or its target view has gone; -1 tells the
		// caller no data was written.
		if (task == null || task.isCancelled()
				|| task.getTargetContainer() == null) {
			return -1;
		}

		BufferedInputStream bis = null;
		long expiration = -1;
		InputStream is = null;
		try {
			long fileLen = 0;
			long currCount = 0;
			// 地址中"@"之后的部分表示返回内容的格式
			String uri_down;
			String block = "";
			if (source.contains("@")) {
				uri_down = source.split("@")[0];
				block = source.split("@")[1];
			} else {
				uri_down = source;
			}
			URL url = new URL(uri_down);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(15 * 1000);
			urlConnection.setReadTimeout(15 * 1000);
			if (block.equals("wallpaper")) {
				InputStream reference = urlConnection.getInputStream();
				String base64Img;
				try {
					base64Img = parseXML(reference);
				} finally {
					IOUtils.closeQuietly(reference);
				}
				// A reply with no base64Binary element yields null and ends the download as
				// failed.
				if (base64Img == null) {
					return -1;
				}

				byte[] bt = Base64.decode(base64Img,Base64.DEFAULT);
				is = new ByteArrayInputStream(bt);
			} else if (block.equals("down")) {
				InputStream reference = urlConnection.getInputStream();
				// readStreamToString closes this stream itself, so no finally block is needed
				// here.
				String base64Img = parseBase64(reference);
				if (base64Img == null) {
					return -1;
				}
				byte[] bt = Base64.decode(base64Img,Base64.DEFAULT);
				is = new ByteArrayInputStream(bt);
			} else {
				bis = new BufferedInputStream(urlConnection.getInputStream());
			}
			// An absent or past Expires header (e.g. 0) is earlier than now, so the expiry becomes
			// now plus the class default.
			expiration = urlConnection.getExpiration();
			if (expiration < System.currentTimeMillis()) {
				expiration = System.currentTimeMillis() + getDefaultExpiry();
			}
			// getContentLength gives -1 when the length is unknown, and that value is passed to
			// updateProgress as is. For the two decoded formats it is the size of the encoded
			// reply.
			fileLen = urlConnection.getContentLength();
			if (task.isCancelled() || task.getTargetContainer() == null) {
				return -1;
			}
			byte[] buffer = new byte[4096];
			BufferedOutputStream out = new BufferedOutputStream(outputStream);
			int len = 0;
			// is is set only by the two decoded formats, so a null is means the raw response in
			// bis is copied.
			if (is == null) {
				while ((len = bis.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					currCount += len;
					if (task.isCancelled() || task.getTargetContainer() == null) {
						return -1;
					}
					task.updateProgress(fileLen, currCount);
				}
			} else {
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					currCount += len;
					if (task.isCancelled() || task.getTargetContainer() == null) {
						return -1;
					}
					task.updateProgress(fileLen, currCount);
				}

			}

			out.flush();
			// Closing the buffered wrapper also closes the caller's outputStream.
			out.close();
		} catch (Throwable e) {
			// Any error, such as a bad URL or a decode failure, is logged and turns the result
			// into -1.
			expiration = -1;
			LogUtils.e(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(bis);
		}

		return expiration;
	}

	/**
	 * 从XML中解析base64Binary节点的内容
	 */
	private static String parseXML(InputStream is) throws Exception {
		String parseBase64 = null;
		if (is == null) {
			return parseBase64;
		}
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();// 触发第一个事件
		// Each base64Binary start tag overwrites the result, so the last such element in the
		// document wins; nextText reads its text content.
		while (event != XmlPullParser.END_DOCUMENT) {
			String nodeName = parser.getName();
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					if ("base64Binary".equals(nodeName)) {
						parseBase64 = parser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
			}
			event = parser.next();
		}
		return parseBase64;
	}

	private static String parseBase64(InputStream is) throws Exception {

		String parseBase64 = null;
		if (is == null) {
			return parseBase64;
		}
		String result = DefaultDownloader.readStreamToString(is);
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Only a reply with errorCode 0 and a non-null reference field gives a string.
			// Anything else, including JSON that fails to parse, returns null.
			if (jsonObj.has("errorCode")) {
				int errorCode = jsonObj.getInt("errorCode");
				if (errorCode == 0) {
					if (jsonObj.has("reference") && !jsonObj.isNull("reference")) {
						parseBase64 = jsonObj.getString("reference");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseBase64;
	}

	public static String readStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = -1;
		while ((len = is.read(buf)) != -1) {
			outputStream.write(buf, 0, len);
		}
		// toString decodes the bytes with the platform default charset, and the input stream is
		// closed before returning.
		String str = outputStream.toString();
		is.close();
		outputStream.close();
		return str;
	}

	/**
	 * 将bitmap对象以JPEG格式压缩后转换为base64字符串
	 */
	public static String convertBitmap(Bitmap bitmap) {
		String zipBitmap = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// Quality 100 asks for the best JPEG quality, and Base64.DEFAULT output includes line
			// breaks. A null bitmap or a compression error is caught and gives null.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			baos.flush();
			byte[] byteData = baos.toByteArray();
			zipBitmap = Base64.encodeToString(byteData, Base64.DEFAULT);

		} catch (Exception e) {
			zipBitmap = null;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return zipBitmap;
	}
}
