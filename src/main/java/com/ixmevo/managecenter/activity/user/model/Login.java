/*
 * Holds the user record parsed from a login response as plain getters and setters. The outer
 * object only wraps the nested bean, so callers reach every field through getUserinfo(), which
 * returns null until setUserinfo is called.
 */
package com.ixmevo.managecenter.activity.user.model;

/**
 * 登录返回的用户信息（user/login 的 data）
 */
public class Login {
    private UserinfoBean userinfo;

    public UserinfoBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserinfoBean userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Field set for one user; each field is read and written as is, with no validation or
     * conversion.
     */
    public static class UserinfoBean {
        /**
         * Kept as a String rather than a boolean, so callers must compare its text value.
         */
        private String isreset;
        private String token;
        private String mobile;
        /**
         * A primitive int, so a missing value reads as 0, not null; the unit is not set here.
         */
        private int expiretime;
        private String avatar;
        private String username;
        private String nickname;
        /**
         * gender and id are primitives that default to 0, so an unset value cannot be told apart
         * from a real 0.
         */
        private int gender;
        private int id;

        public String getIsreset() {
            return isreset;
        }

        public void setIsreset(String isreset) {
            this.isreset = isreset;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getExpiretime() {
            return expiretime;
        }

        public void setExpiretime(int expiretime) {
            this.expiretime = expiretime;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
