/*
 * Holds one avatar field with an accessor pair; getAvatar returns null until setAvatar is called.
 */
package com.ixmevo.managecenter.activity.user.model;

/**
 * 个人中心的用户资料（user/index 的 data.user）
 */
public class User {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
