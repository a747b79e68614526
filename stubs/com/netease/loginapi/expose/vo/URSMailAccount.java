package com.netease.loginapi.expose.vo;

/**
 * Stand-in for the NetEase URS login SDK's URSMailAccount: a signed-in mail account's token.
 */
public class URSMailAccount {

    private final String token;

    public URSMailAccount(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
