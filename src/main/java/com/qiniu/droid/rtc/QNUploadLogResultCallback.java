package com.qiniu.droid.rtc;

/**
 * Called once per log file. When remaining reaches 0, the last file has been reported.
 */
public interface QNUploadLogResultCallback {

    /**
     * 日志上传结果，每个文件回调一次
     *
     * @param fileName  日志文件名
     * @param code      0 表示成功，其余为错误码
     * @param remaining 剩余待上传的文件数
     */
    void onUploadLogResult(String fileName, int code, int remaining);
}
