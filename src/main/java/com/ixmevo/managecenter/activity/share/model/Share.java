/*
 * Holds a list of share entries. Each ListBean carries an id, a name, a coder string, a password,
 * start and end times in both numeric and text form, a creation time and a share_url. Every value
 * is stored and returned unchanged, with no validation.
 */
package com.ixmevo.managecenter.activity.share.model;

import java.util.List;

/**
 * 设备分享列表（device/share_list 的 data）
 */
public class Share {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private int id;
        private String name;
        private String coder;
        private String password;
        /**
         * Numeric times default to 0 when absent.
         */
        private long starttime;
        private long endtime;
        /**
         * Text versions are kept beside the numeric start and end; neither is computed from the
         * other here, so updating one does not update the other.
         */
        private String starttime_text;
        private String endtime_text;
        private long createtime;
        /**
         * Held as a plain string; nothing here checks its form.
         */
        private String share_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCoder() {
            return coder;
        }

        public void setCoder(String coder) {
            this.coder = coder;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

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

        public String getStarttime_text() {
            return starttime_text;
        }

        public void setStarttime_text(String starttime_text) {
            this.starttime_text = starttime_text;
        }

        public String getEndtime_text() {
            return endtime_text;
        }

        public void setEndtime_text(String endtime_text) {
            this.endtime_text = endtime_text;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
    }
}
