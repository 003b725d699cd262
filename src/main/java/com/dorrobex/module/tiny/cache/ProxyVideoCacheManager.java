package com.dorrobex.module.tiny.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The disk cache of the videos: one file a video, named by the MD5 of its URL, with the URL beside
 * it in a ".url" file and the start of a video still loading in a ".part" file.
 */
public class ProxyVideoCacheManager {

    static File dir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    static File file(File dir, String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 删除所有缓存文件,并停止预加载
     */
    public static void clearAllCache(Context context) {
        PreloadManager.getInstance(context).removeAllPreloadTask();
        File[] files = dir(context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * 已缓存完整的视频: [{url, path, size}]
     */
    public static JSONArray getCaches(Context context) {
        JSONArray list = new JSONArray();
        File[] files = dir(context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getPath();
            File video = new File(name.substring(0, name.length() - 4));
            if (!name.endsWith(".url") || !video.isFile()) {
                continue;
            }
            try (DataInputStream in = new DataInputStream(new FileInputStream(files[i]))) {
                byte[] url = new byte[(int) files[i].length()];
                in.readFully(url);
                list.put(new JSONObject().put("url", new String(url, "UTF-8"))
                        .put("path", video.getPath()).put("size", video.length()));
            } catch (IOException | JSONException e) {
                // a file removed while it was read is no longer in the cache
            }
        }
        return list;
    }
}
