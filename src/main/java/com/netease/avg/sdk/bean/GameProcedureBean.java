/*
 * Sets a procedure id and a status, both ints, through setters only; when unset, both stay 0.
 */
package com.netease.avg.sdk.bean;

/**
 * Body of the indie procedure status.
 */
public class GameProcedureBean {
    private int procedureId;
    private int status;

    public void setProcedureId(int procedureId) {
        this.procedureId = procedureId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
