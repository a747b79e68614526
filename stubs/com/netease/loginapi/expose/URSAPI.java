package com.netease.loginapi.expose;

/**
 * Stand-in for the NetEase URS login SDK's URSAPI: the request a callback answers.
 */
public enum URSAPI {
    INIT_MOB_APP,
    URS_LOGIN
}
