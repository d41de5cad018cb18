/*
 * Stand-in for the Heytap (OPPO) push SDK's result callback, which no public registry serves.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int status, int pushStatus);

    void onGetNotificationStatus(int status, int notificationStatus);

    void onError(int errorCode, String message);

    void onSetPushTime(int responseCode, String pushTime);
}
