package b;

import java.util.ArrayList;
import java.util.List;

/**
 * ffmpeg wrapper replacement (not served by any registry): one video and the edits to make on it
 * (rotate/flip, crop, trim, picture overlays); c_2 turns them into ffmpeg arguments and runs them.
 */
public class d_2 {
    final String path;
    final List<String> filters = new ArrayList<>();
    final List<b_2> overlays = new ArrayList<>();
    float start = -1;
    float duration = -1;

    public d_2(String path) {
        this.path = path;
    }

    /** Turns the picture counter-clockwise by degrees (90, 180 or 270); flip then mirrors it left-right. */
    public d_2 k(int degrees, boolean flip) {
        switch ((degrees % 360 + 360) % 360) {
            case 90: filters.add("transpose=2"); break;
            case 180: filters.add("hflip,vflip"); break;
            case 270: filters.add("transpose=1"); break;
            default: break;
        }
        if (flip) filters.add("hflip");
        return this;
    }

    /** Keeps a w x h part whose top left corner is at x, y (sizes rounded down to even, as H.264 needs). */
    public d_2 c(float w, float h, float x, float y) {
        filters.add("crop=" + ((int) w & ~1) + ":" + ((int) h & ~1) + ":" + (int) x + ":" + (int) y);
        return this;
    }

    /** Keeps durationSec seconds from startSec. */
    public d_2 b(float startSec, float durationSec) {
        start = startSec;
        duration = durationSec;
        return this;
    }

    /** Lays a picture over the video. */
    public d_2 a(b_2 picture) {
        overlays.add(picture);
        return this;
    }
}
