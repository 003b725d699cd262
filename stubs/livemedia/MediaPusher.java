package livemedia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the publisher's device layer, which cannot run here: camera capture, the audio and
 * video encoders, the RTMP push and the mp4 recorder. Every 1/fps s it takes a video frame of
 * bps/8/fps bytes and, unless muted, an audio frame of MediaFiles.AUDIO_BYTES_PER_SECOND/fps
 * bytes into its buffer; a sender takes them out. An rtmp://host:port/path URL is reached over TCP:
 * the path goes first, on a line of its own, then each frame as it is taken. Any other URL is a
 * file: the video frames make a recording (MediaFiles), the audio goes to the same name with .pcm.
 */
public class MediaPusher {
    public interface Listener {
        void onConnected(MediaPusher pusher);

        /** Once a second while connected. */
        void onStatus(MediaPusher pusher);

        /** The link could not be made or was lost; not called after stop(). */
        void onClosed(MediaPusher pusher, boolean wasConnected);
    }

    private final String url;
    private final int width;
    private final int height;
    private final int fps;
    private final int bps;
    private final Listener listener;
    private final LinkedBlockingQueue<byte[]> buffer = new LinkedBlockingQueue<>();
    private final AtomicLong buffered = new AtomicLong();
    private volatile boolean mute;
    private volatile boolean stopped;
    private volatile long lastSecondBits;
    private Thread thread;

    public MediaPusher(String url, int width, int height, int fps, int bps, Listener listener) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bps = bps;
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public long getBps() {
        return lastSecondBits;
    }

    public long getBufferedBytes() {
        return buffered.get();
    }

    public void start() {
        thread = new Thread(this::run, "MediaPusher");
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends the push, or finishes the recording; returns once that is done. */
    public void stop() {
        stopped = true;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void capture() {
        take('V', bps / 8 / fps);
        if (!mute) {
            take('A', MediaFiles.AUDIO_BYTES_PER_SECOND / fps);
        }
    }

    private void take(char type, int size) {
        byte[] frame = new byte[1 + size];
        frame[0] = (byte) type;
        buffered.addAndGet(frame.length);
        buffer.add(frame);
    }

    private void run() {
        boolean connected = false;
        ScheduledExecutorService camera = Executors.newSingleThreadScheduledExecutor();
        try {
            if (url.startsWith("rtmp://")) {
                URI uri = URI.create(url);
                // Without a port in the URL getPort() is -1 and the Socket constructor throws,
                // which ends in onClosed; an RTMP client would use port 1935. The path line and
                // bare frames take the place of the RTMP handshake and publish commands.
                try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
                    OutputStream out = socket.getOutputStream();
                    out.write((uri.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
                    connected = true;
                    listener.onConnected(this);
                    camera.scheduleAtFixedRate(this::capture, 0, 1000 / fps, TimeUnit.MILLISECONDS);
                    send(frame -> out.write(frame));
                }
            } else {
                RandomAccessFile video = MediaFiles.create(url);
                long[] frames = {0};
                try (OutputStream audio = mute ? null : new FileOutputStream(url.replace(".mp4", ".pcm"))) {
                    camera.scheduleAtFixedRate(this::capture, 0, 1000 / fps, TimeUnit.MILLISECONDS);
                    send(frame -> {
                        if (frame[0] == 'V') {
                            video.write(frame, 1, frame.length - 1);
                            frames[0]++;
                        } else if (audio != null) {
                            audio.write(frame, 1, frame.length - 1);
                        }
                    });
                } finally {
                    MediaFiles.finish(video, frames[0] * 1000 / fps, width, height);
                }
            }
        } catch (Exception e) {
            if (!stopped && listener != null) {
                listener.onClosed(this, connected);
            }
        } finally {
            camera.shutdownNow();
        }
    }

    private interface Sink {
        void write(byte[] frame) throws IOException;
    }

    private void send(Sink sink) throws IOException, InterruptedException {
        long second = System.currentTimeMillis();
        long bits = 0;
        while (!stopped) {
            byte[] frame = buffer.poll(100, TimeUnit.MILLISECONDS);
            if (frame != null) {
                sink.write(frame);
                buffered.addAndGet(-frame.length);
                bits += frame.length * 8L;
            }
            if (System.currentTimeMillis() - second >= 1000) {
                lastSecondBits = bits;
                bits = 0;
                second = System.currentTimeMillis();
                if (listener != null) {
                    listener.onStatus(this);
                }
            }
        }
    }
}
