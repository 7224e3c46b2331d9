package com.quexin.pickmedialib;

import java.util.ArrayList;

/**
 * Media picker library replacement (not served by any registry): the picked items and the type
 * they were asked for.
 */
public class MediaPickerResult {
    private final int type;
    private final ArrayList<MediaModel> resultData;

    public MediaPickerResult(int type, ArrayList<MediaModel> resultData) {
        this.type = type;
        this.resultData = resultData;
    }

    /** True when something was picked. */
    public boolean isSuccess() {
        return !resultData.isEmpty();
    }

    public int getType() {
        return type;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}
