/*
 * A local video track for screen content. The constructor creates one ScreenVideoSource and stores
 * it in both the public source field and the inherited videoSource, so both name the same object.
 */
package com.qiniu.droid.rtc.track;

import com.qiniu.droid.rtc.QNScreenVideoTrack;
import com.qiniu.droid.rtc.media.ScreenVideoSource;

public class ScreenVideoTrackImpl extends LocalVideoTrackImpl implements QNScreenVideoTrack {

    public ScreenVideoSource source;

    public ScreenVideoTrackImpl(long nativeTrack) {
        super(nativeTrack);
        videoSource = source = new ScreenVideoSource();
    }
}
