/*
 * Stand-in for the frame sink interface of the renamed WebRTC layer (org.britevel).
 */
package org.britevel;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
