/*
 * Holds one day's bookings for a device together with per-day markers for a month. datas lists the
 * bookings, each with a start, an end, an int status and the booking user's nickname; month_datas
 * lists calendar days, each with a hasdata flag. Both lists are stored and returned as given, and
 * either is null until set.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.List;

/**
 * 设备某日预约情况（order/list_day 的 data）
 */
public class EquipmentOrder {
    private List<DatasBean> datas;
    private List<MonthDatasBean> month_datas;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public List<MonthDatasBean> getMonth_datas() {
        return month_datas;
    }

    public void setMonth_datas(List<MonthDatasBean> month_datas) {
        this.month_datas = month_datas;
    }

    public static class DatasBean {
        private long starttime;
        private long endtime;
        /**
         * An int here, whereas the order list and order detail models keep status as a String, so
         * values are not directly comparable across them.
         */
        private int status;
        private UserBean user;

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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public static class UserBean {
            private String nickname;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }
        }
    }

    /**
     * Year, month and day are strings, so numeric comparison or sorting needs parsing first; as
     * text, "9" sorts after "10".
     */
    public static class MonthDatasBean {
        private String year;
        private String month;
        private String day;
        /**
         * Defaults to false, so a day whose flag was never set reads as having no bookings.
         */
        private boolean hasdata;

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public boolean isHasdata() {
            return hasdata;
        }

        public void setHasdata(boolean hasdata) {
            this.hasdata = hasdata;
        }
    }
}
