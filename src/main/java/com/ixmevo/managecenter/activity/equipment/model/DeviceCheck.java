/*
 * Holds one group of devices returned by the self-check, used for both the warning list and the
 * offline list. Each group has one path string and its devices. Each DevicesBean carries what a
 * result row shows, such as name, warning_text and thumbimage, and the values that MainActivity
 * passes as extras under the same names when it opens a device: zigbeemac, bluetoothmac, code,
 * type, teachtime and normaltime.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.List;

/**
 * 一键自检分组（device/check 的 warning_devices / offline_devices）
 */
public class DeviceCheck {
    /**
     * A single String, unlike the integer list in Device, and it is stored exactly as received.
     */
    private String path;
    private List<DevicesBean> devices;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<DevicesBean> getDevices() {
        return devices;
    }

    public void setDevices(List<DevicesBean> devices) {
        this.devices = devices;
    }

    /**
     * A separate flat bean from Device.DevicesBean: thumbimage and type sit here directly instead
     * of inside a nested device object.
     */
    public static class DevicesBean {
        private int id;
        private String name;
        /**
         * The text for why the device is listed, stored as sent with no code to map.
         */
        private String warning_text;
        private String thumbimage;
        private String zigbeemac;
        private String bluetoothmac;
        private String code;
        private String type;
        /**
         * teachtime and normaltime stay ints, which matches the int extras used when a device is
         * opened from the home screen.
         */
        private int teachtime;
        private int normaltime;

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

        public String getWarning_text() {
            return warning_text;
        }

        public void setWarning_text(String warning_text) {
            this.warning_text = warning_text;
        }

        public String getThumbimage() {
            return thumbimage;
        }

        public void setThumbimage(String thumbimage) {
            this.thumbimage = thumbimage;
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

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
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
    }
}
