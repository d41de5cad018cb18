/*
 * Checks that the options object keeps the certify id and success callback it is given, that fail
 * stays null when unset, and that reading certifyId before it is set throws.
 */
package uts.sdk.modules.DCloudUniFacialVerify;

import static org.junit.Assert.*;

import io.dcloud.uts.UTSCallback;

import kotlin.UninitializedPropertyAccessException;

import org.junit.Test;

public class StartFacialRecognitionVerifyOptionsJSONObjectTest {
    @Test
    public void holdsOptionsAndUnsetCertifyIdThrows() {
        StartFacialRecognitionVerifyOptionsJSONObject options = new StartFacialRecognitionVerifyOptionsJSONObject();
        assertThrows(UninitializedPropertyAccessException.class, options::getCertifyId);
        UTSCallback success = new UTSCallback() { };
        options.setCertifyId("c1");
        options.setSuccess(success);
        assertEquals("c1", options.getCertifyId());
        assertSame(success, options.getSuccess());
        assertNull(options.getFail());
    }
}
