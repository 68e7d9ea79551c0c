/*
 * One row of an order list: an id, a creation time in both numeric and text form, a status string,
 * and the names of the device, school and center organization, each wrapped in its own one-field
 * bean. Every value is stored and returned unchanged.
 */
package com.ixmevo.managecenter.activity.equipment.model;

/**
 * 预约列表项（order/lists、lists_verify 的 data.datas）
 */
public class EquipmentOrderByStatus {
    private int id;
    private DeviceitemBean deviceitem;
    private SchoolBean school;
    private CenterorganBean centerorgan;
    /**
     * Preformatted text kept next to the numeric createtime; neither is computed from the other
     * here, so setting one leaves the other as it was.
     */
    private String createtime_text;
    private long createtime;
    /**
     * A String, unlike the int status in EquipmentOrder.DatasBean.
     */
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DeviceitemBean getDeviceitem() {
        return deviceitem;
    }

    public void setDeviceitem(DeviceitemBean deviceitem) {
        this.deviceitem = deviceitem;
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

    public String getCreatetime_text() {
        return createtime_text;
    }

    public void setCreatetime_text(String createtime_text) {
        this.createtime_text = createtime_text;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * These nested beans hold only a name. They are distinct types from the same-named beans in
     * EquipmentOrderDetails.OrderBean, so an object of one cannot be passed where the other is
     * expected.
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
