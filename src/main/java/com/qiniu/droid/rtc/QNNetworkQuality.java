/*
 * Pairs the local uplink and downlink network grades, created only inside this package and exposed
 * as public, non-final fields.
 */
package com.qiniu.droid.rtc;

public class QNNetworkQuality {
    /**
     * 本端上行网络质量等级
     */
    public QNNetworkGrade uplinkNetworkGrade;

    /**
     * 本端下行网络质量等级
     */
    public QNNetworkGrade downlinkNetworkGrade;
    
    /**
     * Both grades are stored as given, so either may be null if the caller passes null.
     */
    QNNetworkQuality(QNNetworkGrade uplinkNetworkGrade, QNNetworkGrade downlinkNetworkGrade){
        this.uplinkNetworkGrade = uplinkNetworkGrade;
        this.downlinkNetworkGrade = downlinkNetworkGrade;
    }

    @Override
    public String toString() {
        return "QNNetworkQuality{" +
                "uplinkNetworkGrade=" + uplinkNetworkGrade +
                ", downlinkNetworkGrade=" + downlinkNetworkGrade +
                '}';
    }
}
