package com.velleno.q_100.view.viewinterface;

import com.velleno.q_100.view.WheelView;

/**
 * Told each time a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
