package com.netease.a14.bean;

/**
 * An account server answer: its state (code 200000 on success) and message. It is the game SDK's
 * BaseBean, so the network callback's session check reads a14 answers too.
 */
public class BaseBean extends com.netease.avg.sdk.bean.BaseBean {
}
