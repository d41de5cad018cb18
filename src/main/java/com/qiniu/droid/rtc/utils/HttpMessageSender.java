/*
 * A one-shot HTTP client. Construct it with a method, URL and body, optionally set contentType and
 * contentEncoding, then call sendRequest. The call returns the response body on status 200. On any
 * other outcome it returns null and sets errorCode and errorMessage. A POST body can be
 * gzip-compressed in memory before it is written.
 */
package com.qiniu.droid.rtc.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

public final class HttpMessageSender {
    private final String method;
    private final String url;
    private final String body;
    /**
     * Set to 0 after a 200, 20107 for another status, 20105 on a timeout, and 20106 on any other
     * I/O error.
     */
    private int errorCode;
    public String contentEncoding;
    public String contentType;
    public String errorMessage;

    public HttpMessageSender(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public final String sendRequest(boolean needGzip) {
        String resp = null;
        try {
            URL requestUrl = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            byte[] data = new byte[0];
            if (body != null) {
                // A null body becomes an empty array, which later means nothing is written.
                data = body.getBytes("UTF-8");
            }
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            boolean doOutput = false;
            connection.setDoInput(true);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // Only the exact string "POST" sends a body; other methods ignore it.
            if (method.equals("POST")) {
                doOutput = true;
                connection.setDoOutput(true);
                // The compressed length is not known at this point, so fixed-length streaming is
                // only used for uncompressed data.
                if (!needGzip) {
                    connection.setFixedLengthStreamingMode(data.length);
                }
            }
            // Falls back to UTF-8 plain text when the caller has not set a content type.
            if (contentType == null) {
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            } else {
                connection.setRequestProperty("Content-Type", contentType);
            }

            // Gzip mode does not add this header by itself; the caller has to set contentEncoding.
            if (contentEncoding != null) {
                connection.setRequestProperty("Content-Encoding", contentEncoding);
            }

            // An empty body skips opening the output stream entirely.
            if (doOutput && data.length > 0) {
                OutputStream out = connection.getOutputStream();
                if (needGzip) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    GZIPOutputStream gzipOs = new GZIPOutputStream(baos);
                    gzipOs.write(data);
                    // Closing the gzip stream writes its trailer, and that must happen before the
                    // bytes are taken from baos.
                    gzipOs.close();
                    out.write(baos.toByteArray());
                } else {
                    out.write(data);
                }
                out.flush();
                out.close();
            }

            int code = connection.getResponseCode();
            // Only exactly 200 counts as success; any other 2xx status goes down the error path.
            if (code == 200) {
                errorCode = 0;
                // read body
                InputStream is = connection.getInputStream();
                resp = readStream(is);
                is.close();
            } else {
                // read error
                String s = null;
                InputStream is = connection.getErrorStream();
                if (is != null) {
                    s = readStream(is);
                    is.close();
                } else {
                    // The error stream can be null when the server sends no body, so a placeholder
                    // message is used.
                    s = "NO ERROR RESPONSE FOR " + this.url;
                }
                errorCode = 20107;
                errorMessage = s;
                RtcLogger.logError("sendHttpMessage: response code = " + code + ", response = " + s);
            }
            connection.disconnect();
        } catch (SocketTimeoutException e) {
            errorCode = 20105;
            errorMessage = e.getMessage() + " to " + this.url;
            RtcLogger.logError("SocketTimeoutException: " + e.getMessage() + " to " + this.url);
        } catch (IOException e) {
            errorCode = 20106;
            errorMessage = e.getMessage();
            RtcLogger.logError("IOException: " + e.getMessage());
        }
        return resp;
    }
    private static String readStream(InputStream s) {
        String result;
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token, and an empty stream yields "".
        Scanner scanner = new Scanner(s).useDelimiter("\\A");
        if (scanner.hasNext()) {
            result = scanner.next();
        } else {
            result = "";
        }
        return result;
    }

}
