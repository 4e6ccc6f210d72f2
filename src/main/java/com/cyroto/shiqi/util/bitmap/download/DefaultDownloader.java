/*
 * Copies the resource at a uri into a caller's stream and returns an expiry time in milliseconds,
 * or -1 on cancel or failure. An optional "@type" suffix picks the handling: "wallpaper" means the
 * response is XML, and the text of its base64Binary element is decoded before copying. Any other
 * suffix, or none, copies the raw body. Both cases share one chunked copy loop that checks
 * cancellation and reports progress to the task.
 */
package com.cyroto.shiqi.util.bitmap.download;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cyroto.shiqi.util.BitmapUtils;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.util.IOUtils;
import com.cyroto.shiqi.util.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 描述:默认的下载器
 */
public class DefaultDownloader extends Downloader {
    @Override
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {

        // Gives up before opening any connection when there is no task, it is cancelled, or it has
        // lost its target container.
        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
            return -1;
        }

        BufferedInputStream bis = null;
        ByteArrayInputStream bas = null;

        try {
            long expiry = 0;
            String imgUrl;
            String type;
            if (uri.contains("@")) {
                imgUrl = uri.split("@")[0];
                type = uri.split("@")[1];
            } else {
                type = "";
                imgUrl = uri;
            }

            URL url = new URL(imgUrl);
            URLConnection urlConnection = url.openConnection();

            // Both timeouts are 15000 ms.
            urlConnection.setConnectTimeout(15000);//15秒钟连接超时
            urlConnection.setReadTimeout(15000);//15秒钟读取超时

            //处理响应数据为base64节点
            if (type.equals("wallpaper")) {
                // The whole response is read as XML. If it has no base64Binary element, the result
                // is -1.
                String base64Img = parseXML(urlConnection.getInputStream());
                if (base64Img == null) {
                    return -1;
                }
                //把base64数据转化为二进制数据
                byte[] bt = Base64.decode(base64Img, Base64.DEFAULT);
                bas = new ByteArrayInputStream(bt);

            } else {
                //默认读取
                bis = new BufferedInputStream(urlConnection.getInputStream());
            }

            // 获取到期时间
            expiry = urlConnection.getExpiration();
            // getExpiration gives 0 when there is no Expires header. That value, and any past
            // date, is replaced by now plus the default expiry.
            if (expiry < System.currentTimeMillis()) {
                expiry = System.currentTimeMillis() + getDefaultExpiry();
            }

            //获取文件长度
            long fileLen = urlConnection.getContentLength();

            // Checked again because connecting and parsing may take up to the timeouts.
            if (task.isCancelled() || task.getTargetContainer() == null) {
                return -1;
            }

            byte[] buffer = new byte[4096];
            int len = 0;
            // Closing this at the end also closes the caller's outputStream. On an early -1
            // return, bytes still in its buffer are not written.
            BufferedOutputStream out = new BufferedOutputStream(outputStream);

            //当前已下载长度
            long currCount = 0;
            // Copies in 4096-byte chunks and reports after each one. Example: a 10000-byte body
            // reports 4096, 8192, then 10000.
            if (bas != null) {
                while ((len = bas.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    currCount += len;
                    if (task.isCancelled() || task.getTargetContainer() == null) {
                        return -1;
                    }
                    //更新进度
                    task.updateProgress(fileLen, currCount);
                }
            } else {
                while ((len = bis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    currCount += len;

                    if (task.isCancelled() || task.getTargetContainer() == null) {
                        return -1;
                    }
                    //更新进度
                    task.updateProgress(fileLen, currCount);
                }
            }

            out.flush();
            out.close();
            return expiry;
        } catch (Throwable e) {
            // Any Throwable, including XML or Base64 errors, is logged, and the method returns -1.
            LogUtils.e(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(bas);
            IOUtils.closeQuietly(bis);
        }
        return -1;
    }

    /**
     * 解析返回数据
     *
     * @param inStream
     * @return
     * @throws Exception
     */
    private static String parseBitmap(InputStream inStream) throws Exception {
        // BitmapFactory here is the imported android.graphics one. The decoded Bitmap is turned
        // into the returned string by ToolUtils.convertBitmap.
        if (inStream == null) {
            return null;
        }
        return ToolUtils.convertBitmap(BitmapFactory.decodeStream(inStream));
    }

    /**
     * 解析返含base64数据的XML
     *
     * @param inStream
     * @return
     * @throws Exception
     */
    private static String parseXML(InputStream inStream) throws Exception {
        // Returns the text of the last base64Binary element found, since each match overwrites
        // content, or null if there is none.
        if (inStream == null) {
            return null;
        }
        String content = null;

        // 由XmlPullParserFactory创建一个XmlPullParser实例
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();

        // 设置输入流 并指定编码方式
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();

        // nextText moves the parser to the element's end tag, so next() then continues after it.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = parser.getName();

            switch (eventType) {
                // 文档开始事件,可以进行数据初始化处理
                case XmlPullParser.START_DOCUMENT:

                    break;
                // 开始元素事件
                case XmlPullParser.START_TAG:
                    if ("base64Binary".equals(nodeName)) {
                        //获取base64数据
                        content = parser.nextText();
                    }
                    break;
                // 结束元素事件
                case XmlPullParser.END_TAG:

                    break;
            }
            // 进入下一个元素并触发相应事件
            eventType = parser.next();
        }

        return content;
    }

}
