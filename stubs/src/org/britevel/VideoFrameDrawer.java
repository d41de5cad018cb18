/*
 * Stand-in for the frame drawer of the renamed WebRTC layer (org.britevel). There is no GL here,
 * so nothing draws; it holds no GL objects and keeps working after release().
 */
package org.britevel;

public class VideoFrameDrawer {

    public void drawFrame(VideoFrame frame, GlRectDrawer drawer) {
    }

    public void release() {
    }
}
