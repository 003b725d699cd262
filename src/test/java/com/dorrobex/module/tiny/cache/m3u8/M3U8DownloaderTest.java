/*
 * Drives the M3U8 downloader against a local server hosting a two-level HLS tree: a master
 * playlist points at a variant, and the variant lists three segments by a bare name, a subfolder
 * path and a root path. Every listener callback is flattened into a string in reports, so each
 * test compares the exact order of item, progress, success and error events. setUp sets the save
 * directory before each test, and tearDown calls finish and closes the server. The first test
 * shows that finish also stops the loopback server that plays saved playlists.
 */
package com.dorrobex.module.tiny.cache.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrobex.module.tiny.cache.m3u8.bean.M3U8Task;

import bridge.Bridge;
import web.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M3U8DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Bridge bridge = new Bridge();
    private final M3U8Downloader downloader = M3U8Downloader.getInstance();
    private final List<String> reports = new ArrayList<>();
    private FileServer server;
    private File saveDir;
    private String url;

    @Before
    public void setUp() throws Exception {
        File web = tmp.newFolder("web");
        // The master lists one variant by a relative URI, so the downloader has to follow it to
        // live/low/index.m3u8 before any segment is known.
        write(web, "live/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n");
        write(web, "live/low/index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\na.ts\n"
                + "#EXTINF:4,\nseg/b.ts\n#EXTINF:4,\n/live/c.ts\n#EXT-X-ENDLIST\n");
        // The segment bodies are 9, 10 and 11 bytes long, which are the sizes the item reports are
        // expected to carry.
        write(web, "live/low/a.ts", "segment a");
        write(web, "live/low/seg/b.ts", "segment bb");
        write(web, "live/c.ts", "segment ccc");
        server = new FileServer(web, 0);
        url = server.url("live/master.m3u8");
        saveDir = tmp.newFolder("save");
        // as the module sets it up for each download
        M3U8DownloaderConfig.build(bridge.activity).setSaveDir(saveDir.getPath()).setDebugMode(true);
        downloader.setOnM3U8DownloadListener(new OnM3U8DownloadListener() {
            @Override
            public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
                reports.add("item " + curTs + "/" + totalTs + " " + itemFileSize);
            }

            @Override
            public void onDownloadProgress(M3U8Task task) {
                // getProgress is a fraction, and float arithmetic turns 1/3 times 100 into
                // 33.333336 and 2/3 times 100 into 66.66667, the exact strings asserted below.
                reports.add("progress " + task.getProgress() * 100);
            }

            @Override
            public void onDownloadSuccess(M3U8Task task) {
                reports.add("success");
            }

            @Override
            public void onDownloadError(M3U8Task task, Throwable errorMsg) {
                reports.add("error " + errorMsg.getMessage());
            }
        });
    }

    @After
    public void tearDown() {
        downloader.finish();
        server.close();
    }

    private static void write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Reads a whole response as UTF-8. It is used both for the local playlist and for each segment
     * fetched through the local server.
     */
    private static String get(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Waits until any report starts with the given prefix, for at most 300 rounds of 10 ms; on
     * timeout it returns and the asserts fail instead.
     */
    private void await(String report) throws InterruptedException {
        for (int i = 0; i < 300 && reports.stream().noneMatch(r -> r.startsWith(report)); i++) {
            bridge.loop(10, null);
        }
    }

    @Test
    public void downloadReportsEachSegmentThenServesTheLocalPlaylistUntilFinish() throws Exception {
        assertFalse(downloader.checkM3U8IsExist(url));
        downloader.download(url);
        await("success");
        // Each segment produces one item report (current/total and byte size) followed by one
        // progress report, and success comes only after the third segment.
        assertEquals(Arrays.asList("item 1/3 9", "progress 33.333336", "item 2/3 10", "progress 66.66667",
                "item 3/3 11", "progress 100.0", "success"), reports);
        assertTrue(downloader.checkM3U8IsExist(url));

        URL local = new URL(downloader.createLocalHttpUrl(url));
        assertEquals("127.0.0.1", local.getHost());
        String playlist = get(local);
        // The served playlist equals the file at getM3U8Path byte for byte, and its TARGETDURATION
        // header shows that the variant was saved rather than the master.
        assertEquals(new String(Files.readAllBytes(new File(downloader.getM3U8Path(url)).toPath()), "UTF-8"), playlist);
        assertTrue(playlist.startsWith("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\n"));
        List<String> segments = new ArrayList<>();
        // Lines not starting with # are segment URIs; resolving them against the local URL fetches
        // each one from the local server, and the bodies must match the originals in order.
        for (String line : playlist.split("\n")) {
            if (!line.startsWith("#")) {
                segments.add(get(new URL(local, line)));
            }
        }
        assertEquals(Arrays.asList("segment a", "segment bb", "segment ccc"), segments);

        // After finish the local server stops answering, so opening the same URL must throw
        // IOException.
        downloader.finish();
        try {
            get(local);
            fail("still served after finish");
        } catch (IOException expected) {
        }
    }

    @Test
    public void missingPlaylistReportsAnError() throws Exception {
        // A missing playlist yields a single error report whose message starts with HTTP 404, and
        // the URL is not recorded as existing.
        downloader.download(server.url("none.m3u8"));
        await("error");
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("error HTTP 404"));
        assertFalse(downloader.checkM3U8IsExist(server.url("none.m3u8")));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // With the server delayed 400 ms, the first request is still pending when cancel runs at
        // 100 ms; the next 1.5 s shows that no callback of any kind fires afterwards.
        server.delay(400);
        downloader.download(url);
        bridge.loop(100, null);
        downloader.cancel(url);
        bridge.loop(1500, null);
        assertEquals(new ArrayList<>(), reports);
        assertFalse(downloader.checkM3U8IsExist(url));
    }

    @Test
    public void cancelAndDeleteRemovesTheFiles() throws Exception {
        downloader.download(url);
        await("success");
        assertTrue(saveDir.list().length > 0);
        downloader.cancelAndDelete(url, new OnDeleteTaskListener() {
            @Override
            public void onStart() {
                reports.add("start");
            }

            @Override
            public void onSuccess() {
                reports.add("deleted");
            }

            @Override
            public void onFail() {
                reports.add("fail");
            }

            @Override
            public void onError(Throwable errorMsg) {
                reports.add("error");
            }
        });
        await("deleted");
        // The download already produced seven reports (three item, three progress, one success),
        // so index 7 onward holds only the delete listener's calls.
        assertEquals(Arrays.asList("start", "deleted"), reports.subList(7, reports.size()));
        assertEquals(0, saveDir.list().length);
        assertFalse(downloader.checkM3U8IsExist(url));
    }
}
