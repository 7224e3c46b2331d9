/*
 * Input to DlnaManager.cast; itemType values outside 1 to 3 get generic metadata.
 */
package com.cytavan.lib.screening.model;

/**
 * What to cast: a local file's path, its thumbnail text and its item type (1 image, 2 video,
 * 3 audio).
 */
public class ScreenParams {
    public String path;
    public String thumbnail;
    public int itemType;
}
