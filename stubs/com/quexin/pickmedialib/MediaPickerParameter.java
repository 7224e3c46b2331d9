package com.quexin.pickmedialib;

/**
 * Media picker library replacement (not served by any registry): what the picker is asked for.
 */
public class MediaPickerParameter {
    private int type;
    private boolean single;

    public MediaPickerParameter singleSelect() {
        single = true;
        return this;
    }

    public MediaPickerParameter setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public boolean isSingle() {
        return single;
    }
}
