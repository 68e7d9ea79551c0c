/*
 * Stand-in for the MagicIndicator library's IPagerIndicator (not served by any registry): the
 * view drawn under the titles that follows the current page.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    /** Bounds of every title view, in the navigator's coordinates, after each layout. */
    void onTitlesLaidOut(List<Rect> titleBounds);

    /** The pager shows page position, moved positionOffset (0..1) towards the next one. */
    void onPageScrolled(int position, float positionOffset);
}
