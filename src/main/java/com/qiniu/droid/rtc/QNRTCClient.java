/*
 * Wraps a native client handle and forwards room, publishing, subscription, messaging,
 * live-streaming, relay and statistics calls to static native methods. Nearly every method first
 * calls checkNativeHandle; when the handle is zero it logs a warning and either does nothing or
 * returns a default (DISCONNECTED, an empty list or map, or null). Live-streaming events pass
 * through a wrapper that is registered natively once and reposts each event on the main looper,
 * and the streaming methods report bad arguments through that same wrapper with code 10053.
 * destroy unregisters both native listeners while the handle is still valid, then destroys the
 * native client and zeroes the handle, so every later call becomes a no-op.
 */
package com.qiniu.droid.rtc;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与服务器连接类，所有 RTC 操作的入口。
 */
public class QNRTCClient {
    private static final String TAG = "QNRTCClient";
    /**
     * Created on the first setLiveStreamingListener call and cleared by destroy; while it is null,
     * argument errors in the streaming methods are only logged, or dropped silently in
     * setTranscodingLiveStreamingTracks.
     */
    private QNLiveStreamingListenerWrapper mLiveStreamingListener;
    /**
     * Zero means no usable native client; only destroy sets it to zero, and checkNativeHandle
     * reads it before each native call.
     */
    private long nativeClient;
    /**
     * Handle returned by registering the wrapper, kept so destroy can unregister it; zero when
     * nothing is registered.
     */
    private long nativeLiveStreamingListener;
    /**
     * Handle of the current native network-quality registration, zero when none;
     * setNetworkQualityListener and destroy release it.
     */
    private long nativeNetworkQualityListener;

    /**
     * A zero handle throws at once, so every instance starts with a usable handle.
     */
    QNRTCClient(long nativeClient) {
        if (nativeClient == 0) {
            throw new RuntimeException("Failed to create nativeClient!");
        }
        this.nativeClient = nativeClient;
        RtcLogger.logInfo(TAG + " " + nativeClient);
    }

    /**
     * 设置是否自动订阅其他 Host 的音视频流
     *
     * @param autoSubscribe 是否自动订阅
     */
    public void setAutoSubscribe(boolean autoSubscribe) {
        if (checkNativeHandle()) {
            nativeSetAutoSubscribe(nativeClient, autoSubscribe);
        }
    }

    /**
     * 设置 RTCClient 的角色
     *
     * @param clientRole 角色, 参照 {@link QNClientRole}
     * @param callback   设置回调，参照 {@link QNClientRoleResultCallback}
     */
    public void setClientRole(QNClientRole clientRole, QNClientRoleResultCallback callback) {
        if (checkNativeHandle()) {
            nativeSetClientRole(nativeClient, clientRole, callback);
        }
    }

    /**
     * 加入互动直播房间或者 RTC 房间
     *
     * @param token 用于登录校验
     */
    public void join(String token) {
        // Joins with a null userData.
        join(token, null);
    }

    /**
     * 加入互动直播房间或者 RTC 房间
     *
     * @param token    用于登录校验
     * @param userData 用户自定义数据
     */
    public void join(String token, String userData) {
        if (checkNativeHandle()) {
            nativeJoin(nativeClient, token, userData);
        }
    }

    /**
     * 离开互动直播房间或者 RTC 房间
     */
    public void leave() {
        if (checkNativeHandle()) {
            nativeLeave(nativeClient);
        }
    }

    /**
     * 发布本地音视频轨道到当前互动直播房间或者 RTC 房间
     *
     * @param tracks 本地音视频轨道
     */
    public void publish(QNLocalTrack... tracks) {
        // The varargs array is copied into a new ArrayList because the native call takes a List;
        // no result callback is attached.
        publish(null, new ArrayList<>(Arrays.asList(tracks)));
    }

    /**
     * 发布本地音视频轨道到当前互动直播房间或者 RTC 房间
     *
     * @param tracks 本地音视频轨道数组
     */
    public void publish(List<QNLocalTrack> tracks) {
        publish(null, tracks);
    }

    /**
     * 发布本地音视频轨道到当前互动直播房间或者 RTC 房间
     *
     * @param resultCallback 发布结果的回调
     * @param tracks         本地音视频轨道
     */
    public void publish(QNPublishResultCallback resultCallback, QNLocalTrack... tracks) {
        publish(resultCallback, new ArrayList<>(Arrays.asList(tracks)));
    }

