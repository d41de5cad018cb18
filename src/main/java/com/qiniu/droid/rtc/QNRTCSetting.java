package com.qiniu.droid.rtc;

/**
 * Engine-wide settings read at init. Defaults: hardware codecs on, encoder quality mode off and no
 * custom library directory (the native library is loaded by name).
 */
public class QNRTCSetting {
    private boolean mHWCodecEnabled = true;
    private boolean mEncoderQualityMode;
    /**
     * null means no custom directory, and the native library is loaded by name.
     */
    private String mCustomSharedLibraryDir;

    public QNRTCSetting() {
    }

    public boolean isHWCodecEnabled() {
        return mHWCodecEnabled;
    }

    public QNRTCSetting setHWCodecEnabled(boolean enabled) {
        mHWCodecEnabled = enabled;
        return this;
    }

    public boolean isEncoderQualityMode() {
        return mEncoderQualityMode;
    }

    public QNRTCSetting setEncoderQualityMode(boolean qualityMode) {
        mEncoderQualityMode = qualityMode;
        return this;
    }

    public String getCustomSharedLibraryDir() {
        return mCustomSharedLibraryDir;
    }

    /**
     * Setters return this for chaining. Values take part only if set before init, when they are
     * read.
     */
    public QNRTCSetting setCustomSharedLibraryDir(String dir) {
        mCustomSharedLibraryDir = dir;
        return this;
    }
}
