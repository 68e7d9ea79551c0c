/*
 * Holds a list of collected devices. Each CollectsBean carries a device id, display fields,
 * identifiers such as code and two MAC strings, two int time values, and the owning organization's
 * name and path. The class only stores and returns the list, which is null until set.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.List;

/**
 * 收藏设备列表（device/collect_list 的 data）
 */
public class EquipmentSelect {
    private List<CollectsBean> collects;

    public List<CollectsBean> getCollects() {
        return collects;
    }

    public void setCollects(List<CollectsBean> collects) {
        this.collects = collects;
    }

    public static class CollectsBean {
        private int device_id;
        private String name;
        /**
         * Identifier strings are kept as text with no format check; code, zigbeemac and
         * bluetoothmac are stored exactly as set.
         */
        private String code;
        private String zigbeemac;
        private String bluetoothmac;
        private String type;
        private String thumbimage;
        /**
         * int values default to 0, so a teachtime or normaltime of 0 cannot be told apart from one
         * that was never set.
         */
        private int teachtime;
        private int normaltime;
        private String organ_name;
        /**
         * A separate string from organ_name; nothing here builds one from the other.
         */
        private String organ_path;

        public int getDevice_id() {
            return device_id;
        }

        public void setDevice_id(int device_id) {
            this.device_id = device_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getZigbeemac() {
            return zigbeemac;
        }

        public void setZigbeemac(String zigbeemac) {
            this.zigbeemac = zigbeemac;
        }

        public String getBluetoothmac() {
            return bluetoothmac;
        }

        public void setBluetoothmac(String bluetoothmac) {
            this.bluetoothmac = bluetoothmac;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getThumbimage() {
            return thumbimage;
        }

        public void setThumbimage(String thumbimage) {
            this.thumbimage = thumbimage;
        }

        public int getTeachtime() {
            return teachtime;
        }

        public void setTeachtime(int teachtime) {
            this.teachtime = teachtime;
        }

        public int getNormaltime() {
            return normaltime;
        }

        public void setNormaltime(int normaltime) {
            this.normaltime = normaltime;
        }

        public String getOrgan_name() {
            return organ_name;
        }

        public void setOrgan_name(String organ_name) {
            this.organ_name = organ_name;
        }

        public String getOrgan_path() {
            return organ_path;
        }

        public void setOrgan_path(String organ_path) {
            this.organ_path = organ_path;
        }
    }
}
