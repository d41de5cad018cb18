/*
 * Adapts a caller-supplied QNAudioFilter, delegating frame adaptation, name and enabled state to
 * it, and falling back to false or an empty name when it is null.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFilter;
import com.qiniu.droid.rtc.QNAudioFrame;

public class RTCAudioFilter implements QNAudioFilter {

    /**
     * Public and never assigned here, so it stays 0 until set from outside.
     */
    public long nativeHandle;
    public final QNAudioFilter filter;

    public RTCAudioFilter(QNAudioFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean adaptAudioFrame(QNAudioFrame inputFrame, QNAudioFrame outputFrame) {
        if (filter != null) {
            return filter.adaptAudioFrame(inputFrame, outputFrame);
        } else {
            return false;
        }
    }

    @Override
    public String getName() {
        if (filter == null) {
            return "";
        } else {
            return filter.getName();
        }
    }

    @Override
    public boolean isEnabled() {
        return filter != null && filter.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {

    }
}
