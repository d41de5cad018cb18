/*
 * Holds options for starting facial verification: a required certify id, optional display strings
 * and success, fail and complete callbacks.
 */
package uts.sdk.modules.DCloudUniFacialVerify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class StartFacialRecognitionVerifyOptionsJSONObject() : UTSJSONObject() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    open lateinit var certifyId: String
    open var progressBarColor: String? = null
    open var screenOrientation: String? = null
    // callbacks
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
