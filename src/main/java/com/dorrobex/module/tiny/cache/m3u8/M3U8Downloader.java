package com.dorrobex.module.tiny.cache.m3u8;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrobex.module.tiny.cache.m3u8.bean.M3U8Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads HLS streams, one at a time: the playlist (the first stream of a master playlist) and
 * its segments go into a folder of the save folder named by the MD5 of the URL, and a playlist
 * that names the local segments is written there last. Finished downloads are served on loopback.
 */
public class M3U8Downloader {
    private static final String TAG = "M3U8Downloader";
    private static final String PLAYLIST = "index.m3u8";
    private static M3U8Downloader sInstance;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> mTasks = new ConcurrentHashMap<>();
    private volatile OnM3U8DownloadListener mListener = new OnM3U8DownloadListener();
    private LocalServer mServer;

    public static synchronized M3U8Downloader getInstance() {
        if (sInstance == null) {
            sInstance = new M3U8Downloader();
        }
        return sInstance;
    }

    public boolean checkM3U8IsExist(String url) {
        return new File(getM3U8Path(url)).isFile();
    }

    public void setOnM3U8DownloadListener(OnM3U8DownloadListener listener) {
        mListener = listener;
    }

    /**
     * The local playlist of a finished download.
     */
    public String getM3U8Path(String url) {
        return new File(dir(url), PLAYLIST).getPath();
    }

    public void download(final String url) {
        if (!mTasks.containsKey(url)) {
            mTasks.put(url, mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    save(url, new M3U8Task());
                    mTasks.remove(url);
                }
            }));
        }
    }

    public void cancel(String url) {
        Future<?> task = mTasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Cancels every download and stops serving them.
     */
    public synchronized void finish() {
        for (String url : mTasks.keySet()) {
            cancel(url);
        }
        if (mServer != null) {
            mServer.close();
            mServer = null;
        }
    }

    public void cancelAndDelete(final String url, final OnDeleteTaskListener listener) {
        listener.onStart();
        cancel(url);
        // after the cancelled download has stopped
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean deleted = delete(dir(url));
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (deleted) {
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * The URL on loopback that serves the local playlist of a finished download.
     */
    public synchronized String createLocalHttpUrl(String url) {
        try {
            if (mServer == null) {
                mServer = new LocalServer(new File(M3U8DownloaderConfig.getSaveDir()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "http://127.0.0.1:" + mServer.getPort() + "/" + dir(url).getName() + "/" + PLAYLIST;
    }

    private static File dir(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(M3U8DownloaderConfig.getSaveDir(), String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        return file.delete() || !file.exists();
    }

    private void save(String url, final M3U8Task task) {
        final File dir = dir(url);
        try {
            URL base = new URL(url);
            List<String> lines = lines(base);
            if (lines.toString().contains("#EXT-X-STREAM-INF") && uris(lines).size() > 0) {
                base = new URL(base, uris(lines).get(0));
                lines = lines(base);
            }
            dir.mkdirs();
            StringBuilder local = new StringBuilder();
            final int total = uris(lines).size();
            int cur = 0;
            for (String line : lines) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    URL segment = new URL(base, line);
                    line = cur + ".ts";
                    final long size = fetch(segment, new File(dir, line));
                    final int done = ++cur;
                    log("segment " + done + "/" + total + ": " + size + " bytes");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            task.setProgress((float) done / total);
                            mListener.onDownloadItem(task, size, total, done);
                            mListener.onDownloadProgress(task);
                        }
                    });
                }
                local.append(line).append('\n');
            }
            File part = new File(dir, PLAYLIST + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                out.write(local.toString().getBytes("UTF-8"));
            }
            part.renameTo(new File(dir, PLAYLIST));
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownloadSuccess(task);
                }
            });
        } catch (InterruptedIOException e) {
            log("cancelled " + url);
        } catch (final IOException e) {
            log("failed " + url + ": " + e);
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownloadError(task, e);
                }
            });
        }
    }

    /** Posts a report to the main thread, unless the download was cancelled. */
    private void post(Runnable report) {
        if (!Thread.currentThread().isInterrupted()) {
            mMain.post(report);
        }
    }

    private static List<String> uris(List<String> lines) {
        List<String> uris = new ArrayList<>();
        for (String line : lines) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                uris.add(line);
            }
        }
        return uris;
    }

    private static List<String> lines(URL url) throws IOException {
        HttpURLConnection c = open(url);
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line.trim());
            }
        } finally {
            c.disconnect();
        }
        return lines;
    }

    private static long fetch(URL url, File to) throws IOException {
        HttpURLConnection c = open(url);
        long size = 0;
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; size += n) {
                out.write(buffer, 0, n);
            }
        } finally {
            c.disconnect();
        }
        return size;
    }

    private static HttpURLConnection open(URL url) throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        int code = c.getResponseCode();
        if (code >= 400) {
            c.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return c;
    }

    private static void log(String text) {
        if (M3U8DownloaderConfig.isDebugMode()) {
            Log.d(TAG, text);
        }
    }
}
