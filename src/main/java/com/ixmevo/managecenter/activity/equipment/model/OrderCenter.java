/*
 * Lists devices for a booking overview. Each ListBean holds a device's id, name, image and text,
 * its organization name, a ScopeBean with a start and an end, and a list of AppointsBean start/end
 * pairs. Nothing here sorts the appointments, checks that they fall inside the scope, or checks
 * that a start precedes its end; any such checks fall to the code that reads these values.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.List;

/**
 * 预约中心设备列表（order/center 的 data）
 */
public class OrderCenter {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private int device_id;
        private String device_name;
        private String device_image;
        private String device_appointdetail;
        private String organ_name;
        /**
         * Null when never set, in which case getStart and getEnd cannot be reached; check it
         * before use.
         */
        private ScopeBean scope;
        /**
         * Can be null or empty; each entry is an independent start/end pair.
         */
        private List<AppointsBean> appoints;

        public int getDevice_id() {
            return device_id;
        }

        public void setDevice_id(int device_id) {
            this.device_id = device_id;
        }

        public String getDevice_name() {
            return device_name;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public String getDevice_image() {
            return device_image;
        }

        public void setDevice_image(String device_image) {
            this.device_image = device_image;
        }

        public String getDevice_appointdetail() {
            return device_appointdetail;
        }

        public void setDevice_appointdetail(String device_appointdetail) {
            this.device_appointdetail = device_appointdetail;
        }

        public String getOrgan_name() {
            return organ_name;
        }

        public void setOrgan_name(String organ_name) {
            this.organ_name = organ_name;
        }

        public ScopeBean getScope() {
            return scope;
        }

        public void setScope(ScopeBean scope) {
            this.scope = scope;
        }

        public List<AppointsBean> getAppoints() {
            return appoints;
        }

        public void setAppoints(List<AppointsBean> appoints) {
            this.appoints = appoints;
        }

        /**
         * Both long bounds default to 0, so a scope whose values were never set reads as 0 to 0.
         */
        public static class ScopeBean {
            private long start;
            private long end;

            public long getStart() {
                return start;
            }

            public void setStart(long start) {
                this.start = start;
            }

            public long getEnd() {
                return end;
            }

            public void setEnd(long end) {
                this.end = end;
            }
        }

        /**
         * The same two long fields as the scope, but for one booking; both default to 0.
         */
        public static class AppointsBean {
            private long starttime;
            private long endtime;

            public long getStarttime() {
                return starttime;
            }

            public void setStarttime(long starttime) {
                this.starttime = starttime;
            }

            public long getEndtime() {
                return endtime;
            }

            public void setEndtime(long endtime) {
                this.endtime = endtime;
            }
        }
    }
}
