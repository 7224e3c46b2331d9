package l.a.a;

/**
 * Audio recorder library replacement (not served by any registry): what the recorder reports.
 * All calls but c come on the main thread.
 */
public interface b_2 {
    /** Recording failed; the message says why. */
    void a(String message);

    /** The WAV file at path is complete. */
    void b(String path);

    /** The first length samples of data were just recorded (called on the recording thread). */
    void c(short[] data, int length);

    /** Recording started. */
    void f();

    /** Recording stopped. */
    void g();
}
