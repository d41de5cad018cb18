/*
 * Stand-in for the Camera2 enumerator of the renamed WebRTC layer (org.britevel). The stand-in
 * camera is a Camera1 one, so Camera2 is reported as unsupported.
 */
package org.britevel;

import android.content.Context;

public class Camera2Enumerator {

    public static boolean isSupported(Context context) {
        return false;
    }
}
