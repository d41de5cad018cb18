/*
 * Stand-in for the texture-to-I420 converter of the renamed WebRTC layer (org.britevel). There is
 * no GL here, so nothing is read back from the texture: the result is a blank I420 buffer of the
 * texture's size. It holds no GL objects, so it keeps working after release().
 */
package org.britevel;

public class YuvConverter {

    public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer textureBuffer) {
        return JavaI420Buffer.allocate(textureBuffer.getWidth(), textureBuffer.getHeight());
    }

    public void release() {
    }
}
