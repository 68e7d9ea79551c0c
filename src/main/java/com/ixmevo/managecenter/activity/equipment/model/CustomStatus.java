/*
 * Holds the custom work status list from the response data; each entry carries an id, num, name
 * and two strings, up and down.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.List;

/**
 * 自定义工作状态列表（device/custom_status_list 的 data）
 */
public class CustomStatus {
    /**
     * Null until setList is called, so callers should not assume an empty list when the data has
     * no entries.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Only plain getters and setters; the class does not check or convert any value.
     */
    public static class ListBean {
        private int id;
        private int num;
        private String name;
        private String up;
        private String down;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUp() {
            return up;
        }

        public void setUp(String up) {
            this.up = up;
        }

        public String getDown() {
            return down;
        }

        public void setDown(String down) {
            this.down = down;
        }
    }
}
