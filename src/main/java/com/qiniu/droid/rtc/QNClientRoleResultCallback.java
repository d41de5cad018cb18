/*
 * Result of a role change: the new role, or an error code and message.
 */
package com.qiniu.droid.rtc;

public interface QNClientRoleResultCallback {

    void onResult(QNClientRole newRole);

    void onError(int errorCode, String errorMessage);
}