    /**
     * 发布本地音视频轨道到当前互动直播房间或者 RTC 房间
     *
     * @param resultCallback 发布结果的回调
     * @param tracks         本地音视频轨道数组
     */
    public void publish(QNPublishResultCallback resultCallback, List<QNLocalTrack> tracks) {
        // The track list goes to native code unchecked; unlike the transcoding update methods, an
        // empty or null list is not rejected here.
        if (checkNativeHandle()) {
            nativePublish(nativeClient, tracks, resultCallback);
        }
    }

    /**
     * 取消发布本地音视频轨道到当前互动直播房间或者 RTC 房间
     *
     * @param tracks 本地音视频轨道
     */
    public void unpublish(QNLocalTrack... tracks) {
        unpublish(new ArrayList<>(Arrays.asList(tracks)));
    }

    /**
     * 取消发布本地音视频轨道到当前互动直播房间或者 RTC 房间
     *
     * @param tracks 本地音视频轨道数组
     */
    public void unpublish(List<QNLocalTrack> tracks) {
        if (checkNativeHandle()) {
            nativeUnPublish(nativeClient, tracks);
        }
    }

    /**
     * 订阅其他 Host 音视频轨道
     *
     * @param tracks 远端音视频轨道
     */
    public void subscribe(QNRemoteTrack... tracks) {
        subscribe(new ArrayList<>(Arrays.asList(tracks)));
    }

    /**
     * 订阅其他 Host 音视频轨道
     *
     * @param tracks 远端音视频轨道数组
     */
    public void subscribe(List<QNRemoteTrack> tracks) {
        if (checkNativeHandle()) {
            nativeSubscribe(nativeClient, tracks);
        }
    }

    /**
     * 取消订阅其他 Host 音视频轨道
     *
     * @param tracks 远端音视频轨道
     */
    public void unsubscribe(QNRemoteTrack... tracks) {
        unsubscribe(new ArrayList<>(Arrays.asList(tracks)));
    }

    /**
     * 取消订阅其他 Host 音视频轨道
     *
     * @param tracks 远端音视频轨道数组
     */
    public void unsubscribe(List<QNRemoteTrack> tracks) {
        if (checkNativeHandle()) {
            nativeUnSubscribe(nativeClient, tracks);
        }
    }

    /**
     * 发送消息通信，此处为房间内所有在线 Host 可接收
     *
     * @param messageID 消息 id
     * @param content   消息内容
     */
    public void sendMessage(String messageID, String content) {
        // Passes a null user list to the targeted overload.
        sendMessage(null, messageID, content);
    }

    /**
     * 发送消息通信
     *
     * @param userList  接收消息的 userID 列表
     * @param messageID 消息 id
     * @param content   消息内容
     */
    public void sendMessage(List<String> userList, String messageID, String content) {
        if (checkNativeHandle()) {
            nativeSendMessage(nativeClient, userList, messageID, content);
        }
    }

    /**
     * 获取链接的状态
     */
    public QNConnectionState getConnectionState() {
        // Once destroyed, or with any zero handle, this reports DISCONNECTED without asking native
        // code.
        if (checkNativeHandle()) {
            return nativeGetConnectionState(nativeClient);
        }
        return QNConnectionState.DISCONNECTED;
    }

    /**
     * 设置直推及合流转推的回调监听
     */
    public void setLiveStreamingListener(QNLiveStreamingListener listener) {
        if (checkNativeHandle()) {
            // The wrapper and its main-looper Handler are made and registered natively only once;
            // later calls just swap the user listener, so passing null stops delivery while the
            // native registration stays.
            if (mLiveStreamingListener == null) {
                mLiveStreamingListener = new QNLiveStreamingListenerWrapper(new Handler(Looper.getMainLooper()));
                nativeLiveStreamingListener = nativeSetLiveStreamingListener(nativeClient, mLiveStreamingListener);
            }
            mLiveStreamingListener.setListener(listener);
        }
    }

