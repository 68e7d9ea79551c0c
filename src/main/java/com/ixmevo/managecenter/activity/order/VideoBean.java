package com.ixmevo.managecenter.activity.order;

/**
 * One colored segment on the time ruler. OrderTimeAdapter builds it with start and end times in
 * milliseconds.
 */
public class VideoBean {
    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param color     颜色色号
     */
    public VideoBean(long startTime, long endTime, int color) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
    }


    public long startTime;
    public long endTime;
    public int color;

}
