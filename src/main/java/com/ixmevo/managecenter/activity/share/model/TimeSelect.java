/*
 * Pairs an int status code with a display name and a selected flag; the constructor sets all
 * three, and the setters can change them later.
 */
package com.ixmevo.managecenter.activity.share.model;

/**
 * 分享到期时间的快捷选项（状态码、显示文字）
 */
public class TimeSelect {
    private int status;
    private String name;
    // 构造时传入，页面未读取
    private boolean select;

    /**
     * There is no no-argument constructor, so every instance needs all three values.
     */
    public TimeSelect(int status, String name, boolean select) {
        this.status = status;
        this.name = name;
        this.select = select;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
