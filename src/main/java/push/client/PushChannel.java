package push.client;

/**
 * The push services a client can register with. For HUAWEI, HONOR, VIVO and MEIZU the name is
 * also the device manufacturer (compared ignoring case), see {@link PushClient#isSupported()}.
 */
public enum PushChannel {
    /**
     * formatToken puts name() in front of each token, so renaming a constant changes the tokens a
     * server receives.
     */
    OPPO, MI, HUAWEI, HONOR, VIVO, MEIZU, FCM, OTHER
}
