package com.example.baoch.videoscreenshots;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UzVideoScreenshotsProject extends UZModule {
    private     Bitmap bitmap = null;
    /**
     * Resolved source of the latest screenshots call; it is read only in the synchronous part of
     * that same call.
     */
    private String videoUrlPath;
    /**
     * Latest capture task; a new call replaces this reference without cancelling an earlier task.
     */
    private AsyncTask<Void, Void, String> mAsyncTask;

    public UzVideoScreenshotsProject(UZWebView webView) {
        super(webView);
    }


    /**
     * 点击测试
     * @param moduleContext
     */
    public void jsmethod_demo(UZModuleContext moduleContext) {
        // Test call: shows a toast and sends nothing back through moduleContext.
        Toast.makeText(context(), "通", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("StaticFieldLeak")
    public void jsmethod_screenshots(final UZModuleContext moduleContext) {
        String videoUrl = moduleContext.optString("videoUrl");

        try {
            // URLDecoder also turns '+' into a space, so "a%20b+c.mp4" becomes "a b c.mp4". UTF-8
            // is always supported, so the catch keeps the raw string only in theory.
            videoUrl= URLDecoder.decode(videoUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String path = moduleContext.optString("path");
        // Each call keeps its own options, so a later call cannot change those of a task still running.
        final boolean isAblum = moduleContext.optBoolean("isAblum", false);   //是否保存到相册
        final boolean isRotation = moduleContext.optBoolean("isRotation", false);  //是否旋转
        final String name = moduleContext.optString("name"); //图片名称
        // Capture time in seconds, 2 when absent.
        final int time = moduleContext.optInt("time", 2);

        // An empty address only shows a toast; no callback reaches the script.
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(mContext, "传入地址不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Order matters: "widget:" is matched anywhere in the string and is checked first.
            // http(s) must start the string, and any other value goes through makeRealPath.
            if (videoUrl.contains("widget:")) {
                videoUrlPath = MouleUtil.getReadPath(this, videoUrl);

            }else if (videoUrl.contains("http://")&&videoUrl.startsWith("http://")||videoUrl.contains("https://")&&videoUrl.startsWith("https://")){
                videoUrlPath = videoUrl;
            } else {
                videoUrlPath = makeRealPath(videoUrl);
            }

            // A missing name only shows a toast; the capture still runs with the empty name.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(context(), "图片名称必传项", Toast.LENGTH_SHORT).show();
            }

            final String saveUrlPath;
            if (TextUtils.isEmpty(path)) {
                saveUrlPath = makeRealPath("fs://");
            } else {
                saveUrlPath = makeRealPath(path);
            }

            // Released in the catch below if metadata reading fails, otherwise in doInBackground
            // right after the frame is taken.
            final MediaMetadataRetriever mediaMetadata = new MediaMetadataRetriever(); //这一步很关键的
            try {
                // Remote sources use the header-map overload with no headers; anything else is
                // parsed as a Uri and opened through the context.
                if (videoUrlPath.contains("http://") || videoUrlPath.contains("https://")) {
                    mediaMetadata.setDataSource(videoUrlPath, new HashMap<String, String>());
                } else {
                    mediaMetadata.setDataSource(context(), Uri.parse(videoUrlPath));
                }
                String        orientation = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                // A source that cannot be read, or lacks width, height or duration (audio only),
                // reports status false before any task is started.
                final int width = Integer.parseInt(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                final int height = Integer.parseInt(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                long duration = Integer.parseInt(mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                // Releasing here and returning means no task is created for a bad source.
                try { mediaMetadata.release(); } catch (IOException e1) { e1.printStackTrace(); }
                MouleUtil.CallBack(moduleContext, false, null);
                return;
            }


            // doInBackground runs off the main thread, while onPostExecute returns to it to answer
            // the script.
            mAsyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {

                    // getFrameAtTime takes microseconds, so time in seconds is scaled by
                    // 1000*1000 in long; the default 2 gives 2000000.
                    Bitmap bitmap = mediaMetadata.getFrameAtTime(time*1000L*1000, MediaMetadataRetriever.OPTION_CLOSEST);// 得到指定的缓冲帧
                    try { mediaMetadata.release(); } catch (IOException e) { e.printStackTrace(); }// 释放资源
                    String url = null;
                    // getFrameAtTime can yield null, for example past the end of the video; null
                    // flows on to the status-false reply.
                    if (bitmap == null) {
                        url = null;
                    } else {
                        if (isRotation) {
                            // Always 90 degrees, whatever the video's rotation metadata says; a
                            // 1920x1080 frame comes back as 1080x1920.
                            bitmap = rotateBitmap(90, bitmap);
                        }
                        url = MouleUtil.saveImageToGallery(moduleContext, context(), bitmap, saveUrlPath, name,isAblum);
                        // Recycled only after saveImageToGallery has returned, since the save
                        // reads the pixels.
                        bitmap.recycle();
                    }
                    return url;
                }

                @Override
                protected void onPostExecute(String s) {
                    // A saved path goes through MouleUtil.CallBack; a failure builds
                    // {"status":false} directly.
                    if (s != null) {
                        MouleUtil.CallBack(moduleContext, true, s);
                    } else {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("status", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.success(ret, false);
                    }

                }
            };
            mAsyncTask.execute();
        }


    }


    /**
     * 获取照片的元数据中的exif，并根据其中的旋转角度信息，将图片文件旋转到正常的角度
     *
     * @param path 图片路径
     * @return 返回旋转角度
     * @note 根据返回的角度，进一步使用bitmap进行旋转
     */
    public static int readPictureDegree(String path) {
        // Any orientation other than the three rotations, including flips and a failed read,
        // yields 0. For example, ORIENTATION_ROTATE_270 gives 270.
        int degree = 0;
        try {
            //从给定的路径加载JPEG文件，然后填写EXIF属性到地图。
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:// 180图片逆转
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    // 旋转角度
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // 旋转图片动作
        Matrix matrix = new Matrix();
        // Positive angles turn clockwise in Android's y-down coordinates. createBitmap then
        // returns a new, filtered bitmap sized to the rotated bounds.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);

        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0,
                0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Returns null when the width is 640 or less. A 1280x720 input gives a 640x480 center-cropped
     * thumbnail and recycles the input.
     */
    public Bitmap extractThumbnail(Bitmap bitmap) {
        Bitmap thumbnail = null;
        if (bitmap.getWidth() > 640)
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 640, 480,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return thumbnail;
    }

    /**
     * 清理Cache
     */
    public void jsmethod_clearCache(UZModuleContext moduleContext){
        String saveCachePath = makeRealPath("fs://");
        if (saveCachePath!=null){
            File file = new File(saveCachePath);
            if (file.exists()){
                DeleteFile(file);
            } else {
                Toast.makeText(context(), "文件夹不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //删除文件或文件夹
    public void DeleteFile(File file){
        // Depth-first: children are deleted before their directory so it is empty when removed. A
        // null listFiles result is treated like an empty folder, and delete results are ignored.
        if (file.exists()){
            if (file.isFile()){
                file.delete();
            } else if (file.isDirectory()){
                File files[] = file.listFiles();
                if (files==null||files.length==0){
                    file.delete();
                } else {
                    for (File f: files){
                        DeleteFile(f);
                    }

                    file.delete();
                }

            }
        }
    }

    /**
     * Builds a Button that is never added to a layout; the touch listener returns false, leaving
     * each event unconsumed.
     */
    public void demo(){
        int      scaledTouchSlop = ViewConfiguration.get(context()).getScaledTouchSlop();
        Button button = new Button(context());

        float    x = button.getX();
        float    y = button.getY();
        float translationX = button.getTranslationX();
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float rawX = event.getRawX();


                return false;
            }
        });
    }






}
