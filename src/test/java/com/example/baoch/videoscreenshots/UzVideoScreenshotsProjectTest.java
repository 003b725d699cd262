package com.example.baoch.videoscreenshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import bridge.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UzVideoScreenshotsProjectTest {
    private final Bridge bridge = new Bridge();
    private final File fs = new File(bridge.activity.getFilesDir(), "fs");

    /**
     * Sends one Bridge step that calls the named method on the module with args and a wait of
     * 3000, and returns the lines produced, such as toasts and callback results.
     */
    private List<JSONObject> call(String method, String args) throws Exception {
        return bridge.step(new JSONObject("{module:'" + UzVideoScreenshotsProject.class.getName()
                + "', call:" + method + ", wait:3000, args:" + args + "}"));
    }

    private void video(String source) throws Exception {
        // Registers a 320x240 source whose only frame is at 2000; a time with no listed frame has
        // nothing to capture.
        bridge.step(new JSONObject("{media:'" + source + "', width:320, height:240, frames:[2000]}"));
    }

    /**
     * inJustDecodeBounds reads the width and height without decoding any pixels.
     */
    private static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    @Test
    public void demoShowsToast() throws Exception {
        assertEquals("通", call("demo", "{}").get(0).getString("toast"));
    }

    @Test
    public void screenshotSavesFrameAtTime() throws Exception {
        video("http://example.invalid/a.mp4");
        JSONObject ret = call("screenshots", "{videoUrl:'http://example.invalid/a.mp4', path:'fs://shots', name:'a.jpg'}")
                .get(0).getJSONObject("ret");
        assertTrue(ret.getBoolean("status"));
        assertEquals(new File(fs, "shots/a.jpg").getAbsolutePath(), ret.getString("path"));
        assertEquals(320, size(ret.getString("path"))[0]);
        assertEquals(240, size(ret.getString("path"))[1]);
    }

    @Test
    public void screenshotLateInALongVideo() throws Exception {
        // time:2400 reaches the frame registered at 2400000, a factor of 1000 between the call
        // argument and the frame list.
        bridge.step(new JSONObject("{media:'/data/long.mp4', duration:3000000, frames:[2400000]}"));
        JSONObject ret = call("screenshots", "{videoUrl:'/data/long.mp4', name:'l.jpg', time:2400}")
                .get(0).getJSONObject("ret");
        assertTrue(ret.getBoolean("status"));
        assertTrue(new File(ret.getString("path")).isFile());
    }

    @Test
    public void rotationTurnsTheImage() throws Exception {
        // With no path the file lands directly in fs, and isRotation swaps the image to 240x320.
        video("/data/b.mp4");
        JSONObject ret = call("screenshots", "{videoUrl:'/data/b.mp4', name:'b.png', isRotation:true}")
                .get(0).getJSONObject("ret");
        assertEquals(new File(fs, "b.png").getAbsolutePath(), ret.getString("path"));
        assertEquals(240, size(ret.getString("path"))[0]);
        assertEquals(320, size(ret.getString("path"))[1]);
    }

    @Test
    public void noFrameAtThatTimeReportsFalse() throws Exception {
        video("/data/c.mp4");
        // At time 5, which maps to 5000, no frame exists, so the call succeeds but reports status
        // false.
        JSONObject line = call("screenshots", "{videoUrl:'/data/c.mp4', name:'c.jpg', time:5}").get(0);
        assertTrue(line.getBoolean("success"));
        assertFalse(line.getJSONObject("ret").getBoolean("status"));
        // a source with no video size or duration (audio only)
        assertFalse(call("screenshots", "{videoUrl:'/data/song.mp3', name:'s.jpg'}").get(0)
                .getJSONObject("ret").getBoolean("status"));
    }

    @Test
    public void aSecondCallLeavesTheFirstItsNameAndPath() throws Exception {
        video("/data/d.mp4");
        // Collecting the AsyncTask runnables instead of running them lets both calls be issued
        // before either task runs. The results show each task kept its own path, name and
        // rotation: one.jpg is 320 wide and two.png, rotated, is 240 wide.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        for (String args : new String[]{"path:'fs://one', name:'one.jpg'", "path:'fs://two', name:'two.png', isRotation:true"}) {
            bridge.step(new JSONObject("{module:'" + UzVideoScreenshotsProject.class.getName()
                    + "', call:screenshots, wait:0, args:{videoUrl:'/data/d.mp4', " + args + "}}"));
        }
        tasks.forEach(Runnable::run);
        // wait:0 returns at once, so the collected tasks run afterwards and the 500 ms loop
        // delivers their results.
        bridge.loop(500, null);
        assertEquals(320, size(new File(fs, "one/one.jpg").getPath())[0]);
        assertEquals(240, size(new File(fs, "two/two.png").getPath())[0]);
    }

    @Test
    public void emptyUrlOnlyToasts() throws Exception {
        // An empty videoUrl yields only a toast line and no callback line.
        List<JSONObject> lines = call("screenshots", "{videoUrl:'', name:'c.jpg'}");
        assertEquals(1, lines.size());
        assertEquals("传入地址不能为空", lines.get(0).getString("toast"));
    }

    @Test
    public void clearCacheEmptiesFs() throws Exception {
        assertTrue(new File(fs, "x.txt").createNewFile());
        call("clearCache", "{}");
        // clearCache removes the fs folder itself, not just the files inside it.
        assertFalse(fs.exists());
    }

    @Test
    public void savingFailsWhereNoFileCanBeWritten() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A directory already named "taken" occupies the target file name, so saveImageToGallery
        // cannot write the image and returns null.
        assertTrue(new File(fs, "taken").mkdirs());
        assertNull(MouleUtil.saveImageToGallery(null, bridge.activity, bitmap, fs.getPath(), "taken", false));
    }

    @Test
    public void savingToAlbumAddsTheImageToTheStore() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // With the last argument true, the image is written under a folder that did not exist
        // beforehand, and a row is inserted into the external images store.
        String path = MouleUtil.saveImageToGallery(null, bridge.activity, bitmap, fs.getPath() + "/new", "d.jpg", true);
        assertTrue(new File(path).isFile());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(bridge.activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
