/*
 * Reads a log file into a one-element JSON array and fetches a log upload token over HTTP. A
 * single lazily created instance owns a TokenCache, which holds the last token and the time it was
 * fetched. fetchToken sends a GET to the server named by the "qnrtc.server" system property, or to
 * a built-in default. When a reply arrives, it stores that reply's "token" field. readLogAsJson is
 * static and needs no instance.
 */
package com.qiniu.droid.rtc.qos;

import com.qiniu.droid.rtc.utils.HttpMessageSender;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地 log 文件读取及 token 获取
 */
public final class LogUploader {
    /**
     * Created once in the constructor, so every caller of getInstance shares the same cache.
     */
    public TokenCache tokenCache;
    private static LogUploader instance;


    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static LogUploader getInstance() {
        if (instance == null) {
            instance = new LogUploader();
        }

        return instance;
    }

    /**
     * 仅仅是简单的转换为 Json
     */
    public static String readLogAsJson(File file, String jsonPrefix) {
        StringBuilder text = new StringBuilder();
        // The prefix goes before the file contents inside the same "raw" string; a null prefix
        // adds nothing.
        if (jsonPrefix != null) text.append(jsonPrefix);

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                // Every line gets a trailing newline, so the last line ends with one even if the
                // file did not.
                text.append(line + "\n");
            }
        }
        catch (IOException e) {
            // The error is only logged; any prefix and lines read before the failure are still
            // packed and returned.
            RtcLogger.logError("Error on reading file");
        }
        // Null only when the prefix and the file are both empty; a file holding one blank line
        // still gives "\n" and a result.
        if (text.toString().length() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putJsonSafe(jsonObject, "origin", file.getName());
        JsonUtils.putJsonSafe(jsonObject, "raw", text.toString());
        // File.lastModified gives milliseconds since the epoch, or 0 when the file does not exist.
        JsonUtils.putJsonSafe(jsonObject, "timestamp", file.lastModified());
        jsonArray.put(jsonObject);

        // Yields text shaped like [{"origin":"a.log","raw":"...","timestamp":1234}].
        return jsonArray.toString();
    }


    protected LogUploader() {
        tokenCache = new TokenCache();
    }

    /**
     * Holds the token together with a validity window of 20 * 60 * 1000 = 1,200,000 ms.
     */
    public final class TokenCache {
        // token 默认过期时间： 20 分钟
        final long tokenValidityMs = 20 * 60 * 1000;

        public String token;
        /**
         * Set at construction, so before any fetch it records when the cache was created.
         */
        long fetchedAtMillis;


        private TokenCache() {
            fetchedAtMillis = System.currentTimeMillis();
        }

        public final void fetchToken() {
            String url = System.getProperty("qnrtc.server", "https://shortvideo.api.example") + "/shortvideo/log/token";

            HttpMessageSender sender = new HttpMessageSender("GET", url, null);
            String jsonResponse;
            try {
                jsonResponse = sender.sendRequest(false);
                if (jsonResponse != null) {
                    // optString gives an empty string when the key is absent, so such a reply
                    // still replaces the token and refreshes the time.
                    token = new JSONObject(jsonResponse).optString("token");
                    fetchedAtMillis = System.currentTimeMillis();
                }
            }
            catch (JSONException e ) {
                // On malformed JSON the previous token and fetch time stay as they were.
                RtcLogger.logError("GET token error:" + e.toString());
            }

        }
    }


}
