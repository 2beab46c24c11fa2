/*
 * Stand-in for the time selector library's wheel adapter type (com.hh.timeselector, not served by
 * any registry): what a wheel asks of its items.
 */
package com.hh.timeselector.timeutil.datedialog;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
