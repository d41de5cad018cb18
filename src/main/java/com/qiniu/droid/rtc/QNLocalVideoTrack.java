package com.qiniu.droid.rtc;

/**
 * Video controls on a local track. The byte[] sendSEI forms return an int. The String forms are
 * deprecated and return nothing. Each form takes its size separately from the array.
 */
public interface QNLocalVideoTrack extends QNLocalTrack {
    /**
     * 创建本地视频预览窗口
     *
     * @param view 预览窗口
     */
    void play(QNRenderView view);

    /**
     * 发送 SEI 信息
     *
     * @param data 待发送的数据
     * @param size 数据长度
     */
    int sendSEI(byte[] data, int size);

    /**
     * 发送 UUID 方式的 SEI 信息
     *
     * @param uuid 用户自定的 UUID
     * @param data 待发送的数据
     * @param size 数据长度
     */
    int sendSEI(byte[] uuid, byte[] data, int size);

    /**
     * 发送 SEI 信息
     *
     * @param data 待发送的数据
     * @param size 数据长度
     */
    @Deprecated
    void sendSEI(String data, int size);

    /**
     * 发送 UUID 方式的 SEI 信息
     *
     * @param uuid 用户自定的 UUID
     * @param data 待发送的数据
     * @param size 数据长度
     */
    @Deprecated
    void sendSEI(String uuid, byte[] data, int size);

    /**
     * 设置编码参数
     *
     * @param videoEncoderConfig 视频编码参数
     */
    void setVideoEncoderConfig(QNVideoEncoderConfig videoEncoderConfig);

    /**
     * 设置自定义视频前处理器
     *
     * @param videoFrameListener 视频前处理回调
     */
    void setVideoFrameListener(QNVideoFrameListener videoFrameListener);
}
