/*
 * Holds a single order's detail: an auth_verify flag at the top and an OrderBean carrying a device
 * id, device, user, school and center sub-objects, three timestamps and several text fields.
 * Getters and setters only store and return values. Nothing checks that the start precedes the end
 * or that the sub-objects are present.
 */
package com.ixmevo.managecenter.activity.equipment.model;

/**
 * 预约详情（order/detail 的 data）
 */
public class EquipmentOrderDetails {
    private boolean auth_verify;
    private OrderBean order;

    /**
     * The boolean getter uses the get prefix rather than is, unlike isIs_institution in
     * EquipmentDetails; it returns the primitive, so its default is false.
     */
    public boolean getAuth_verify() {
        return auth_verify;
    }

    public void setAuth_verify(boolean auth_verify) {
        this.auth_verify = auth_verify;
    }

    public OrderBean getOrder() {
        return order;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    public static class OrderBean {
        /**
         * int, so a missing device id reads as 0.
         */
        private int device_id;
        private DeviceitemBean deviceitem;
        private UserBean user;
        private SchoolBean school;
        private CenterorganBean centerorgan;
        /**
         * These timestamps are boxed Long, unlike the primitive long used in the other order
         * models, so each can be null; unboxing, as in long t = getStarttime(), throws
         * NullPointerException when the value is absent.
         */
        private Long createtime;
        private Long starttime;
        private Long endtime;
        private String reason;
        private String detail;
        /**
         * A status-like string kept separate from status; nothing here relates the two.
         */
        private String pretimestatus;
        private String status;
        /**
         * Kept as a single String, not a list.
         */
        private String images;

        public int getDevice_id() {
            return device_id;
        }

        public void setDevice_id(int device_id) {
            this.device_id = device_id;
        }

        public DeviceitemBean getDeviceitem() {
            return deviceitem;
        }

        public void setDeviceitem(DeviceitemBean deviceitem) {
            this.deviceitem = deviceitem;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public SchoolBean getSchool() {
            return school;
        }

        public void setSchool(SchoolBean school) {
            this.school = school;
        }

        public CenterorganBean getCenterorgan() {
            return centerorgan;
        }

        public void setCenterorgan(CenterorganBean centerorgan) {
            this.centerorgan = centerorgan;
        }

        public Long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(Long createtime) {
            this.createtime = createtime;
        }

        public Long getStarttime() {
            return starttime;
        }

        public void setStarttime(Long starttime) {
            this.starttime = starttime;
        }

        public Long getEndtime() {
            return endtime;
        }

        public void setEndtime(Long endtime) {
            this.endtime = endtime;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getPretimestatus() {
            return pretimestatus;
        }

        public void setPretimestatus(String pretimestatus) {
            this.pretimestatus = pretimestatus;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        /**
         * Nested types scoped to OrderBean. They have the same shape as those in
         * EquipmentOrderByStatus but are not interchangeable with them.
         */
        public static class DeviceitemBean {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Unlike the UserBean in EquipmentOrder, this one also carries an avatar; the two are
         * separate types.
         */
        public static class UserBean {
            private String nickname;
            private String avatar;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }

        public static class SchoolBean {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public static class CenterorganBean {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
