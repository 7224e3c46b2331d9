package com.jaygoo.widget;

/**
 * Range seek bar replacement (not served by any registry): one thumb of a RangeSeekBar with the
 * text shown above it.
 */
public class SeekBar {
    final RangeSeekBar bar;
    float value;
    String indicatorText;

    SeekBar(RangeSeekBar bar) {
        this.bar = bar;
    }

    public void setIndicatorText(String text) {
        indicatorText = text;
        bar.invalidate();
    }
}