    /**
     * 开启直推流。关闭直推流请使用 {@link #stopLiveStreaming(QNDirectLiveStreamingConfig)}
     *
     * @param config 直推流配置，参照 {@link QNDirectLiveStreamingConfig}
     */
    public void startLiveStreaming(QNDirectLiveStreamingConfig config) {
        // A null config has no stream ID to read, so the error is reported with an empty one;
        // checks run before the handle check, but after destroy the wrapper is null, so only the
        // log remains.
        if (config == null) {
            RtcLogger.logWarning("QNDirectLiveStreamingConfig can not be null");
            if (mLiveStreamingListener != null) {
                QNLiveStreamingErrorInfo errorInfo = new QNLiveStreamingErrorInfo(QNLiveStreamingErrorInfo.Type.START, 10053, "Start live streaming failed because config is null.");
                mLiveStreamingListener.onError("", errorInfo);
            }
            return;
        }
        // A direct stream needs at least one of the audio or video tracks, e.g. audio set and
        // video null passes, both null fails with Type.START and code 10053 under the config's
        // stream ID.
        if (config.getAudioTrack() == null && config.getVideoTrack() == null) {
            RtcLogger.logWarning("skip startLiveStreaming, QNDirectLiveStreamingConfig must contain one track at least");
            if (mLiveStreamingListener != null) {
                QNLiveStreamingErrorInfo errorInfo = new QNLiveStreamingErrorInfo(QNLiveStreamingErrorInfo.Type.START, 10053, "Start live streaming failed because audio and video tracks are both null.");
                mLiveStreamingListener.onError(config.getStreamID(), errorInfo);
            }
            return;
        }

        if (checkNativeHandle()) {
            nativeStartDirectStreaming(nativeClient, config);
        }
    }

    /**
     * 开启合流转推。关闭合流转推请使用 {@link #stopLiveStreaming(QNTranscodingLiveStreamingConfig)}
     *
     * @param config 合流转推配置，参照 {@link QNTranscodingLiveStreamingConfig}
     */
    public void startLiveStreaming(QNTranscodingLiveStreamingConfig config) {
        // Only null is rejected here; a transcoding config's own contents are not checked before
        // the native call.
        if (config == null) {
            RtcLogger.logWarning("QNTranscodingLiveStreamingConfig can not be null");
            if (mLiveStreamingListener != null) {
                QNLiveStreamingErrorInfo errorInfo = new QNLiveStreamingErrorInfo(QNLiveStreamingErrorInfo.Type.START, 10053, "Start live streaming failed because config is null.");
                mLiveStreamingListener.onError("", errorInfo);
            }
            return;
        }

        if (checkNativeHandle()) {
            nativeStartTranscodingStreaming(nativeClient, config);
        }
    }

    /**
     * 停止直推流
     *
     * @param config 待停止的直推流配置
     */
    public void stopLiveStreaming(QNDirectLiveStreamingConfig config) {
        // Same null handling as start, but the error carries Type.STOP.
        if (config == null) {
            RtcLogger.logWarning("QNDirectLiveStreamingConfig can not be null");
            if (mLiveStreamingListener != null) {
                QNLiveStreamingErrorInfo errorInfo = new QNLiveStreamingErrorInfo(QNLiveStreamingErrorInfo.Type.STOP, 10053, "Stop live streaming failed because config is null.");
                mLiveStreamingListener.onError("", errorInfo);
            }
            return;
        }

        if (checkNativeHandle()) {
            nativeStopDirectStreaming(nativeClient, config);
        }
    }

    /**
     * 停止合流转推
     *
     * @param config 待停止的合流转推配置
     */
    public void stopLiveStreaming(QNTranscodingLiveStreamingConfig config) {
        if (config == null) {
            RtcLogger.logWarning("QNTranscodingLiveStreamingConfig can not be null");
            if (mLiveStreamingListener != null) {
                QNLiveStreamingErrorInfo errorInfo = new QNLiveStreamingErrorInfo(QNLiveStreamingErrorInfo.Type.STOP, 10053, "Stop live streaming failed because config is null.");
                mLiveStreamingListener.onError("", errorInfo);
            }
            return;
        }
        if (checkNativeHandle()) {
            nativeStopTranscodingStreaming(nativeClient, config);
        }
    }

