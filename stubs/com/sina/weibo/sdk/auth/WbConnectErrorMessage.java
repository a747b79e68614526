package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's login error. The callers only name the type, and the stand-in's
 * logins do not fail, so it carries nothing.
 */
public class WbConnectErrorMessage {
}
