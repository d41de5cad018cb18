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

/**
 * One-shot HTTP request; after sendRequest, errorCode and errorMessage describe the outcome.
 */
public final class HttpMessageSender {
    private final String method;
    private final String url;
    private final String body;
    private int errorCode;
    public String contentEncoding;
    public String contentType;
    public String errorMessage;

    public HttpMessageSender(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /**
     * Returns the response body on 200 only, otherwise null. Error codes: 20105 timeout, 20106
     * other I/O, 20107 non-200 status.
     */
    public final String sendRequest(boolean needGzip) {
        String resp = null;
        try {
            URL _url = new URL(this.url);
            HttpURLConnection _connection = (HttpURLConnection) _url.openConnection();
            byte[] data = new byte[0];
            if (body != null) {
                data = body.getBytes("UTF-8");
            }
            _connection.setRequestMethod(method);
            _connection.setUseCaches(false);
            boolean _doOutput = false;
            _connection.setDoInput(true);
            // 3000 ms for connecting and for reading; going past either raises
            // SocketTimeoutException.
            _connection.setConnectTimeout(3000);
            _connection.setReadTimeout(3000);
            if (method.equals("POST")) {
                _doOutput = true;
                _connection.setDoOutput(true);
                // Fixed length only without gzip, because the compressed size is not known in
                // advance.
                if (!needGzip) {
                    _connection.setFixedLengthStreamingMode(data.length);
                }
            }
            if (contentType == null) {
                _connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            } else {
                _connection.setRequestProperty("Content-Type", contentType);
            }

            if (contentEncoding != null) {
                _connection.setRequestProperty("Content-Encoding", contentEncoding);
            }

            // An empty POST body writes nothing to the connection.
            if (_doOutput && data.length > 0) {
                OutputStream _os = _connection.getOutputStream();
                if (needGzip) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    GZIPOutputStream gzipOs = new GZIPOutputStream(baos);
                    gzipOs.write(data);
                    // Closing finishes the gzip trailer; the buffer is incomplete until then.
                    gzipOs.close();
                    _os.write(baos.toByteArray());
                } else {
                    _os.write(data);
                }
                _os.flush();
                _os.close();
            }

            int code = _connection.getResponseCode();
            if (code == 200) {
                errorCode = 0;
                // read body
                InputStream is = _connection.getInputStream();
                resp = readStream(is);
                is.close();
            } else {
                // read error
                String s = null;
                InputStream is = _connection.getErrorStream();
                if (is != null) {
                    s = readStream(is);
                    is.close();
                } else {
                    // Some non-200 responses have no error stream, so a placeholder message is
                    // used.
                    s = "NO ERROR RESPONSE FOR " + this.url;
                }
                errorCode = 20107;
                errorMessage = s;
                RtcLogger.logError("sendHttpMessage: response code = " + code + ", response = " + s);
            }
            _connection.disconnect();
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
        // The "\A" delimiter makes next() return the whole stream as one token.
        Scanner Reader = new Scanner(s).useDelimiter("\\A");
        if (Reader.hasNext()) {
            result = Reader.next();
        } else {
            result = "";
        }
        return result;
    }

}
