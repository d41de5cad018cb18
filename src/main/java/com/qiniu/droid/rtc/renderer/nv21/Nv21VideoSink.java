/*
 * Sits between a frame source and a downstream sink. When a frame listener is set, each frame is
 * turned into NV21 bytes for it; afterwards the unchanged frame goes on to the target sink, if one
 * is set and enabled is true. NV21 frames pass through as they are. I420 frames are used directly,
 * and other frames are first converted with toI420. They are then packed into one direct buffer,
 * copied to the heap and interleaved into NV21. Scratch buffers in an Nv21Buffers holder are
 * reused across frames, which is why all methods lock the instance; reset drops the listener,
 * buffers and target together.
 */
package com.qiniu.droid.rtc.renderer.nv21;

import com.qiniu.droid.rtc.QNVideoFrameListener;
import com.qiniu.droid.rtc.QNVideoFrameType;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.britevel.NV21Buffer;
import org.britevel.VideoFrame;
import org.britevel.VideoSink;
import org.britevel.YuvHelper;

public final class Nv21VideoSink implements VideoSink {

    private VideoSink sink;
    private QNVideoFrameListener frameListener;
    /**
     * Created lazily on the first frame that has a listener, and dropped by reset.
     */
    private Nv21Buffers buffers;

    /**
     * Gates only forwarding to the target; the listener still gets frames when this is false.
     */
    public boolean enabled = true;

    @Override
    public synchronized void onFrame(VideoFrame videoFrame) {
        if (null != frameListener) {

            if (null == buffers) {
                buffers = new Nv21Buffers();
            }

            NV21Buffer nv21Buffer;
            if (videoFrame.getBuffer() instanceof NV21Buffer) {
                nv21Buffer = (NV21Buffer) videoFrame.getBuffer();
            } else {
                VideoFrame.I420Buffer yuvBuffer;
                boolean shouldDispose = false;

                if (videoFrame.getBuffer() instanceof VideoFrame.I420Buffer) {
                    yuvBuffer = (VideoFrame.I420Buffer) videoFrame.getBuffer();
                } else {
                    // toI420 returns a new buffer that this code owns and must release; a frame's
                    // own I420 buffer is not released here.
                    yuvBuffer = videoFrame.getBuffer().toI420();
                    shouldDispose = true;
                }

                // Y plus two quarter-size chroma planes; at 640x480 that is 307200 + 76800 + 76800
                // = 460800 bytes.
                int size = videoFrame.getBuffer().getWidth() * videoFrame.getBuffer().getHeight() * 3 / 2;
                // Reallocated whenever the cached capacity is not larger than size.
                if (null == buffers.i420Buffer || buffers.i420Buffer.capacity() <= size) {
                    buffers.i420Buffer = ByteBuffer.allocateDirect(size);
                }

                // A rotation of 0 only packs the strided Y, U and V planes back to back into one
                // buffer; the frame's rotation is passed to the listener instead.
                YuvHelper.I420Rotate(
                        yuvBuffer.getDataY(), yuvBuffer.getStrideY(),
                        yuvBuffer.getDataU(), yuvBuffer.getStrideU(),
                        yuvBuffer.getDataV(), yuvBuffer.getStrideV(),
                        buffers.i420Buffer,
                        yuvBuffer.getWidth(), yuvBuffer.getHeight(), 0);

                if (shouldDispose) {
                    // Safe to release now because the pixels have already been copied into
                    // i420Buffer.
                    yuvBuffer.release();
                }

                ((Buffer) buffers.i420Buffer).rewind();
                // A direct buffer has no usable backing array (none on a JVM, an offset one on ART).
                byte[] i420Bytes = new byte[size];
                buffers.i420Buffer.get(i420Bytes);

                if (null == buffers.nv21Buffer || buffers.nv21Buffer.capacity() <= size) {
                    // A heap buffer, so array() exposes the backing array that i420ToNv21 writes
                    // into directly.
                    buffers.nv21Buffer = ByteBuffer.allocate(size);
                }
                i420ToNv21(
                        i420Bytes,
                        buffers.nv21Buffer.array(),
                        videoFrame.getBuffer().getWidth(), videoFrame.getBuffer().getHeight());

                ((Buffer) buffers.nv21Buffer).rewind();

                // Reused only when the length matches, so the listener gets the same array on each
                // same-size frame and its contents are overwritten by the next frame.
                if (null == buffers.nv21Bytes || buffers.nv21Bytes.length != size) {
                    buffers.nv21Bytes = new byte[size];
                }
                ((Buffer) buffers.nv21Buffer).position(0);
                ((Buffer) buffers.nv21Buffer).limit(buffers.nv21Bytes.length);
                // With position 0 and limit equal to the array length, exactly size bytes are
                // copied from the start.
                buffers.nv21Buffer.get(buffers.nv21Bytes);

                // Wraps the reused array with no release callback.
                nv21Buffer = new NV21Buffer(
                        buffers.nv21Bytes,
                        videoFrame.getBuffer().getWidth(), videoFrame.getBuffer().getHeight(),
                        null);
            }

            // Rotation and timestamp come from the original frame, while the bytes are left
            // unrotated.
            frameListener.onYUVFrameAvailable(
                    nv21Buffer.getData(),
                    QNVideoFrameType.YUV_NV21,
                    nv21Buffer.getWidth(), nv21Buffer.getHeight(),
                    videoFrame.getRotation(),
                    videoFrame.getTimestampNs());
        }
        // Read once into a local so the null check and the call use the same target.
        VideoSink outputSink = sink;
        if (null == outputSink) {
            // With no target the frame stops here, after the listener has already seen it.
            return;
        }

        if (enabled) {
            // The original frame is forwarded, not the NV21 copy.
            outputSink.onFrame(videoFrame);
        }
    }

    public synchronized void setFrameListener(QNVideoFrameListener listener) {
        frameListener = listener;
    }

    public synchronized void setTarget(VideoSink target) {
        RtcLogger.logDebug("setTarget()");
        sink = target;
    }

    /**
     * The next frame that arrives with a listener creates fresh buffers.
     */
    public synchronized void reset() {
        frameListener = null;
        buffers = null;
        sink = null;
    }

    // I420 (Y, U, V planes) to NV21 (Y plane, interleaved V/U)
    private static void i420ToNv21(byte[] input, byte[] output, int width, int height) {
        if (output == null) {
            output = new byte[input.length];
        }
        int ySize = width * height;
        // With 640x480, ySize is 307200, U fills 307200 to 383999, and V starts at vStart = 384000.
        int vStart = ySize / 4 + ySize;
        // The Y plane is identical in both layouts and is copied unchanged.
        System.arraycopy(input, 0, output, 0, ySize);
        int dstIndex = ySize;
        int srcIndex = vStart;
        // Runs ySize / 4 times, which is 76800 for 640x480: i walks the U plane and srcIndex walks
        // V, in step.
        for (int i = ySize; i < vStart; i++) {
            // NV21 puts V before U in each interleaved pair.
            output[dstIndex] = input[srcIndex];
            output[dstIndex + 1] = input[i];
            dstIndex += 2;
            srcIndex++;
        }
    }
}
