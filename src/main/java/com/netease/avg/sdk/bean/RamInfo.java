/*
 * Gson holder for two ints under the keys totalRam and availRam; each stays 0 when its key is
 * absent, and no unit or relation between them is enforced.
 */
package com.netease.avg.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class RamInfo {
    @SerializedName("totalRam")
    private int totalRam;
    @SerializedName("availRam")
    private int availRam;

    public int getTotalRam() {
        return totalRam;
    }

    public void setTotalRam(int totalRam) {
        this.totalRam = totalRam;
    }

    public int getAvailRam() {
        return availRam;
    }

    public void setAvailRam(int availRam) {
        this.availRam = availRam;
    }
}
