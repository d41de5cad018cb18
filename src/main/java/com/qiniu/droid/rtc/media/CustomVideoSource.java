/*
 * Turns frames pushed by the app into library VideoFrame objects and feeds them through the
 * inherited onFrameCaptured path. The capturer returned by createCapturer does nothing in any of
 * its methods and reports itself as not a screencast. One YuvConverter is shared by every texture
 * buffer this source builds.
 */
package com.qiniu.droid.rtc.media;

import android.content.Context;
import android.graphics.Matrix;

import com.qiniu.droid.rtc.QNVideoFrame;
import com.qiniu.droid.rtc.QNVideoFrameType;
import com.qiniu.droid.rtc.model.QNTexture;

import org.britevel.CapturerObserver;
import org.britevel.NV21Buffer;
import org.britevel.RendererCommon;
import org.britevel.SurfaceTextureHelper;
import org.britevel.TextureBufferImpl;
import org.britevel.VideoCapturer;
import org.britevel.VideoFrame;
import org.britevel.YuvConverter;

/**
 * Video source fed by the app through pushFrame. Its capturer produces nothing, so the pushed
 * frames are the only ones that reach the sinks and the native track.
 */
public final class CustomVideoSource extends RTCVideoTrackSource {
    /**
     * Passed to each TextureBufferImpl built in pushFrame, so texture frames can be turned into
     * YUV when a consumer asks for it.
     */
    private final YuvConverter yuvConverter = new YuvConverter();

    @Override
    final VideoCapturer createCapturer() {
        // Empty capturer, so the base class has a capturer to manage while frames arrive only
        // through pushFrame.
        return new VideoCapturer() {
            @Override
            public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
            }

            @Override
            public void startCapture(int width, int height, int framerate) {
            }

            @Override
            public void stopCapture() {
            }

            @Override
            public void changeCaptureFormat(int width, int height, int framerate) {
            }

            @Override
            public void dispose() {
            }

            @Override
            public boolean isScreencast() {
                return false;
            }
        };
    }

    /**
     * Wraps the frame's NV21 bytes or texture without copying and hands it on as a captured frame.
     */
    public void pushFrame(QNVideoFrame frame) {
        VideoFrame.Buffer buffer;
        // Any type other than TEXTURE_RGB, including null, is taken as NV21 bytes in frame.buffer.
        if (frame.type == QNVideoFrameType.TEXTURE_RGB) {
            QNTexture texture = frame.texture;
            // A missing transform becomes the identity matrix; otherwise the GL float matrix is
            // converted to an android Matrix.
            Matrix matrix = texture.transformMatrix == null ? new Matrix()
                    : RendererCommon.convertMatrixToAndroidGraphicsMatrix(texture.transformMatrix);
            // An OES texture kind maps to an OES buffer and every other kind maps to RGB. Because
            // no release callback is passed, releasing the buffer does nothing to the texture id.
            buffer = new TextureBufferImpl(frame.width, frame.height, texture.type == QNTexture.TextureType.OES
                    ? VideoFrame.TextureBuffer.Type.OES : VideoFrame.TextureBuffer.Type.RGB, texture.id, matrix,
                    texture.handler, yuvConverter, null);
        } else {
            // Wraps frame.buffer without copying. For even sizes it must hold width*height*3/2
            // bytes; for example, 640x480 needs 460800 bytes.
            buffer = new NV21Buffer(frame.buffer, frame.width, frame.height, null);
        }
        VideoFrame videoFrame = new VideoFrame(buffer, frame.rotation, frame.timestampNs);
        // Rotation and timestamp are passed on unchanged from the pushed frame.
        onFrameCaptured(videoFrame);
        // Drops the reference created above. A consumer that keeps the frame past onFrameCaptured
        // must have retained it itself.
        videoFrame.release();
    }
}