    /**
     * 更新合流转推配置，添加或更新合流成员
     *
     * @param publishURL      将合流发布到的合流地址
     * @param transcodingList 需要在合流中添加或更新的合流成员列表
     */
    public void setTranscodingLiveStreamingTracks(String publishURL, List<QNTranscodingLiveStreamingTrack> transcodingList) {
        // A null or empty list is reported as a Type.UPDATE error under publishURL without a log
        // line, and nothing reaches native code.
        if (transcodingList == null || transcodingList.isEmpty()) {
            if (mLiveStreamingListener != null) {
                QNLiveStreamingErrorInfo errorInfo = new QNLiveStreamingErrorInfo(QNLiveStreamingErrorInfo.Type.UPDATE, 10053, "Update live streaming tracks failed because transcodingTracks is invalid.");
                mLiveStreamingListener.onError(publishURL, errorInfo);
            }
            return;
        }

        if (checkNativeHandle()) {
            nativeSetTranscodingTracks(nativeClient, publishURL, transcodingList);
        }
    }

    /**
     * 移除合流转推中的合流成员
     *
     * @param publishURL      将合流发布到的合流地址
     * @param transcodingList 需要从合流中移除的合流成员列表
     */
    public void removeTranscodingLiveStreamingTracks(String publishURL, List<QNTranscodingLiveStreamingTrack> transcodingList) {
        // Same rejection as setTranscodingLiveStreamingTracks, with an added warning log.
        if (transcodingList == null || transcodingList.isEmpty()) {
            RtcLogger.logWarning("skip removeTranscodingLiveStreamingTracks, dummy parameters");
            if (mLiveStreamingListener != null) {
                QNLiveStreamingErrorInfo errorInfo = new QNLiveStreamingErrorInfo(QNLiveStreamingErrorInfo.Type.UPDATE, 10053, "Update live streaming tracks failed because transcodingTracks is invalid.");
                mLiveStreamingListener.onError(publishURL, errorInfo);
            }
            return;
        }

        if (checkNativeHandle()) {
            nativeRemoveTranscodingTracks(nativeClient, publishURL, transcodingList);
        }
    }

    /**
     * Goes straight to the static RtcCoreManager without checking this client's handle, so it
     * still runs after destroy.
     */
    public void setRemoteTracksMixedAudioListener(QNAudioFrameListener listener) {
        RtcCoreManager.setAudioFrameListener(listener);
    }

    /**
     * A fresh empty list is returned on a zero handle, so this method never returns null on that
     * path.
     */
    public List<QNTrack> getPublishedTracks(){
        if (checkNativeHandle()) {
            return nativeGetPublishedTracks(nativeClient);
        }

        return new ArrayList<>();
    }

    /**
     * Unlike the list getters, this returns null on a zero handle.
     */
    public QNRemoteUser getRemoteUser(String userID){
        if (checkNativeHandle()) {
            return nativeGetRemoteUser(nativeClient, userID);
        }

        return null;
    }
    
    public List<QNRemoteUser> getRemoteUsers(){
        if (checkNativeHandle()) {
            return nativeGetRemoteUsers(nativeClient);
        }

        return new ArrayList<>();
    }

    /**
     * Any earlier registration is released and its handle zeroed before a new one is made, so the
     * field never loses track of a live registration that destroy would need to release; passing
     * null only clears.
     */
    public void setNetworkQualityListener(QNNetworkQualityListener listener){
        if(checkNativeHandle()){
            if(nativeNetworkQualityListener != 0){
                nativeUnSetNetworkQualityListener(nativeClient, nativeNetworkQualityListener);
                nativeNetworkQualityListener = 0;
            }
            if(listener != null){
                nativeNetworkQualityListener = nativeSetNetworkQualityListener(nativeClient, listener);
            }
        }
    }

    /**
     * The native call returns a raw Map, so its key and value types are not checked at runtime; a
     * zero handle yields an empty HashMap.
     */
    public Map<String, QNNetworkQuality> getUserNetworkQuality(){
        if(checkNativeHandle()){
            return nativeGetUserNetworkQuality(nativeClient);
        }
        return new HashMap<>();
    }

    public Map<String, QNRemoteVideoTrackStats> getRemoteVideoTrackStats(){
        if(checkNativeHandle()){
            return nativeGetRemoteVideoTrackStats(nativeClient);
        }
        return new HashMap<>();
    }

    public Map<String, QNRemoteAudioTrackStats> getRemoteAudioTrackStats(){
        if(checkNativeHandle()){
            return nativeGetRemoteAudioTrackStats(nativeClient);
        }
        return new HashMap<>();
    }

