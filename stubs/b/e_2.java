package b;

/**
 * ffmpeg wrapper replacement (not served by any registry): what an ffmpeg run reports. Called on
 * the run's own thread, not on the UI thread.
 */
public interface e_2 {
    /** The run finished and wrote its output. */
    void b();

    /** The run failed (ffmpeg could not start or ended with an error). */
    void a();

    /** Share done so far, 0 to 1. */
    void c(float progress);
}
