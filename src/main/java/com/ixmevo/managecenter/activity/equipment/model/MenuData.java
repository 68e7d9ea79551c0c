/*
 * Holds one record with getters and setters for top_id, hasNext, isOpen, level, id, pid and pids.
 * It also holds code, zigbeemac, bluetoothmac, normaltime, teachtime, usestatus_text and auths,
 * plus three nested beans for school, centerorgan and device. No method does more than store and
 * return values. Lists and beans are kept and returned by reference, not copied. Two constructors
 * fill different sets of fields, and toString prints only part of the state.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.ArrayList;
import java.util.List;

public class MenuData {
    private int normaltime;

    public int getNormaltime() {
        return normaltime;
    }

    public void setNormaltime(int normaltime) {
        this.normaltime = normaltime;
    }

    private ArrayList<String> auths;
    private int teachtime;
    private String usestatus_text;

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public ArrayList<String> getAuths() {
        return auths;
    }

    public void setAuths(ArrayList<String> auths) {
        this.auths = auths;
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

    private String top_id;
    /**
     * Both flags start false, and stay false unless a constructor or setter changes them.
     */
    private boolean hasNext = false;
    private boolean isOpen = false;
    private String name;
    private int level;
    private int id;
    private int pid;
    private List<Integer> pids;
    private int organ_id;
    private String code;
    private String zigbeemac;
    private String bluetoothmac;
    private SchoolBean school;
    private CenterorganBean centerorgan;
    private DeviceBean device;

    public MenuData() {
    }

    /**
     * Sets every field except pid, which keeps its default of 0. Note that pids is the last
     * parameter, after device, and does not follow the field order.
     */
    public MenuData(int normaltime, ArrayList<String> auths, int teachtime, String usestatus_text, String top_id, boolean hasNext, boolean isOpen, String name, int level, int id, int organ_id, String code, String zigbeemac, String bluetoothmac, SchoolBean school, CenterorganBean centerorgan, DeviceBean device, List<Integer> pids) {
        this.normaltime = normaltime;
        this.auths = auths;
        this.teachtime = teachtime;
        this.usestatus_text = usestatus_text;
        this.top_id = top_id;
        this.hasNext = hasNext;
        this.isOpen = isOpen;
        this.name = name;
        this.level = level;
        this.id = id;
        this.organ_id = organ_id;
        this.code = code;
        this.zigbeemac = zigbeemac;
        this.bluetoothmac = bluetoothmac;
        this.school = school;
        this.centerorgan = centerorgan;
        this.device = device;
        this.pids = pids;
    }

    @Override
    public String toString() {
        // Prints the tree fields and device fields but leaves out normaltime, auths, teachtime and
        // usestatus_text. The nested beans do not override toString, so they print as class name
        // and hash code.
        return "MenuData{" +
                "top_id='" + top_id + '\'' +
                ", hasNext=" + hasNext +
                ", isOpen=" + isOpen +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", id=" + id +
                ", pid=" + pid +
                ", pids=" + pids +
                ", organ_id=" + organ_id +
                ", code='" + code + '\'' +
                ", zigbeemac='" + zigbeemac + '\'' +
                ", bluetoothmac='" + bluetoothmac + '\'' +
                ", school=" + school +
                ", centerorgan=" + centerorgan +
                ", device=" + device +
                '}';
    }

    public String getTop_id() {
        return top_id;
    }

    public void setTop_id(String top_id) {
        this.top_id = top_id;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    /**
     * Like getAuths, returns the stored list itself rather than a copy.
     */
    public List<Integer> getPids() {
        return pids;
    }

    public void setPids(List<Integer> pids) {
        this.pids = pids;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * The getter for this flag is isOpen(), while the one for hasNext is isHasNext(), so the
     * accessor names differ in form.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getOrgan_id() {
        return organ_id;
    }

    public void setOrgan_id(int organ_id) {
        this.organ_id = organ_id;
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

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    /**
     * Sets only these seven fields, pid included. All other fields stay at their defaults: null
     * for objects and 0 for the other ints.
     */
    public MenuData(String top_id, boolean hasNext, boolean isOpen, String name, int level, int id, int pid) {
        this.top_id = top_id;
        this.hasNext = hasNext;
        this.isOpen = isOpen;
        this.name = name;
        this.level = level;
        this.id = id;
        this.pid = pid;
    }

    /**
     * Holds a single name and has no toString override.
     */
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
     * Same shape as SchoolBean: one name field with a getter and setter.
     */
    public static class CenterorganBean {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Holds name, type and thumbimage. The getters return the stored values unchanged, which may
     * be null if never set.
     */
    public static class DeviceBean {

        private String name;
        private String type;
        private String thumbimage;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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
    }
}
