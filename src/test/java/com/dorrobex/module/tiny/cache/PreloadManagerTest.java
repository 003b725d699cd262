/*
 * Exercises the preload cache end to end against a local file server. A preload task fetches a
 * served file. Once the copy is complete, getPlayUrl switches from the remote URL to a local path,
 * and ProxyVideoCacheManager lists that copy and can clear it. Instead of sleeping, each test
 * pumps the Bridge loop, so background downloads and main-thread callbacks advance together.
 */
package com.dorrobex.module.tiny.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import bridge.Bridge;
import web.FileServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Bridge bridge = new Bridge();
    private final Context context = bridge.activity;
    private final PreloadManager preload = PreloadManager.getInstance(context);
    private final byte[] video = new byte[1000];
    /**
     * longVideo is 20000 bytes longer than PRELOAD_LENGTH, so a preload task on its own cannot
     * fetch the whole file, which the second test relies on.
     */
    private final byte[] longVideo = new byte[PreloadManager.PRELOAD_LENGTH + 20000];
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(video, (byte) 1);
        Arrays.fill(longVideo, (byte) 2);
        File web = tmp.newFolder();
        Files.write(new File(web, "v.mp4").toPath(), video);
        Files.write(new File(web, "long.mp4").toPath(), longVideo);
        // Port 0 lets the server pick a free port, which is why every URL comes from server.url.
        server = new FileServer(web, 0);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Polls up to 300 times with 10 ms of loop each, about 3 seconds, and returns quietly on
     * timeout, leaving the following asserts to report the failure.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            bridge.loop(10, null);
        }
    }

    @Test
    public void preloadedVideoPlaysFromItsLocalCopyIsListedAndCleared() throws Exception {
        String url = server.url("v.mp4");
        preload.addPreloadTask(url, 1);
        // getPlayUrl hands back the URL unchanged until a local copy exists, so inequality marks
        // the point the preload finished.
        await(() -> !preload.getPlayUrl(url).equals(url));
        String local = preload.getPlayUrl(url);
        assertArrayEquals(video, Files.readAllBytes(new File(local).toPath()));

        JSONArray caches = ProxyVideoCacheManager.getCaches(context);
        assertEquals(1, caches.length());
        assertEquals(url, caches.getJSONObject(0).getString("url"));
        assertEquals(local, caches.getJSONObject(0).getString("path"));

        ProxyVideoCacheManager.clearAllCache(context);
        assertEquals(0, ProxyVideoCacheManager.getCaches(context).length());
        // Once the cache is cleared, the URL maps back to itself, so the removed copy is no longer
        // offered for playback.
        assertEquals(url, preload.getPlayUrl(url));
    }

    @Test
    public void preloadKeepsOnlyTheStartAndACacheTaskTheWhole() throws Exception {
        String url = server.url("long.mp4");
        // The in-progress download is written to the cache file name plus ".part", so its length
        // shows how far the preload got before any complete copy exists.
        File part = new File(ProxyVideoCacheManager.file(ProxyVideoCacheManager.dir(context), url) + ".part");
        preload.addPreloadTask(url, 2);
        await(() -> part.length() >= PreloadManager.PRELOAD_LENGTH);
        // The extra 200 ms gives further bytes time to arrive; a play URL that is still remote and
        // an empty cache list show that the partial file was never promoted.
        bridge.loop(200, null);
        assertEquals(url, preload.getPlayUrl(url));
        assertEquals(0, ProxyVideoCacheManager.getCaches(context).length());

        // A cache task on the same URL fetches the rest, so the local copy ends up holding all
        // PRELOAD_LENGTH + 20000 bytes.
        preload.addCacheTask(url);
        await(() -> !preload.getPlayUrl(url).equals(url));
        assertArrayEquals(longVideo, Files.readAllBytes(new File(preload.getPlayUrl(url)).toPath()));
    }

    @Test
    public void removedPreloadTaskCachesNothing() throws Exception {
        // The 400 ms server delay keeps the request pending, so removePreloadTask runs before the
        // download can complete.
        server.delay(400);
        String url = server.url("v.mp4");
        preload.addPreloadTask(url, 0);
        preload.removePreloadTask(url);
        bridge.loop(1000, null);
        assertEquals(url, preload.getPlayUrl(url));
    }
}
