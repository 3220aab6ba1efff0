package com.elbevik.android4g2.widget.wheel;

/**
 * Told when a {@link WheelView} starts scrolling and when it has settled again.
 */
public interface OnWheelScrollListener {
    /**
     * A drag (or an animated move) has started.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * The wheel has come to rest on its current item.
     */
    void onScrollingFinished(WheelView wheel);
}
