/*
 * Holds a page of device usage log entries from the response data. Each entry keeps a time string
 * as sent and a numeric createtime, the acting user's id, avatar and nickname, the device
 * thumbnail, a content text and an organ name. Nothing here sorts, formats or checks the entries.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.List;

/**
 * 设备使用日志（device_log/lists、lists_all 的 data）
 */
public class DeviceLog {
    /**
     * Null until setLogs is called; an empty page and a missing field are not told apart here.
     */
    private List<LogsBean> logs;

    public List<LogsBean> getLogs() {
        return logs;
    }

    public void setLogs(List<LogsBean> logs) {
        this.logs = logs;
    }

    public static class LogsBean {
        /**
         * Kept as the string sent in the data; no code here links it to createtime.
         */
        private String time;
        /**
         * A long, so values beyond the int range still fit; its unit is not fixed by this class.
         */
        private long createtime;
        private int user_id;
        private String user_avatar;
        private String user_nickname;
        /**
         * A bare image value like the other thumbimage fields, with no host added here.
         */
        private String device_thumbimage;
        private String content;
        private String organ_name;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getDevice_thumbimage() {
            return device_thumbimage;
        }

        public void setDevice_thumbimage(String device_thumbimage) {
            this.device_thumbimage = device_thumbimage;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getOrgan_name() {
            return organ_name;
        }

        public void setOrgan_name(String organ_name) {
            this.organ_name = organ_name;
        }
    }
}
