package com.elbevik.android4g2.widget.wheel;

/**
 * Told every time the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous current item
     * @param newValue the new current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
