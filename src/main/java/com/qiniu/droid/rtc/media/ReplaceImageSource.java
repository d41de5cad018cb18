/*
 * Turns a QNImage into a stream of GPU video frames on one handler thread. setReplaceImage stores
 * the image and schedules RenderTask, which reposts itself every frameIntervalNs. On its first run
 * for an image with a known frame size, RenderTask decodes the image to a bitmap, uploads it into
 * a GL texture and calls onReady; if that fails, it reports an error and stops. Later runs wrap
 * that texture in a vertically flipped TextureBuffer, rebuilt when the size changes, and pass one
 * VideoFrame per run to the observer with a timestamp that grows by one interval each time. Apart
 * from the constructor, fields change only inside tasks posted to the handler.
 */
package com.qiniu.droid.rtc.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.model.QNImage;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.DeviceUtils;
import com.qiniu.droid.rtc.utils.ImageUploadSupport;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.nio.ByteBuffer;

import org.britevel.GlUtil;
import org.britevel.TextureBufferImpl;
import org.britevel.VideoFrame;
import org.britevel.YuvConverter;

public final class ReplaceImageSource {
    Handler handler;
    FrameInfo frameInfo = new FrameInfo();
    int textureId;
    /**
     * Frame period in nanoseconds. Dividing 100000000 ns by 1000000 gives a 100 ms delay, about 10
     * frames per second, and the same value is the timestamp step.
     */
    long frameIntervalNs = 100000000;
    /**
     * Stays false until the current image is in the texture. It is set only after a successful
     * upload, so a failed upload is tried again when setReplaceImage schedules the task anew.
     */
    boolean imageUploaded;
    ReplaceImageObserver observer;
    QNImage replaceImage;
    VideoFrame.TextureBuffer textureBuffer;
    YuvConverter yuvConverter = new YuvConverter();

    private RenderTask renderTask = new RenderTask();

    final class FrameInfo {
        long timestampNs;
        int  width;
        int  height;
        boolean sizeChanged;
    }

    final class RenderTask implements Runnable {
        @Override
        public void run() {
            // Without a positive frame size nothing is uploaded or sent, but the task still
            // reposts itself and checks again every interval.
            if (frameInfo.width > 0 && frameInfo.height > 0) {
                // The image is uploaded to the texture only once. Each setReplaceImage call clears
                // the flag so that a later image is uploaded again.
                if (!imageUploaded) {
                    // One texture is created on the first upload and reused; later images
                    // overwrite its contents through glTexImage2D.
                    if (textureId <= 0) {
                        textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
                    }
                    Bitmap bitmap = replaceImage.getImageBitmap(frameInfo.width, frameInfo.height);
                    // An image that cannot be decoded gives a null bitmap and takes the failure
                    // path below.
                    if (bitmap != null) {
                        ByteBuffer buffer = DeviceUtils.bitmapToBuffer(bitmap);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(),
                                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        RtcLogger.logInfo("texture " + textureId + " with resolution "
                                + bitmap.getWidth() + "x" + bitmap.getHeight());
                    }

                    if (bitmap == null || !ImageUploadSupport.uploadImage("upload image")) {
                        RtcLogger.logError("Image parser failed");
                        QNRTCNative.platformErrorHappened(
                                new PlatformEvent.EventSDKError(25004, "Image parser failed"));
                        if (observer != null) {
                            observer.onError("Image parser failed");
                        }
                        // Returning here skips the repost at the end, so frames stop until
                        // setReplaceImage schedules the task again, and imageUploaded stays false.
                        return;
                    }

                    if (observer != null) {
                        observer.onReady();
                    }

                    imageUploaded = true;
                }

                // The upload happens even with no observer, but frames are built only while an
                // observer is set.
                if (observer != null && replaceImage != null) {
                    if (textureBuffer == null || frameInfo.sizeChanged) {
                        RtcLogger.logInfo(
                                "texture buffer resolution " + frameInfo.width + "x" + frameInfo.height);
                        if (textureBuffer != null) {
                            textureBuffer.release();
                            frameInfo.sizeChanged = false;
                        }

                        // 以纹理中心为轴上下翻转
                        Matrix matrix = new Matrix();
                        // Applied right to left, a texture y of 0.25 becomes -0.25, then 0.25,
                        // then 0.75, so y maps to 1 - y while x is unchanged.
                        matrix.preTranslate(0.5f, 0.5f);
                        matrix.preScale(1.0f, -1.0f);
                        matrix.preTranslate(-0.5f, -0.5f);

                        // The buffer wraps textureId as an RGB texture of the frame size with the
                        // flip matrix, and its handler uses the current thread's looper, which is
                        // the render handler's.
                        textureBuffer = new TextureBufferImpl(frameInfo.width, frameInfo.height,
                                VideoFrame.TextureBuffer.Type.RGB, textureId, matrix,
                                new Handler(Looper.myLooper()), yuvConverter, null);
                    }

                    // Starting from zero, the first frame carries 100000000 ns and the second
                    // 200000000 ns, whatever the wall-clock time.
                    frameInfo.timestampNs = frameInfo.timestampNs + frameIntervalNs;

                    // Every frame wraps the same textureBuffer object until a size change replaces
                    // it.
                    observer.onFrame(new VideoFrame(textureBuffer, 0, frameInfo.timestampNs));
                }
            }
            // Reposting from inside run keeps a single repeating task; removeCallbacks(renderTask)
            // in setReplaceImage is what cancels it.
            handler.postDelayed(this, frameIntervalNs / 1000000);
        }
    }

    /**
     * 替换图片音视频数据观察者。
     */
    public interface ReplaceImageObserver {
        /**
         * Called on the handler thread once per image, after its first successful upload.
         */
        void onReady();
        /**
         * Called with "Image parser failed" when decoding or uploading fails, after which no more
         * frames are sent.
         */
        void onError(String errorMsg);
        void onFrame(VideoFrame frame);
    }

    /**
     * 构造一个 ReplaceImageSource 实例。
     *
     * @param handler GL 线程 handler
     */
    public ReplaceImageSource(Handler handler) {
        // The render task and both setters do their work on this handler, so GL calls and field
        // updates happen on its thread.
        this.handler = handler;
    }

    /**
     * 设置替换图片的音视频数据观察者。
     *
     * @param observer 替换图片的音视频数据观察者
     */
    public final void setReplaceImageObserver(ReplaceImageObserver observer) {
        // Posting the assignment keeps the observer from changing in the middle of a render run.
        handler.post(() -> {
            RtcLogger.logInfo("setReplaceImageObserver");
            this.observer = observer;
        });
    }

    /**
     * 设置替换图片。
     *
     * @param replaceImage  替换图片。
     */
    public final void setReplaceImage(QNImage replaceImage) {
        handler.post(() -> {
            RtcLogger.logInfo("setReplaceImage " + replaceImage);
            this.replaceImage = replaceImage;
        });

        // Each post runs in order after the replaceImage assignment posted above. Every call
        // removes the pending renderTask and clears the upload flag, so a new image is uploaded.
        // The removal is repeated on the handler thread for a renderTask that was running and
        // reposted itself meanwhile; a non-null image then posts the one renderTask.
        handler.removeCallbacks(renderTask);
        handler.post(() -> {
            handler.removeCallbacks(renderTask);
            imageUploaded = false;
            if (null != replaceImage) {
                handler.postDelayed(renderTask, frameIntervalNs / 1000000);
            }
        });
    }
}