    /**
     * Each key maps to a list of local video stats rather than a single entry.
     */
    public Map<String, List<QNLocalVideoTrackStats>> getLocalVideoTrackStats(){
        if(checkNativeHandle()){
            return nativeGetLocalVideoTrackStats(nativeClient);
        }
        return new HashMap<>();
    }

    public Map<String, QNLocalAudioTrackStats> getLocalAudioTrackStats(){
        if(checkNativeHandle()){
            return nativeGetLocalAudioTrackStats(nativeClient);
        }
        return new HashMap<>();
    }


    /**
     * Configuration and callback go to native code without null checks.
     */
    public void startMediaRelay(QNMediaRelayConfiguration configuration, QNMediaRelayResultCallback resultCallback) {
        if (checkNativeHandle()) {
            nativeStartMediaRelay(nativeClient, configuration, resultCallback);
        }
    }

    public void updateMediaRelay(QNMediaRelayConfiguration configuration, QNMediaRelayResultCallback resultCallback) {
        if (checkNativeHandle()) {
            nativeUpdateMediaRelay(nativeClient, configuration, resultCallback);
        }
    }

    /**
     * The callback receives the outcome through onResult or onError.
     */
    public void stopMediaRelay(QNMediaRelayResultCallback resultCallback) {
        if (checkNativeHandle()) {
            nativeStopMediaRelay(nativeClient, resultCallback);
        }
    }

    /**
     * The interval is passed on without range checks.
     */
    public void enableAudioVolumeIndication(int interval) {
        if (checkNativeHandle()) {
            nativeEnableAudioVolumeIndication(nativeClient, interval);
        }
    }

    /**
     * Logs this object's toString so a warning can be traced to the instance; callers use false to
     * skip their native call.
     */
    private boolean checkNativeHandle() {
        if (nativeClient == 0) {
            RtcLogger.logWarning("Invalid native handle " + this + "; check !!!");
            return false;
        }
        return true;
    }

    /**
     * Listeners are unregistered before nativeDestroy because the unregister calls need the
     * still-valid client handle; zeroing the handle afterwards makes a second destroy only log.
     */
    void destroy() {
        if (checkNativeHandle()) {
            if (nativeLiveStreamingListener != 0) {
                nativeUnSetLiveStreamingListener(nativeClient, nativeLiveStreamingListener);
                nativeLiveStreamingListener = 0;
            }
            // Once the wrapper is cleared, streaming argument errors are no longer delivered, and
            // setLiveStreamingListener cannot rebuild it because the handle check will fail.
            mLiveStreamingListener = null;
            if(nativeNetworkQualityListener != 0){
                nativeUnSetNetworkQualityListener(nativeClient, nativeNetworkQualityListener);
                nativeNetworkQualityListener = 0;
            }

            nativeDestroy(nativeClient);
            nativeClient = 0;
        }
        RtcLogger.logInfo("destroy");
    }

    // native api

    private static native void nativeSetAutoSubscribe(long nativeClient, boolean autoSubscribe);

    private static native void nativeSetClientRole(long nativeClient, QNClientRole clientRole, QNClientRoleResultCallback callback);

    private static native void nativeJoin(long nativeClient, String roomToken, String userData);

    private static native void nativeLeave(long nativeClient);

    private static native void nativePublish(long nativeClient, List<QNLocalTrack> tracks, QNPublishResultCallback resultCallback);

    private static native void nativeUnPublish(long nativeClient, List<QNLocalTrack> tracks);

    private static native void nativeSubscribe(long nativeClient, List<QNRemoteTrack> tracks);

    private static native void nativeUnSubscribe(long nativeClient, List<QNRemoteTrack> tracks);

    private static native void nativeDestroy(long nativeClient);

    private static native void nativeSendMessage(long nativeClient, List<String> outerList, String messageID, String content);

    private static native void nativeStartDirectStreaming(long nativeClient, QNDirectLiveStreamingConfig streamingConfig);

    private static native void nativeStartTranscodingStreaming(long nativeClient, QNTranscodingLiveStreamingConfig streamingConfig);

    private static native void nativeStopDirectStreaming(long nativeClient, QNDirectLiveStreamingConfig streamingConfig);

    private static native void nativeStopTranscodingStreaming(long nativeClient, QNTranscodingLiveStreamingConfig streamingConfig);

