/*
 * Writes SDK log lines to size-rotated files under the app's internal files directory and uploads
 * chosen files to a log server. A lazily created singleton posts all file work to one "logHelper"
 * handler thread, so writes, rotation, pruning and uploads run one at a time in posting order.
 * After init sets the directory, each line goes through checkAndSaveFile. When needed, that method
 * opens a new log file plus a "-qnloginfo" side file, then deletes the oldest log files beyond the
 * count limit. The side file holds device and room JSON that is sent with its log on upload.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.qiniu.droid.rtc.qos.LogUploader;
import com.qiniu.droid.rtc.utils.JsonUtils;
import com.qiniu.droid.rtc.utils.HttpMessageSender;
import com.qiniu.droid.rtc.utils.TextFileReader;
import com.qiniu.droid.rtc.utils.DeviceUtils;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class QNFileLogHelper {
    private static final String TAG = "QNFileLogHelper";

    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes. The size is checked before each write, so a file can pass
     * this limit by up to one line.
     */
    private static final int LOG_FILE_MAX_SIZE = 3 * 1024 * 1024;
    /**
     * Default for mLogFileMaxCount, the number of main log files kept at each rotation; side files
     * are not counted.
     */
    private static final int LOG_MAX_NUM = 3;

    private static final String LOG_DIR = "QNRTCLog";
    private static final String LOG_INFO_POSTFIX = "qnloginfo";
    private static final String LOG_FILE_SUFFIX = ".log";
    private static final String LOG_FORMAT = "%s %d %d %s %s: %s";

    private static final String NAME_CONNECTOR = "-";
    private static final SimpleDateFormat LOG_FILE_DATE_FORMAT = new SimpleDateFormat("MM-dd-HH-mm-ss");
    private static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    private static QNFileLogHelper mInstance = null;

    private Context mContext;
    private int mLogFileMaxCount = LOG_MAX_NUM;
    private String mUserPathPrefix;
    /**
     * On by default. It is read on the caller's thread, so disabling it stops new lines from being
     * queued at all.
     */
    private boolean mIsLogFileEnabled = true;
    private boolean mInit;

    /**
     * The open log and side-file streams and their files; only tasks on the handler thread read or
     * change them.
     */
    private FileOutputStream mCurrentOutputStream;
    private File mCurrentLogFile;
    private FileOutputStream mCurrentInfoOutputStream;
    private File mCurrentLogInfoFile;

    private String mLogDirPath;
    private File mLogDirPathFile;
    private int mPid;
    /**
     * Runs posted tasks one by one on the "logHelper" thread, so file work keeps the order in
     * which it was posted.
     */
    private Handler mLogHelperHandler;

    public interface LogReportCallback {
        void onReportSuccess(final String fileName);

        void onReportError(final String fileName, final String error);
    }

    public static synchronized QNFileLogHelper getInstance() {
        if (null == mInstance) {
            mInstance = new QNFileLogHelper();
        }
        return mInstance;
    }

    private QNFileLogHelper() {
        HandlerThread handlerThread = new HandlerThread("logHelper");
        handlerThread.start();
        mLogHelperHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * A null context or a repeat call is logged and ignored. Otherwise it stores the application
     * context, the process ID written in each line, and the QNRTCLog directory path.
     */
    public void init(Context context) {
        if (context == null) {
            RtcLogger.logError("Error: context is null!");
            return;
        } else if (mInit) {
            RtcLogger.logWarning("Not allow repeat init!");
            return;
        }

        mContext = context.getApplicationContext();
        mPid = android.os.Process.myPid();
        mLogDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator + LOG_DIR;
        RtcLogger.logInfo(TAG + " init, log file directory: " + mLogDirPath);
        mLogDirPathFile = new File(mLogDirPath);
        mInit = true;
    }

    String getLogDir() {
        return mLogDirPath;
    }

    /**
     * Only clears the init flag so that init is accepted again; open streams, the handler thread
     * and stored paths stay as they are.
     */
    public void release() {
        mInit = false;
    }

    /**
     * Nulling mCurrentLogFile makes the next checkAndSaveFile open a new file pair. A close
     * failure is logged, and the files are forgotten anyway.
     */
    private void releaseStream() {
        try {
            if (mCurrentOutputStream != null) {
                mCurrentOutputStream.close();
            }

            if (mCurrentInfoOutputStream != null) {
                mCurrentInfoOutputStream.close();
            }
        } catch (IOException e) {
            Log.e("QRTCDroid", TAG + " release: " + e.getMessage());
        }

        mCurrentLogFile = null;
        mCurrentLogInfoFile = null;
    }

    /**
     * Disabling makes onLogMessage drop lines at once. The prefix applies only to file names
     * created at the next rotation.
     */
    public void setLogFileEnabled(boolean enable, String userPathPrefix) {
        mIsLogFileEnabled = enable;
        mUserPathPrefix = userPathPrefix;
        RtcLogger.logInfo("Log file is " + (mIsLogFileEnabled ? "enabled" : "disabled")
                + "; prefix " + mUserPathPrefix);
    }

    /**
     * Takes effect at the next rotation, when main log files beyond this count are deleted, oldest
     * first.
     */
    public void setLogFileMaxCount(int maxCount) {
        mLogFileMaxCount = maxCount;
    }

    // for log report
    public void setRoomInfoAndSave(String userID, String roomName, String appID) {
        // The JSON is built now, but the stream field is read when the task runs. It goes to
        // whichever side file is open then, and nothing is written if none is open.
        JSONObject jsonLoginfo = new JSONObject();
        JsonUtils.putJsonSafe(jsonLoginfo, "user_id", userID);
        JsonUtils.putJsonSafe(jsonLoginfo, "room_name", roomName);
        JsonUtils.putJsonSafe(jsonLoginfo, "app_id", appID);

        // post to HandlerThread
        mLogHelperHandler.post(() -> saveOutputStream(mCurrentInfoOutputStream, jsonLoginfo.toString()));
    }

    /**
     * Returns the names of the log files, oldest first, without the info files
     */
    public List<String> getLogFiles() {
        // Runs on the caller's thread and returns null before init or when the directory is
        // missing; an existing empty directory gives an empty list.
        File[] names = null;
        if (mLogDirPathFile != null && mLogDirPathFile.isDirectory()) {
            names = mLogDirPathFile.listFiles();
        }

        if (null != names) {
            List<String> list = new ArrayList<>();
            List<File> fileList = Arrays.asList(names);
            Collections.sort(fileList, new FileComparator());
            for (File fd : fileList) {
                if (fd.getName().contains(LOG_INFO_POSTFIX)) {
                    continue;
                }
                list.add(fd.getName());
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Uploads a file from the log directory together with its side file's text. On success it
     * closes the current streams and deletes both files. Null or empty names are rejected before
     * anything is queued.
     */
    public void reportLogFile(String fileName, LogReportCallback callback) {
        if (fileName == null || fileName.isEmpty()) {
            RtcLogger.logWarning("Bad report path!");
            return;
        }

        // post to HandlerThread
        mLogHelperHandler.post(() -> {
            File file = new File(mLogDirPath, fileName);

            String infoName = getInfoFileName(fileName);
            // For "abc.log" the side file is "abc-qnloginfo.log". A name without ".log" has no
            // side file, and the upload goes ahead with null info.
            File infoFile = infoName == null ? null : new File(mLogDirPath, getInfoFileName(fileName));

            String loginfo = null;
            if (infoFile != null) {
                loginfo = TextFileReader.readText(infoFile);
            }

            if (reportFileToPandora(file, loginfo, callback)) {
                // Closing first matters when the uploaded file is the one being written: the next
                // line then starts a fresh pair instead of writing into a deleted file.
                releaseStream();
                file.delete();
                if (infoFile != null) {
                    infoFile.delete();
                }
                RtcLogger.logInfo("After report, delete " + fileName);
            }
        });
    }

    /**
     * Uploads any file by path with no side-file info and leaves the file in place, whatever the
     * outcome.
     */
    public void reportLogFileByPath(String logFilePath, LogReportCallback callback) {
        if (logFilePath == null || logFilePath.isEmpty()) {
            RtcLogger.logWarning("Bad report path!");
            return;
        }

        // post to HandlerThread
        mLogHelperHandler.post(() -> {
            reportFileToPandora(new File(logFilePath), null, callback);
        });
    }

    /**
     * Returns true only when the upload got a response; each failure calls onReportError when a
     * callback is given. Because this runs on the handler thread, callbacks arrive on the
     * "logHelper" thread.
     */
    private boolean reportFileToPandora(File file, String loginfo, LogReportCallback callback) {
        if (!file.exists()) {
            if (callback != null) {
                callback.onReportError(file.getName(), "File not exist");
            }
            return false;
        }

        RtcLogger.logInfo("reportLogFileByPath " + file.getName());

        if (!file.isFile()) {
            RtcLogger.logWarning("Invalid log file path!");
            if (callback != null) {
                callback.onReportError(file.getName(), "Invalid log file path!");
            }
            return false;
        }

        LogUploader.getInstance();
        // A null result from readLogAsJson ends the report with an invalid-log error.
        String logString = LogUploader.readLogAsJson(file, loginfo);
        if (logString == null) {
            RtcLogger.logWarning("Invalid log file!");
            if (callback != null) {
                callback.onReportError(file.getName(), "Invalid log file!");
            }
            return false;
        }

        LogUploader.TokenCache tokenCache = LogUploader.getInstance().tokenCache;
        tokenCache.fetchToken();
        // The fetched token goes into the query string, and the server base can be replaced
        // through the qnrtc.server system property.
        String url = System.getProperty("qnrtc.server", "https://log-upload.example") + "/api/v1/data?host=rtc_sdk_log&sourcetype=json&repo=rtc_sdk_log&token=" + tokenCache.token;

        HttpMessageSender sender = new HttpMessageSender("POST", url, logString);
        sender.contentType = "application/json";
        sender.contentEncoding = "gzip";

        String rsp = sender.sendRequest(true);

        // 如果上报失败，不做重试
        boolean result = true;
        // Any non-null response counts as success, whatever its content. A failed upload is
        // reported once and is not retried.
        if (rsp != null) {
            if (callback != null) {
                callback.onReportSuccess(file.getName());
            }
        } else {
            result = false;
            RtcLogger.logWarning("Upload error for " + file.getName() + " : " + sender.errorMessage);
            if (callback != null) {
                callback.onReportError(file.getName(), "Upload error : " + sender.errorMessage);
            }
        }

        return result;
    }

    public void onLogMessage(String priority, String tag, String str, int threadId) {
        if (!mIsLogFileEnabled) return;

        // Taken on the caller's thread before posting, so a queue delay does not shift the logged
        // time.
        Date time = new Date();

        // post to HandlerThread
        mLogHelperHandler.post(() -> {
            // Needs init first, since mLogDirPathFile is null before it. mkdir creates only this
            // last directory level, and if it fails the line is dropped.
            if (!mLogDirPathFile.exists()) {
                if (!mLogDirPathFile.mkdir()) {
                    Log.e("QRTCDroid", TAG + " Can not create dir " + mLogDirPath);
                    return;
                }
            }

            checkAndSaveFile(priority, tag, str, threadId, LOG_TIME_FORMAT.format(time));
        });
    }

    /**
     * Rotates when no file is open or the current one has reached 3,145,728 bytes, then writes the
     * line to the current log stream.
     */
    private void checkAndSaveFile(String priority, String tag, String str, int threadId, String timeStamp) {
        // check and create new filename
        if (mCurrentLogFile == null || mCurrentLogFile.length() >= LOG_FILE_MAX_SIZE) {
            releaseStream();
            String nameString;
            if (mUserPathPrefix != null) {
                // With prefix "room" the pair is "room-<time>.log" and
                // "room-<time>-qnloginfo.log"; without a prefix, the time stands alone.
                nameString = mUserPathPrefix + NAME_CONNECTOR + LOG_FILE_DATE_FORMAT.format(new Date());
            } else {
                nameString = LOG_FILE_DATE_FORMAT.format(new Date());
            }
            mCurrentLogFile = new File(mLogDirPath, nameString + LOG_FILE_SUFFIX);
            mCurrentLogInfoFile = new File(mLogDirPath, nameString + NAME_CONNECTOR + LOG_INFO_POSTFIX + LOG_FILE_SUFFIX);

            RtcLogger.logInfo("new log file path: " + mCurrentLogFile.getAbsolutePath());
            try {
                mCurrentOutputStream = new FileOutputStream(mCurrentLogFile);
                mCurrentInfoOutputStream = new FileOutputStream(mCurrentLogInfoFile);
            } catch (FileNotFoundException e) {
                Log.e("QRTCDroid", TAG + " e: " + e.getMessage());
                return;
            }

            // 写入sdk版本、设备等基本信息
            saveCurrentBaseInfo();

            // check and clear old logfile
            File[] names = mLogDirPathFile.listFiles();
            // Only main log files are counted. The file just opened is among them and, as the
            // newest, survives pruning when the limit is at least 1.
            List<File> list = new ArrayList<>();
            for (File fd : names) {
                if (!fd.getName().contains(LOG_INFO_POSTFIX)) {
                    list.add(fd);
                }
            }
            // With a limit of 3 and 5 log files, the list is sorted oldest first, and indexes 0
            // and 1 are deleted along with their side files.
            if (list.size() > mLogFileMaxCount) {
                Collections.sort(list, new FileComparator());

                for (int i = 0; i < list.size() - mLogFileMaxCount; i++) {
                    String infoName = getInfoFileName(list.get(i).getName());
                    if (infoName != null) {
                        File loginfoFile = new File(mLogDirPath, getInfoFileName(list.get(i).getName()));
                        loginfoFile.delete();
                    }
                    list.get(i).delete();
                }
            }
        }

        // Newlines are removed so each entry stays on one line, for example "<time> 1234 56
        // <priority> Tag: text".
        String outStrings = String.format(
                LOG_FORMAT,
                timeStamp,
                mPid,
                threadId,
                priority,
                tag,
                str.replace("\n", "")
        );

        saveOutputStream(mCurrentOutputStream, outStrings);
    }

    /**
     * Posted rather than run now, so it executes after the current task and writes to whichever
     * side file is open at that moment.
     */
    private void saveCurrentBaseInfo() {
        JSONObject jsonLoginfo = new JSONObject();
        JsonUtils.putJsonSafe(jsonLoginfo, "bundle_id", DeviceUtils.getPackageName(mContext));
        JsonUtils.putJsonSafe(jsonLoginfo, "app_version", DeviceUtils.getVersionName(mContext));
        JsonUtils.putJsonSafe(jsonLoginfo, "sdk_version", "5.2.7-4901e36");
        JsonUtils.putJsonSafe(jsonLoginfo, "device_model", DeviceUtils.getDeviceModel());
        JsonUtils.putJsonSafe(jsonLoginfo, "os_platform", "Android");
        JsonUtils.putJsonSafe(jsonLoginfo, "os_version", DeviceUtils.getOsVersionInfo());

        // post to HandlerThread
        mLogHelperHandler.post(() -> saveOutputStream(mCurrentInfoOutputStream, jsonLoginfo.toString()));
    }

    /**
     * Appends the content plus a newline using the platform default charset. A null stream or null
     * content is skipped, and write errors go only to the Android log.
     */
    private void saveOutputStream(FileOutputStream stream, String content) {
        if (stream != null && content != null) {
            try {
                stream.write((content + "\n").getBytes());
            } catch (IOException e) {
                Log.e("QRTCDroid", TAG + " e: " + e.getMessage());
            }
        }
    }

    /**
     * Cuts at the first ".log": "abc.log" gives "abc-qnloginfo.log" and "a.log.old" gives
     * "a-qnloginfo.log". A null name or one without ".log" gives null.
     */
    private String getInfoFileName(String fileName) {
        if (fileName != null && fileName.contains(LOG_FILE_SUFFIX)) {
            String newPrefix = fileName.substring(0, fileName.indexOf(LOG_FILE_SUFFIX));
            return newPrefix + NAME_CONNECTOR + LOG_INFO_POSTFIX + LOG_FILE_SUFFIX;
        }
        return null;
    }

    class FileComparator implements Comparator<File> {
        private FileComparator() {
        }

        @Override
        public int compare(File o1, File o2) {
            // Orders files oldest modification time first.
            return Long.compare(o1.lastModified(), o2.lastModified());
        }
    }
}
