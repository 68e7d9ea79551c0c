/*
 * Holds one node of the device tree from the response data. Each node keeps its child nodes of the
 * same type in child and the devices under it in devices, so the tree nests to any depth. A
 * DevicesBean holds one device with the values that MainActivity reads from MenuData under the
 * same names when it opens the details screen: the two MAC strings, code, the two time values, the
 * status text, auths, and the nested school, center organ and device objects.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备树节点（device/index 的 data.datas），含设备列表
 */
public class Device {
    private int id;
    /**
     * level, pid and pids are stored exactly as received; nothing in this class derives them from
     * the tree's nesting.
     */
    private int level;
    private int pid;
    private String name;
    private List<Integer> pids;
    /**
     * Nodes of the same type, which is what makes the tree recursive; null until set, so a leaf
     * may have null here instead of an empty list.
     */
    private List<Device> child;
    /**
     * The devices directly under this node, kept apart from the child nodes.
     */
    private List<DevicesBean> devices;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getPids() {
        return pids;
    }

    public void setPids(List<Integer> pids) {
        this.pids = pids;
    }

    public List<Device> getChild() {
        return child;
    }

    public void setChild(List<Device> child) {
        this.child = child;
    }

    public List<DevicesBean> getDevices() {
        return devices;
    }

    public void setDevices(List<DevicesBean> devices) {
        this.devices = devices;
    }

    /**
     * Kept nested because each device belongs to one tree node; its own nested beans hold only the
     * name and image fields that are read.
     */
    public static class DevicesBean {
        private int id;
        private String name;
        private String code;
        private String zigbeemac;
        private String bluetoothmac;
        private int organ_id;
        /**
         * normaltime and teachtime are ints, and they are passed as int extras under the same keys
         * when a device is opened.
         */
        private int normaltime;
        private int teachtime;
        /**
         * A ready-made status text, shown as it is without being mapped from a code.
         */
        private String usestatus_text;
        /**
         * Declared as ArrayList so it can go straight into Intent.putStringArrayListExtra, which
         * only accepts an ArrayList.
         */
        private ArrayList<String> auths;
        /**
         * The center organ and school names are joined with a space to form the address extra, so
         * both objects are needed for a device that can be opened.
         */
        private CenterorganBean centerorgan;
        private SchoolBean school;
        /**
         * On the home screen a present device object marks a row as a device rather than a folder,
         * and its thumbimage is added to Net.IMG_HOST to make the icon URL.
         */
        private DeviceBean device;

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

        public int getOrgan_id() {
            return organ_id;
        }

        public void setOrgan_id(int organ_id) {
            this.organ_id = organ_id;
        }

        public int getNormaltime() {
            return normaltime;
        }

        public void setNormaltime(int normaltime) {
            this.normaltime = normaltime;
        }

        public int getTeachtime() {
            return teachtime;
        }

        public void setTeachtime(int teachtime) {
            this.teachtime = teachtime;
        }

        public String getUsestatus_text() {
            return usestatus_text;
        }

        public void setUsestatus_text(String usestatus_text) {
            this.usestatus_text = usestatus_text;
        }

        public ArrayList<String> getAuths() {
            return auths;
        }

        public void setAuths(ArrayList<String> auths) {
            this.auths = auths;
        }

        public CenterorganBean getCenterorgan() {
            return centerorgan;
        }

        public void setCenterorgan(CenterorganBean centerorgan) {
            this.centerorgan = centerorgan;
        }

        public SchoolBean getSchool() {
            return school;
        }

        public void setSchool(SchoolBean school) {
            this.school = school;
        }

        public DeviceBean getDevice() {
            return device;
        }

        public void setDevice(DeviceBean device) {
            this.device = device;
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

        public static class SchoolBean {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * type is a String and is passed on as the "type" extra without being read here.
         */
        public static class DeviceBean {
            private String name;
            private String thumbimage;
            private String type;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getThumbimage() {
                return thumbimage;
            }

            public void setThumbimage(String thumbimage) {
                this.thumbimage = thumbimage;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
