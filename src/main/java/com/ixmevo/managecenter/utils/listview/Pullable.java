/*
 * Reports whether a scrolling view sits at its top or bottom edge.
 */
package com.ixmevo.managecenter.utils.listview;

public interface Pullable {

    /**
     * 判断是否可以继续下拉
     */
    boolean canPullDown();

    /**
     * 判断是否可以继续上拉
     */
    boolean canPullUp();

}
