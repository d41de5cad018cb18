/*
 * Stand-in for the frame adaptation part of the renamed WebRTC layer's VideoProcessor
 * (org.britevel): crop, scale and retime a frame as the native track asks.
 */
package org.britevel;

public interface VideoProcessor {

    class FrameAdaptationParameters {
        public final int cropX;
        public final int cropY;
        public final int cropWidth;
        public final int cropHeight;
        public final int scaleWidth;
        public final int scaleHeight;
        public final long timestampNs;

        public FrameAdaptationParameters(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth,
                                         int scaleHeight, long timestampNs, boolean applyRotation) {
            this.cropX = cropX;
            this.cropY = cropY;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            this.scaleWidth = scaleWidth;
            this.scaleHeight = scaleHeight;
            this.timestampNs = timestampNs;
        }
    }

    /**
     * Null parameters drop the frame (null is returned). Otherwise a new frame, which the caller
     * releases, holds the cropped and scaled buffer at the given timestamp. applyRotation is not
     * honoured: the frame keeps its rotation.
     */
    static VideoFrame applyFrameAdaptationParameters(VideoFrame frame, FrameAdaptationParameters parameters) {
        if (parameters == null) {
            return null;
        }
        VideoFrame.Buffer adapted = frame.getBuffer().cropAndScale(parameters.cropX, parameters.cropY,
                parameters.cropWidth, parameters.cropHeight, parameters.scaleWidth, parameters.scaleHeight);
        return new VideoFrame(adapted, frame.getRotation(), parameters.timestampNs);
    }
}
