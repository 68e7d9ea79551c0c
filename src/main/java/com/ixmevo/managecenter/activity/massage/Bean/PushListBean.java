/*
 * Holds one page of push-log results: a PageBean with paging counters and a list of LogsBean rows.
 * Each row mixes message, reservation order, applicant, reviewer and device details. The class is
 * only get/set pairs with no logic, so each value stays whatever was last set. Unset object fields
 * stay null and numeric ones stay 0. The alarm list reads the message text, creation time and
 * device fields, while the reservation-audit list reads order times, applicant data and order
 * status.
 */
package com.ixmevo.managecenter.activity.massage.Bean;

import java.util.List;

public class PushListBean {
    /**
     * Paging counters for the result; both list fragments decide whether to offer load-more from
     * the number of rows returned, not from these values.
     */
    private PageBean page;
    /**
     * The row list; it is null until set, so a reader has to allow for null as well as for an
     * empty list.
     */
    private List<LogsBean> logs;

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public List<LogsBean> getLogs() {
        return logs;
    }

    public void setLogs(List<LogsBean> logs) {
        this.logs = logs;
    }

    /**
     * Paging counters; the setters do no range checks, so any int, including 0 or a negative
     * value, is stored as given.
     */
    public static class PageBean {
        private int pageCount;
        private int dataCount;
        private int pageCurrent;

        public int getPageCurrent() {
            return pageCurrent;
        }

        public void setPageCurrent(int pageCurrent) {
            this.pageCurrent = pageCurrent;
        }

        public int getDataCount() {
            return dataCount;
        }

        public void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }
    }

    /**
     * One push-log row; the underscore field names carry into the accessor names, e.g.
     * getDevice_id for device_id.
     */
    public static class LogsBean {
        private int id;
        private String content;
        private String readtype;
        /**
         * Order key; the reservation-audit list sends it as the "id" extra when a row is tapped,
         * so the details screen is chosen by order rather than by log id.
         */
        private int order_id;
        /**
         * Creation time of the log entry; the alarm list prints it with the pattern "yyyy-MM-dd
         * HH:mm" through Utils.convertTimeToString.
         */
        private long devicelog_createtime;
        /**
         * Start and end of the reserved slot; the audit list prints the date and time of the start
         * but only the time of the end, so an end on another day shows no date.
         */
        private long order_starttime;
        private long order_endtime;
        private int apply_id;
        private String apply_nickname;
        /**
         * Image path joined directly after Net.IMG_HOST when the audit list loads the applicant
         * picture; no separator is added between them.
         */
        private String apply_avatar;
        private int verify_id;
        private String verify_nickname;
        /**
         * Status code kept as a string; the audit list maps "0" to "4" to colored labels and
         * leaves the label untouched for null or any other value.
         */
        private String order_status;
        private String order_reason;

        /**
         * Device key stored as a String, but the alarm list converts it with Integer.valueOf,
         * which throws NumberFormatException when it is null or not a decimal integer.
         */
        private String device_id;
        private String device_code;
        /**
         * Declared as Object, so the getter hands back whatever was set, with no conversion to
         * text.
         */
        private Object device_nickname;
        private String organ_name;
        private String device_name;
        private Object devicelog_status;

        /**
         * The device fields from here down are copied into extras for the equipment details screen
         * when an alarm row is tapped.
         */
        private String device_type;
        private String device_bluetoothmac;
        private int device_teachtime;
        private String device_zigbeemac;
        private String device_thumbimage;
        /**
         * Sent as the "normaltime" int extra; it reads 0 if never set.
         */
        private int device_normaltime;

        public int getDevice_normaltime() {
            return device_normaltime;
        }

        public void setDevice_normaltime(int device_normaltime) {
            this.device_normaltime = device_normaltime;
        }

        public String getDevice_thumbimage() {
            return device_thumbimage;
        }

        public void setDevice_thumbimage(String device_thumbimage) {
            this.device_thumbimage = device_thumbimage;
        }

        public String getDevice_zigbeemac() {
            return device_zigbeemac;
        }

        public void setDevice_zigbeemac(String device_zigbeemac) {
            this.device_zigbeemac = device_zigbeemac;
        }

        public int getDevice_teachtime() {
            return device_teachtime;
        }

        public void setDevice_teachtime(int device_teachtime) {
            this.device_teachtime = device_teachtime;
        }

        public String getDevice_bluetoothmac() {
            return device_bluetoothmac;
        }

        public void setDevice_bluetoothmac(String device_bluetoothmac) {
            this.device_bluetoothmac = device_bluetoothmac;
        }

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public long getDevicelog_createtime() {
            return devicelog_createtime;
        }

        public void setDevicelog_createtime(long devicelog_createtime) {
            this.devicelog_createtime = devicelog_createtime;
        }

        public long getOrder_starttime() {
            return order_starttime;
        }

        public void setOrder_starttime(long order_starttime) {
            this.order_starttime = order_starttime;
        }

        public long getOrder_endtime() {
            return order_endtime;
        }

        public void setOrder_endtime(long order_endtime) {
            this.order_endtime = order_endtime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReadtype() {
            return readtype;
        }

        public void setReadtype(String readtype) {
            this.readtype = readtype;
        }

        public int getOrder_id() {
            return order_id;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }

        public int getApply_id() {
            return apply_id;
        }

        public void setApply_id(int apply_id) {
            this.apply_id = apply_id;
        }

        public String getApply_nickname() {
            return apply_nickname;
        }

        public void setApply_nickname(String apply_nickname) {
            this.apply_nickname = apply_nickname;
        }

        public String getApply_avatar() {
            return apply_avatar;
        }

        public void setApply_avatar(String apply_avatar) {
            this.apply_avatar = apply_avatar;
        }

        public int getVerify_id() {
            return verify_id;
        }

        public void setVerify_id(int verify_id) {
            this.verify_id = verify_id;
        }

        public String getVerify_nickname() {
            return verify_nickname;
        }

        public void setVerify_nickname(String verify_nickname) {
            this.verify_nickname = verify_nickname;
        }

        public String getOrder_status() {
            return order_status;
        }

        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }

        public String getOrder_reason() {
            return order_reason;
        }

        public void setOrder_reason(String order_reason) {
            this.order_reason = order_reason;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getDevice_code() {
            return device_code;
        }

        public void setDevice_code(String device_code) {
            this.device_code = device_code;
        }

        public Object getDevice_nickname() {
            return device_nickname;
        }

        public void setDevice_nickname(Object device_nickname) {
            this.device_nickname = device_nickname;
        }

        public String getOrgan_name() {
            return organ_name;
        }

        public void setOrgan_name(String organ_name) {
            this.organ_name = organ_name;
        }

        public String getDevice_name() {
            return device_name;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public Object getDevicelog_status() {
            return devicelog_status;
        }

        public void setDevicelog_status(Object devicelog_status) {
            this.devicelog_status = devicelog_status;
        }
    }
}
