package com.qiniu.droid.rtc;

public interface QNClientRoleResultCallback {

    /**
     * 角色切换成功
     *
     * @param newRole 切换后的角色
     */
    void onResult(QNClientRole newRole);

    /**
     * 角色切换失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onError(int errorCode, String errorMessage);
}
