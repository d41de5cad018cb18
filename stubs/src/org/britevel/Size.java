/*
 * Stand-in for the size type of the renamed WebRTC layer (org.britevel).
 */
package org.britevel;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
