package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNLocalVideoTrack;
import com.qiniu.droid.rtc.QNRenderView;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNVideoEncoderConfig;
import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.media.RTCVideoTrackSource;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.JsonUtils;

import org.json.JSONObject;
import org.britevel.VideoSink;

/**
 * RTC内部实现定义的 LocalVideoTrack 类
 */
public class LocalVideoTrackImpl extends LocalTrackImpl implements QNLocalVideoTrack {

    /**
     * Must be set before play, setVideoFrameListener or destroy; none of them checks it for null.
     */
    protected RTCVideoTrackSource videoSource;

    public LocalVideoTrackImpl(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * 为该本地视频 Track 设置渲染画布
     *
     * @param renderView {@link QNRenderView} 渲染视图，支持 QNSurfaceView 和 QNTextureView 渲染方式
     */
    @Override
    public void play(QNRenderView renderView) {
        // A null view detaches rendering without recording an API event.
        if (renderView == null) {
            videoSource.addSink(null);
            return;
        }

        // Views other than QNSurfaceView or QNTextureView leave sink null, so the source's sink is
        // cleared while the view is still registered.
        VideoSink sink = null;
        if (renderView instanceof QNSurfaceView) {
            sink = (QNSurfaceView) renderView;
            ((QNSurfaceView) renderView).init(RtcCoreManager.getEglBaseContext(), null);
        } else if (renderView instanceof QNTextureView) {
            sink = (QNTextureView) renderView;
            ((QNTextureView) renderView).init(RtcCoreManager.getEglBaseContext(), null);
        }
        // The view is initialised with the shared EGL context before it becomes the sink.
        RtcCoreManager.addRenderView(renderView);
        this.videoSource.addSink(sink);

        //Record
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.Play));
    }

    /**
     * Stores the native observer handle on the source; the value is passed through unchecked.
     */
    public void setNativeFrameObserver(long handle) {
        videoSource.nativeHandle = handle;
    }

    /**
     * 向远端发送补充增强信息(SEI)
     * <p>
     * 发送的 SEI 信息会被编码进该 Track 对应的视频流中;
     * 同一个 Track 上，发送频率过高可能会导致发送失败;
     * 同一个房间中的任何用户均可收到 SEI 信息
     *
     * @param payloadType 自定义字段，表示该数据的类型或来源
     * @param repeatCount 发送重复次数
     */
    @Override
    public void sendSEI(String payloadType, int repeatCount) {
        // Forwards with a null payload.
        sendSEI(payloadType, null, repeatCount);
    }

    /**
     * 向远端发送补充增强信息(SEI)
     * <p>
     * 发送的 SEI 信息会被编码进该 Track 对应的视频流中;
     * 同一个 Track 上，发送频率过高可能会导致发送失败;
     * 同一个房间中的任何用户均可收到 SEI 信息
     *
     * @param uuid    自定义字段，表示该数据的类型或来源
     * @param payload 需要发送的数据内容
     * @param count   发送重复次数
     */
    @Override
    public void sendSEI(String uuid, byte[] payload, int count) {
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        nativeSendSEI(getNativeTrack(), uuid, payload, count);
    }

    /**
     * 向远端发送补充增强信息（SEI）。
     * <p>
     * 发送的 SEI 信息会被编码进该 Track 对应的视频流中。
     * 同一个 Track 上，发送频率过高可能会导致发送失败。
     * 同一个房间中的任何用户均可收到 SEI 信息。
     *
     * @param payload              需要发送的数据内容。
     * @param payloadRepeatedCount 发送重复次数。
     */
    @Override
    public int sendSEI(byte[] payload, int payloadRepeatedCount) {
        // Forwards with a null uuid.
        return sendSEI((byte[]) null, payload, payloadRepeatedCount);
    }

    /**
     * 向远端发送补充增强信息（SEI）。
     * <p>
     * 发送的 SEI 信息会被编码进该 Track 对应的视频流中。
     * 同一个 Track 上，发送频率过高可能会导致发送失败。
     * 同一个房间中的任何用户均可收到 SEI 信息。
     *
     * @param uuid                 自定义字段，表示该数据的类型或来源。
     * @param payload              需要发送的数据内容。
     * @param payloadRepeatedCount 发送重复次数。
     */

    @Override
    public int sendSEI(byte[] uuid, byte[] payload, int payloadRepeatedCount) {
        if (!isNativeReady()) {
            logMissingNative();
            // This error code is returned when the native track is gone; the other paths return
            // the native result.
            return 10053;
        }
        return nativeSendSEI2(getNativeTrack(), uuid, payload, payloadRepeatedCount);
    }

    /**
     * 设置用于采集发布的视频编码配置
     *
     * @param config {@link QNVideoEncoderConfig} 视频编码配置实例
     */
    @Override
    public void setVideoEncoderConfig(QNVideoEncoderConfig config) {
        // Config is forwarded as is, including null.
        if (!isNativeReady()) {
            logMissingNative();
            return;
        }
        nativeSetVideoEncoderConfig(getNativeTrack(), config);
    }

    /**
     * 设置视频帧数据回调监听器
     *
     * @param listener {@link QNVideoFrameListener} 视频数据回调监听器
     */
    @Override
    public void setVideoFrameListener(QNVideoFrameListener listener) {
        // Applied to the source before the event is recorded, and regardless of native state.
        videoSource.setFrameListener(listener);
        JSONObject dataCollector = new JSONObject();
        JsonUtils.putJsonSafe(dataCollector, "valid_listener", listener != null);
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired,
                new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SetVideoFrameListener,
                        dataCollector.toString()));
    }

    /**
     * 销毁本地视频采集，释放资源。
     */
    @Override
    public void destroy() {
        // The sink is cleared before the source is disposed, and both before super.destroy() frees
        // the native track.
        videoSource.addSink(null);
        videoSource.release();
        super.destroy();
    }

    private static native void nativeSetVideoEncoderConfig(long videoTrack, QNVideoEncoderConfig config);

    private static native void nativeSendSEI(long videoTrack, String uuid, byte[] payload, int count);

    private static native int nativeSendSEI2(long videoTrack, byte[] uuid, byte[] payload, int count);
}
