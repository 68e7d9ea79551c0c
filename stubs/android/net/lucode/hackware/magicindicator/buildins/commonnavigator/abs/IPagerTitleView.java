/*
 * Stand-in for the MagicIndicator library's IPagerTitleView (not served by any registry): one
 * title of the tab strip.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    /** 1 when this title's page is fully shown, 0 when it is not shown, in between while swiping. */
    void onSelectedFraction(float fraction);
}