    private static native void nativeSetTranscodingTracks(long nativeClient, String streamID, List<QNTranscodingLiveStreamingTrack> trackList);

    private static native void nativeRemoveTranscodingTracks(long nativeClient, String streamID, List<QNTranscodingLiveStreamingTrack> trackList);

    /**
     * Returns a handle to the native registration, which the caller stores for
     * nativeUnSetLiveStreamingListener.
     */
    private static native long nativeSetLiveStreamingListener(long nativeClient, QNLiveStreamingListener listener);

    private static native void nativeUnSetLiveStreamingListener(long nativeClient, long nativeLiveStreamingListener);

    private static native QNConnectionState nativeGetConnectionState(long nativeClient);

    private static native List<QNTrack> nativeGetPublishedTracks(long nativeClient);

    private static native QNRemoteUser nativeGetRemoteUser(long nativeClient, String userID);

    private static native List<QNRemoteUser> nativeGetRemoteUsers(long nativeClient);

    /**
     * Returns a handle that must be passed back to nativeUnSetNetworkQualityListener to release
     * this registration.
     */
    private static native long nativeSetNetworkQualityListener(long nativeClient, QNNetworkQualityListener listener);

    private static native void nativeUnSetNetworkQualityListener(long nativeClient, long nativeNetworkQualityListener);

    /**
     * These stats getters return raw Maps that the public methods hand back under generic types.
     */
    private static native Map nativeGetUserNetworkQuality(long nativeClient);

    private static native Map nativeGetRemoteVideoTrackStats(long nativeClient);

    private static native Map nativeGetRemoteAudioTrackStats(long nativeClient);

    private static native Map nativeGetLocalVideoTrackStats(long nativeClient);

    private static native Map nativeGetLocalAudioTrackStats(long nativeClient);
    private static native void nativeStartMediaRelay(long nativeClient, QNMediaRelayConfiguration configuration, QNMediaRelayResultCallback callback);
    private static native void nativeUpdateMediaRelay(long nativeClient, QNMediaRelayConfiguration configuration, QNMediaRelayResultCallback callback);
    private static native void nativeStopMediaRelay(long nativeClient, QNMediaRelayResultCallback callback);
    private static native void nativeEnableAudioVolumeIndication(long nativeClient, int interval);

    /**
     * Registered natively once, it reposts every event on the Handler it was built with, so the
     * user listener can be swapped or cleared without touching the native registration.
     */
    static class QNLiveStreamingListenerWrapper implements QNLiveStreamingListener {

        private final Handler mMainHandler;
        /**
         * May be null; each posted task reads it once into a local, so the null check and the call
         * see the same listener.
         */
        private QNLiveStreamingListener mUserListener;

        QNLiveStreamingListenerWrapper(Handler handler) {
            mMainHandler = handler;
        }

        /**
         * Affects every event whose posted task has not run yet, including ones already queued.
         */
        void setListener(QNLiveStreamingListener listener) {
            mUserListener = listener;
        }

        @Override
        public void onStarted(String streamID) {
            // The listener is read when the task runs, not when the event arrives, so a listener
            // cleared before then receives nothing.
            mMainHandler.post(() -> {
                QNLiveStreamingListener userListener = mUserListener;
                if (userListener != null) {
                    userListener.onStarted(streamID);
                }
            });
        }

        @Override
        public void onStopped(String streamID) {
            mMainHandler.post(() -> {
                QNLiveStreamingListener userListener = mUserListener;
                if (userListener != null) {
                    userListener.onStopped(streamID);
                }
            });
        }

        @Override
        public void onTranscodingTracksUpdated(String streamID) {
            mMainHandler.post(() -> {
                QNLiveStreamingListener userListener = mUserListener;
                if (userListener != null) {
                    userListener.onTranscodingTracksUpdated(streamID);
                }
            });
        }

        /**
         * Argument errors raised by the client's streaming methods also come through here, so they
         * reach the user listener later on the main looper, not inside the failing call.
         */
        @Override
        public void onError(String streamID, QNLiveStreamingErrorInfo errorInfo) {
            mMainHandler.post(() -> {
                QNLiveStreamingListener userListener = mUserListener;
                if (userListener != null) {
                    userListener.onError(streamID, errorInfo);
                }
            });
        }
    }

}
