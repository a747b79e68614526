/*
 * The constructor sets all four public final fields once, so subscribers on any thread read the
 * same values without copying.
 */
package com.netease.avg.sdk.event;

/**
 * The reward video chances and credit the server granted.
 */
public class AdCreditEvent {
    public final boolean success;
    public final int chance;
    public final int credit;
    public final int adType;

    public AdCreditEvent(boolean success, int chance, int credit, int adType) {
        this.success = success;
        this.chance = chance;
        this.credit = credit;
        this.adType = adType;
    }
}
