package livemedia;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the publisher's mp4 muxer and audio codecs, which cannot run here. A video file is
 * a header line "LIVEMEDIA duration width height audioBytes" (HEADER bytes, duration in ms), the
 * video frames, then the sound track's bytes. Audio is PCM of AUDIO_BYTES_PER_SECOND (8 kHz,
 * 8 bit, mono; silence when decoded here); encoding keeps every eighth byte.
 */
public class MediaFiles {
    public static final int AUDIO_BYTES_PER_SECOND = 8000;
    private static final int HEADER = 64;

    /** A new video file, ready for its frames. */
    static RandomAccessFile create(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        file.write(new byte[HEADER]);
        return file;
    }

    /** Writes the header and closes the file. */
    static void finish(RandomAccessFile file, long duration, int width, int height) throws IOException {
        file.seek(0);
        file.write(header(duration, width, height, 0));
        file.close();
    }

    private static byte[] header(long duration, int width, int height, long audioBytes) {
        String line = String.format("LIVEMEDIA %d %d %d %d", duration, width, height, audioBytes);
        return String.format("%-" + (HEADER - 1) + "s\n", line).getBytes(StandardCharsets.US_ASCII);
    }

    /** {duration, width, height, audioBytes} */
    private static long[] readHeader(RandomAccessFile file) throws IOException {
        byte[] bytes = new byte[HEADER];
        file.readFully(bytes);
        String[] parts = new String(bytes, StandardCharsets.US_ASCII).trim().split(" ");
        if (!parts[0].equals("LIVEMEDIA")) {
            throw new IOException("not a video file");
        }
        return new long[]{Long.parseLong(parts[1]), Long.parseLong(parts[2]), Long.parseLong(parts[3]),
                Long.parseLong(parts[4])};
    }

    /** The video's duration in ms; 0 when it cannot be read. */
    public static int duration(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return (int) readHeader(file)[0];
        } catch (IOException e) {
            return 0;
        }
    }

    /** Joins the videos' frames, in order, with audio as the sound track; gives the duration. */
    public static long merge(List<String> inputs, String audio, String output) throws IOException {
        long duration = 0;
        long[] size = null;
        try (RandomAccessFile out = create(output)) {
            for (String input : inputs) {
                try (RandomAccessFile in = new RandomAccessFile(input, "r")) {
                    long[] header = readHeader(in);
                    size = size == null ? header : size;
                    duration += header[0];
                    byte[] frames = new byte[(int) (in.length() - HEADER - header[3])];
                    in.readFully(frames);
                    out.write(frames);
                }
            }
            byte[] track = audio == null ? new byte[0] : Files.readAllBytes(new File(audio).toPath());
            out.write(track);
            out.seek(0);
            out.write(header(duration, (int) size[1], (int) size[2], track.length));
        }
        return duration;
    }

    /** A JPEG of the video's size beside it (a plain grey frame); gives its path. */
    public static String thumbnail(String video) throws IOException {
        long[] header;
        try (RandomAccessFile file = new RandomAccessFile(video, "r")) {
            header = readHeader(file);
        }
        Bitmap frame = Bitmap.createBitmap((int) header[1], (int) header[2], Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        String path = video.replaceAll("\\.mp4$", "") + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return path;
    }

    /** Decodes source from start to end ms (cut at its end) into a PCM file; gives its path. */
    public static String decode(String source, int start, int end) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration;
        try {
            retriever.setDataSource(source);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            duration = null;
        } finally {
            retriever.release();
        }
        if (duration == null) {
            throw new IOException("cannot decode " + source);
        }
        long ms = Math.max(0, Math.min(end, Long.parseLong(duration)) - start);
        File pcm = File.createTempFile("music", ".pcm");
        byte[] silence = new byte[(int) (ms * AUDIO_BYTES_PER_SECOND / 1000)];
        java.util.Arrays.fill(silence, (byte) 128);
        Files.write(pcm.toPath(), silence);
        return pcm.getPath();
    }

    /** Encodes a PCM file beside it (.aac); gives its path. */
    public static String encode(String pcm) throws IOException {
        byte[] in = Files.readAllBytes(new File(pcm).toPath());
        byte[] out = new byte[in.length / 8];
        for (int i = 0; i < out.length; i++) {
            out[i] = in[i * 8];
        }
        String path = pcm.replaceAll("\\.pcm$", "") + ".aac";
        Files.write(new File(path).toPath(), out);
        return path;
    }
}
