package io.telbetro;

/**
 * 离线推送设置回调
 *
 */
public interface TelbeTroListener {
    /**
     * 获取Token成功回调
     *
     * @param token 唯一标识
     */
    void onRegisterSuccess(String token);

    /**
     * 获取Token失败回调
     *
     * @param errorCode 错误代码
     * @param error     错误描述
     */
    void onRegisterFailed(int errorCode, String error);
}
