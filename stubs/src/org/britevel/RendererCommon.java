/*
 * Stand-in for the renderer helpers of the renamed WebRTC layer (org.britevel): the renderer-event
 * interface and the conversion between android.graphics.Matrix (3x3, row-major)
 * and a GL texture matrix (4x4, column-major, acting on s, t, 0, 1).
 */
package org.britevel;

import android.graphics.Matrix;

public class RendererCommon {

    /**
     * Events of a renderer; the views here are set up without any.
     */
    public interface RendererEvents {
    }

    public static float[] convertMatrixFromAndroidGraphicsMatrix(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[] {
                v[0], v[3], 0, v[6],
                v[1], v[4], 0, v[7],
                0, 0, 1, 0,
                v[2], v[5], 0, v[8]};
    }

    public static Matrix convertMatrixToAndroidGraphicsMatrix(float[] matrix4x4) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[] {
                matrix4x4[0], matrix4x4[4], matrix4x4[12],
                matrix4x4[1], matrix4x4[5], matrix4x4[13],
                matrix4x4[3], matrix4x4[7], matrix4x4[15]});
        return matrix;
    }
}
