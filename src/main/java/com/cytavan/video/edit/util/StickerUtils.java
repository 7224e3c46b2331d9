/*
 * Supplies the sticker drawable ids for the editor: one list to add to the picture and one for the
 * strip, both built from the same ids.
 */
package com.cytavan.video.edit.util;

import com.cytavan.video.edit.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picture editor's stickers.
 */
public class StickerUtils {

    /** Resource ids of the sticker pictures added to the picture, in the strip's order. */
    public static List<Integer> getStickerOrigData() {
        // Returns a new list on each call, so a caller may change its list without touching anyone
        // else's.
        return new ArrayList<>(Arrays.asList(R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4));
    }

    /** What the sticker strip shows: the same stickers, same order. */
    public static List<Integer> getStickerData() {
        return getStickerOrigData();
    }
}
