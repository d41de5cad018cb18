/*
 * Data holders for platform events, with one tag per kind in PlatformEventType. Each holder fills
 * its fields once in its constructor and only exposes them through getters. EventBaseInfo and
 * EventPlatformInfoForConfig take their values from device and OS queries. The other holders store
 * the caller's arguments as given. EventNetworkType also turns a connection type into a small
 * numeric tier and a readable name. Several getters are package-private, so only code in this
 * package can read those values.
 */
package com.qiniu.droid.rtc.qos;

import android.os.Build;

import com.qiniu.droid.rtc.QNAudioScene;
import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.utils.DeviceUtils;

import org.britevel.NetworkMonitorAutoDetect;

/**
 * all events class
 */

public class PlatformEvent {
    /**
     * Identity of the app, device and SDK; the first three fields come from the application
     * context returned by RtcCoreManager.
     */
    public static class EventBaseInfo {
        String appVersion;
        String bundleId;
        String deviceId;
        String deviceModel;
        String osPlatform;
        String osVersion;
        String sdkVersion;
        String componentsVersion;

        public EventBaseInfo() {
            appVersion = DeviceUtils.getVersionName(RtcCoreManager.getAppContext());
            bundleId = DeviceUtils.getPackageName(RtcCoreManager.getAppContext());
            deviceId = DeviceUtils.getSdkId(RtcCoreManager.getAppContext());
            deviceModel = DeviceUtils.getDeviceModel();
            // The platform and both version strings are constants fixed in this class, not read
            // from the device.
            osPlatform = "Android";
            osVersion = DeviceUtils.getOsVersionInfo();
            sdkVersion = "5.2.7";
            componentsVersion = "WebRTC-4f92889e2e90;QNDroidRTC-4901e36";
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getBundleId() {
            return bundleId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getOsPlatform() {
            return osPlatform;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public String getComponentsVersion() {
            return componentsVersion;
        }
    }

    /*
    配置用的平台信息
     */
    public static class EventPlatformInfoForConfig {
        String devPlatform;     // ".Windows, .macOS ...etc"
        String devOs;
        String devModel;        // brand
        String devName;         // model

        /**
         * Values come from android.os.Build at construction time: RELEASE is the user-visible OS
         * version string.
         */
        public EventPlatformInfoForConfig() {
            devPlatform = "Android";
            devOs = Build.VERSION.RELEASE;
            devModel = Build.BRAND;
            devName = Build.MODEL;
        }

        public String getDevPlatform() {
            return devPlatform;
        }

        public String getDevOS() {
            return devOs;
        }

        public String getDevModel() {
            return devModel;
        }

        public String getDevName() {
            return devName;
        }
    }

    /**
     * 摄像机麦克风设备改变事件
     */
    public static class EventDeviceChanged {

        /**
         * Intended values for deviceType; the constructor does not check its argument, so any int
         * is stored.
         */
        public static final int CAMERA = 0x0000;
        public static final int MICROPHONE = 0x0001;

        int deviceType;
        String description;

        /**
         * Stores the type code and the free-form description as passed.
         */
        public EventDeviceChanged(int type, String description) {
            deviceType = type;
            this.description = description;
        }

        int getDeviceType() {
            return deviceType;
        }

        String getDescription() {
            return description;
        }
    }

    /**
     * 网络发生改变事件
     */
    public static class EventNetworkType {
        // network type
        int networkType;
        String networkName;

        /**
         * Maps a connection to a tier where higher means a faster link: Ethernet 3, Wi-Fi 2, 5G or
         * 4G 1, and 3G, 2G or unknown cellular 0. Null and any other type give -1; for example,
         * CONNECTION_WIFI returns 2.
         */
        static int connectionType2QoS(NetworkMonitorAutoDetect.ConnectionType connectionType) {
            if (connectionType == null) {
                return -1;
            }
            if (connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_ETHERNET)) {
                return 3;
            } else  if (connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_WIFI)) {
                return 2;
            } else if (
                    connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_5G) ||
                    connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_4G)    ) {
                return 1;
            } else if (
                    connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G) ||
                    connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_2G) ||
                    connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_UNKNOWN_CELLULAR)
            ) {
                return 0;
            }
            return -1;
        }

        /**
         * A null type is recorded as tier -1 with the name "NONE".
         */
        public EventNetworkType (NetworkMonitorAutoDetect.ConnectionType connectionType)
        {
            networkType = connectionType2QoS(connectionType);
            // The name keeps a null connection apart from an unlisted type, since both of them map
            // to tier -1.
            networkName = connectionType != null ? connectionType.name() : "NONE";
        }

        int getNetworkType() {
            return networkType;
        }

        String getNetworkName() {
            return networkName;
        }
    }

    /**
     * SDK Error 事件
     */
    public static class EventSDKError {
        int errorCode;
        String errorMsg;

        /**
         * Code and message are kept as given, with no checking.
         */
        public EventSDKError(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        int getErrorCode() {
            return errorCode;
        }

        String getErrorMessage() {
            return errorMsg;
        }
    }

    /**
     * 公开 api 触发事件
     */
    public static class EventAPIFired {
        /**
         * Constants are reported by their names, so renaming a constant changes the string that
         * gets reported.
         */
        public enum API {
            StopCapture,
            SwitchCamera,
            TurnLightOn,
            TurnLightOff,
            SetManualFocus,
            SetExposureCompensation,
            GetMaxExposureCompensation,
            GetMinExposureCompensation,
            SetZoom,
            GetSupportZooms,
            SetMirror,
            SetPreviewEnabled,
            SetBeauty,
            PushImage,
            SetWaterMark,
            SetCameraEventListener,
            Play,
            SetVideoFrameListener,
            PushVideoFrame,
            RequestPermission,
            IsScreenCaptureSupported,
            CheckActivityResult,
            CreateAudioMixer,
            SetMicrophoneEventListener,
            SetVolume,
            GetVolumeLevel,
            SetAudioFrameListener,
            PushAudioFrame,
            AudioMixerStart,
            AudioMixerStop,
            AudioMixerResume,
            AudioMixerPause,
            AudioMixerGetDuration,
            AudioMixerGetCurrentPosition,
            AudioMixerSeekTo,
            AudioMixerSetMixingVolume,
            AudioMixerSetPlayingVolume,
            SetAudioRouteToSpeakerphone,
            SetAudioScene,
            SetSpeakerphoneMuted,
            SetLogFileEnabled,
            SetLogFileMaxCount
        }

        /**
         * Stored as the constant's name string, not as the enum value.
         */
        String name;
        String parameters;
        /**
         * False unless a constructor with the flag is used.
         */
        boolean reportOnce;

        String getAPIName() {
            return name;
        }

        String getParameters() {
            return parameters;
        }

        boolean isReportOnce() {
            return reportOnce;
        }

        /**
         * All shorter constructors delegate to the four-argument one; omitted parameters become
         * null and omitted reportOnce becomes false.
         */
        public EventAPIFired(API name) {
            this(name, null);
        }

        public EventAPIFired(API name, String parameters) {
            this(name, parameters, false);
        }

        public EventAPIFired(API name, boolean reportOnce) {
            this(name, null, reportOnce);
        }

        public EventAPIFired(API name, String parameters, boolean reportOnce) {
            // A null API throws NullPointerException here.
            this.name = name.name();
            this.parameters = parameters;
            this.reportOnce = reportOnce;
        }
    }

    /**
     * Records the audio scene together with three flags: whether communication mode is on, and
     * whether software echo cancellation and noise suppression are needed.
     */
    public static class EventAudioModeChanged {
        QNAudioScene audioScene;
        boolean communicationModeOn;
        boolean needSoftAec;
        boolean needSoftNs;

        public EventAudioModeChanged(QNAudioScene audioScene, boolean communicationModeOn, boolean needSoftAec, boolean needSoftNs) {
            this.audioScene = audioScene;
            this.communicationModeOn = communicationModeOn;
            this.needSoftAec = needSoftAec;
            this.needSoftNs = needSoftNs;
        }

        public QNAudioScene getAudioScene() {
            return audioScene;
        }

        public boolean isCommunicationModeOn() {
            return communicationModeOn;
        }

        public boolean isNeedSoftAec() {
            return needSoftAec;
        }

        public boolean isNeedSoftNs() {
            return needSoftNs;
        }
    }

    /**
     * Tags for event kinds; BaseInfo goes with EventBaseInfo and PlatInfo with
     * EventPlatformInfoForConfig.
     */
    public enum PlatformEventType {
        BaseInfo,
        PlatInfo,
        DeviceChanged,
        NetworkType,
        SDKError,
        APIFired,
        VideoProcessingTime,
        AudioModeChanged,
    }
}
