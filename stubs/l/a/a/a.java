package l.a.a;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Audio recorder library replacement (not served by any registry): records 16-bit PCM with
 * AudioRecord on its own thread and writes it to a WAV file.
 */
public class a {
    private static a instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String path;
    private i_2 config = new i_2(1, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private int maxTime = 60000;
    private int interval = 200;
    private b_2 listener;
    private volatile boolean running;

    /** The recording settings: audio source, sample rate, channel mask and sample format. */
    public static class i_2 {
        final int source, rate, channel, format;

        public i_2(int source, int rate, int channel, int format) {
            this.source = source;
            this.rate = rate;
            this.channel = channel;
            this.format = format;
        }
    }

    public static synchronized a j() {
        if (instance == null) instance = new a();
        return instance;
    }

    /** The WAV file to write. */
    public void r(String path) {
        this.path = path;
    }

    public void q(i_2 config) {
        this.config = config;
    }

    /** The longest recording in milliseconds; recording stops by itself there. */
    public void p(int millis) {
        this.maxTime = millis;
    }

    /** How much audio, in milliseconds, each read takes and each data call hands on. */
    public void t(int millis) {
        this.interval = millis;
    }

    public void s(b_2 listener) {
        this.listener = listener;
    }

    /** Starts recording unless it already runs. */
    public synchronized void u() {
        if (running) return;
        running = true;
        final String file = path;
        final i_2 cfg = config;
        final b_2 cb = listener;
        final int max = maxTime, step = interval;
        new Thread(() -> record(file, cfg, max, step, cb), "recorder").start();
    }

    /** Stops recording; the file is then completed and reported. */
    public void v() {
        running = false;
    }

    private void record(String file, i_2 cfg, int max, int step, b_2 cb) {
        int channels = cfg.channel == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int min = AudioRecord.getMinBufferSize(cfg.rate, cfg.channel, cfg.format);
        if (cfg.format != AudioFormat.ENCODING_PCM_16BIT || min <= 0) {
            fail(cb, false, "unsupported recording settings");
            return;
        }
        short[] buf = new short[Math.max(1, (int) ((long) cfg.rate * channels * step / 1000))];
        AudioRecord record = null;
        boolean started = false;
        try {
            record = new AudioRecord(cfg.source, cfg.rate, cfg.channel, cfg.format, Math.max(min, buf.length * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("microphone unavailable");
            long data = 0, limit = (long) cfg.rate * channels * max / 1000 * 2;
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                out.write(header(cfg.rate, channels, 0));
                record.startRecording();
                started = true;
                post(cb, () -> cb.f());
                byte[] bytes = new byte[buf.length * 2];
                while (running && data < limit) {
                    int n = record.read(buf, 0, buf.length);
                    if (n < 0) throw new IOException("read failed: " + n);
                    for (int i = 0; i < n; i++) {
                        bytes[2 * i] = (byte) buf[i];
                        bytes[2 * i + 1] = (byte) (buf[i] >> 8);
                    }
                    out.write(bytes, 0, 2 * n);
                    data += 2 * n;
                    if (cb != null) cb.c(buf, n);
                }
                record.stop();
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.write(header(cfg.rate, channels, data));
            }
            running = false;
            post(cb, () -> {
                cb.g();
                cb.b(file);
            });
        } catch (IOException | RuntimeException e) {
            fail(cb, started, String.valueOf(e.getMessage()));
        } finally {
            if (record != null) record.release();
        }
    }

    private void fail(b_2 cb, boolean started, String message) {
        running = false;
        post(cb, () -> {
            if (started) cb.g();
            cb.a(message);
        });
    }

    private void post(b_2 cb, Runnable r) {
        if (cb != null) main.post(r);
    }

    /** The 44-byte header of a PCM 16-bit WAV file holding dataLength bytes of samples. */
    static byte[] header(int rate, int channels, long dataLength) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt((int) dataLength);
        return b.array();
    }
}
