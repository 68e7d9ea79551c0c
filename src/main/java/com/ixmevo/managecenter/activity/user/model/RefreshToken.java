/*
 * Carries a token and its expiry. expiretime is a primitive int, so an unset value reads as 0
 * rather than null.
 */
package com.ixmevo.managecenter.activity.user.model;

/**
 * 刷新后的 token 及其过期时间（token/refresh 的 data）
 */
public class RefreshToken {
    private String token;
    private int expiretime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(int expiretime) {
        this.expiretime = expiretime;
    }
}
