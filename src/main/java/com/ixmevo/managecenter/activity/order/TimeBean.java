package com.ixmevo.managecenter.activity.order;

import com.kubi.timeruler.TimeRulerBar;

import java.util.List;

/**
 * The booked segments of one device row, handed to TimeRulerBar.setColorScale. Each VideoBean
 * gives a start and end in milliseconds and the segment's color.
 */
public class TimeBean implements TimeRulerBar.ColorScale {

    private List<VideoBean> videoBeans;

    public TimeBean(List<VideoBean> videoBeans) {
        this.videoBeans = videoBeans;
    }

    @Override
    public int getSize() {
        return videoBeans.size();
    }

    @Override
    public long getStart(int index) {
        return videoBeans.get(index).startTime;
    }

    @Override
    public long getEnd(int index) {
        return videoBeans.get(index).endTime;
    }

    @Override
    public int getColor(int index) {
        return videoBeans.get(index).color;
    }
}
