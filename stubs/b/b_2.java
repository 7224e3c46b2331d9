package b;

/**
 * ffmpeg wrapper replacement (not served by any registry): a picture laid over a video at x, y,
 * scaled to width x height (pixels of the video).
 */
public class b_2 {
    final String path;
    final int x;
    final int y;
    final int width;
    final int height;

    /** animation: the picture is an animated one (played as given; a still picture stays as it is). */
    public b_2(String path, int x, int y, int width, int height, boolean animation) {
        this.path = path;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
