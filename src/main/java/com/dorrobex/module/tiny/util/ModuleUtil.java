/*
 * Turns the "data" parameter of a module call into lists of VideoInfoModel for the player's list,
 * live and single-video modes, and adds helpers for Base64 and URL encoding. Each builder makes a
 * new list and returns it empty when "data" is absent; the single-object builders return at most
 * one item. Missing string fields become "" and screenScale becomes 0. A url starting with
 * "widget" is resolved by the context's makeRealPath. The methods keep no shared state and can be
 * called in any order.
 */
package com.dorrobex.module.tiny.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块辅助类
 */
public class ModuleUtil {

    /**
     * 集合视频列表
     */
    public static List<VideoInfoModel> getfixdList(UZModuleContext uzContext) {
        List<VideoInfoModel> vbs = new ArrayList<VideoInfoModel>();
        // When no array comes back for "data", the loop is skipped and the caller gets an empty
        // list rather than null.
        JSONArray list = uzContext.optJSONArray("data");
        if (list != null) {
            JSONObject v;
            for (int i = 0; i < list.length(); i++) {
                v = list.optJSONObject(i);
                String vid = v.optString("vid", "");
                String uid = v.optString("uid", "");
                String title = v.optString("title", "");
                String thumb = v.optString("thumb", "");
                String url = v.optString("url", "");
                // A url with the "widget" prefix is passed to makeRealPath; any other url, such as
                // one starting with http, is stored unchanged.
                if (url.startsWith("widget")) {
                    url = uzContext.makeRealPath(url);
                }
                int screenScale = v.optInt("screenScale", 0);
                String index = v.optString("index", "");
                // In this mode isLive is fixed at false for every item, and vid and uid go
                // straight into the constructor instead of through setters.
                vbs.add(new VideoInfoModel(title, thumb, url, false, screenScale, index, vid, uid));
            }
        }
        return vbs;
    }

    /**
     * 单个直播视频
     */
    public static List<VideoInfoModel> getfixzList(UZModuleContext uzContext) {
        List<VideoInfoModel> vbs = new ArrayList<VideoInfoModel>();
        // "data" is read as a single object here, so the result holds zero or one element.
        JSONObject data = uzContext.optJSONObject("data");
        if (data != null) {
            String vid = data.optString("vid", "");
            String uid = data.optString("uid", "");
            String title = data.optString("title", "");
            String thumb = data.optString("thumb", "");
            String url = data.optString("url", "");
            if (url.startsWith("widget")) {
                url = uzContext.makeRealPath(url);
            }
            int screenScale = data.optInt("screenScale", 0);
            String index = data.optString("index", "");
            // Unlike the other builders, isLive is always true here.
            vbs.add(new VideoInfoModel(title, thumb, url, true, screenScale, index, vid, uid));
        }
        return vbs;
    }

    /**
     * 点播列表模式
     */
    public static List<VideoInfoModel> getdbList(UZModuleContext uzContext) {
        List<VideoInfoModel> vbs = new ArrayList<VideoInfoModel>();
        JSONArray list = uzContext.optJSONArray("data");
        if (list != null) {
            JSONObject v;
            for (int i = 0; i < list.length(); i++) {
                v = list.optJSONObject(i);
                String title = v.optString("title", "");
                // Line breaks are removed from the title, so "Hello\r\nWorld" becomes
                // "HelloWorld".
                title = title.replace("\n", "");
                title = title.replace("\r", "");
                String thumb = v.optString("thumb", "");
                String url = v.optString("url", "");
                String vid = v.optString("vid", "");
                JSONArray styles = v.optJSONArray("styles");
                JSONObject userInfo = v.optJSONObject("userInfo");
                // Empty defaults mean the setters below and the uid lookup never get a null styles
                // array or userInfo object.
                if (styles == null) {
                    styles = new JSONArray();
                }
                if (userInfo == null) {
                    userInfo = new JSONObject();
                }
                if (url.startsWith("widget")) {
                    url = uzContext.makeRealPath(url);
                }
                // isLive defaults to false per item in this mode, while getzbList defaults it to
                // true.
                boolean isLive = v.optBoolean("isLive", false);
                int screenScale = v.optInt("screenScale", 0);
                String index = v.optString("index", "");
                // uid comes from the nested userInfo object, not from the item itself, so an item
                // without userInfo gets "".
                String uid = userInfo.optString("uid", "");
                VideoInfoModel bean = new VideoInfoModel(title, thumb, url, isLive, screenScale, index);
                bean.setUserInfo(userInfo);
                bean.setVid(vid);
                bean.setUid(uid);
                bean.setmStyles(styles);
                vbs.add(bean);
            }
        }
        return vbs;
    }

    /**
     * 直播列表模式
     */
    public static List<VideoInfoModel> getzbList(UZModuleContext uzContext) {
        List<VideoInfoModel> vbs = new ArrayList<VideoInfoModel>();
        JSONObject v = uzContext.optJSONObject("data");
        if (v != null) {
            JSONArray styles = v.optJSONArray("styles");
            String title = v.optString("title", "");
            String thumb = v.optString("thumb", "");
            String url = v.optString("url", "");
            String vid = v.optString("vid", "");
            JSONObject userInfo = v.optJSONObject("userInfo");
            if (styles == null) {
                styles = new JSONArray();
            }
            if (userInfo == null) {
                userInfo = new JSONObject();
            }
            if (url.startsWith("widget")) {
                url = uzContext.makeRealPath(url);
            }
            // A live-list entry counts as live unless "isLive" is explicitly false.
            boolean isLive = v.optBoolean("isLive", true);
            int screenScale = v.optInt("screenScale", 0);
            String index = v.optString("index", "");
            String uid = userInfo.optString("uid", "");
            VideoInfoModel bean = new VideoInfoModel(title, thumb, url, isLive, screenScale, index);
            bean.setUserInfo(userInfo);
            bean.setVid(vid);
            bean.setUid(uid);
            bean.setmStyles(styles);
            vbs.add(bean);
        }
        return vbs;
    }

    /**
     * 单个视频模式，样式、播放按钮和底部边距取自参数
     */
    public static List<VideoInfoModel> getdbzList(UZModuleContext uzContext) {
        List<VideoInfoModel> vbs = new ArrayList<VideoInfoModel>();
        JSONObject v = uzContext.optJSONObject("data");
        if (v != null) {
            // Styles, playBtn and marginBottom come from the top-level call parameters, not from
            // the "data" object; marginBottom falls back to 180 when the parameter is not given.
            JSONArray styles = uzContext.optJSONArray("styles");
            String title = v.optString("title", "");
            String thumb = v.optString("thumb", "");
            String url = v.optString("url", "");
            String vid = v.optString("vid", "");
            String playBtn = uzContext.optString("playBtn", "");
            int marginBottom = uzContext.optInt("marginBottom", 180);
            JSONObject userInfo = v.optJSONObject("userInfo");
            if (styles == null) {
                styles = new JSONArray();
            }
            if (userInfo == null) {
                userInfo = new JSONObject();
            }
            if (url.startsWith("widget")) {
                url = uzContext.makeRealPath(url);
            }
            boolean isLive = v.optBoolean("isLive", false);
            int screenScale = v.optInt("screenScale", 0);
            String index = v.optString("index", "");
            String uid = userInfo.optString("uid", "");
            VideoInfoModel bean = new VideoInfoModel(title, thumb, url, isLive, screenScale, index);
            bean.setUserInfo(userInfo);
            bean.setVid(vid);
            bean.setUid(uid);
            bean.setPlaybtn(playBtn);
            // Styles are set only when the array is non-empty, and as a copy made by serialising
            // and reparsing. An empty array, or a reparse that throws, leaves the bean's styles as
            // the constructor set them.
            if (styles != null && styles.length() > 0) {
                try {
                    JSONArray s = new JSONArray(styles.toString());
                    bean.setmStyles(s);
                } catch (JSONException e) {
                }
            }
            // Every bean from this mode carries the margin, including the 180 default.
            bean.setMarginBottom(marginBottom);
            vbs.add(bean);
        }

        return vbs;
    }

    /**
     * 将图片压缩为JPEG并转为BASE64字符串
     * 
     * @param bitmap
     * @throws IOException
     */
    public static String base64String(Bitmap bitmap) throws IOException {
        // The bitmap is compressed to JPEG at quality 90 into memory; the bytes are encoded, not
        // the raw pixels.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        InputStream stream = null;
        try {
            stream = byte2Input(baos.toByteArray());
            byte[] bytes = baos.toByteArray();
            // The byte array is filled again by reading from a stream over the same compressed
            // data. If the read returns fewer bytes than the array holds, the method returns null
            // instead of a string.
            if (bytes.length != stream.read(bytes, 0, bytes.length)) {
                return null;
            }
            // Base64.DEFAULT wraps the output with line breaks, so callers that need one unbroken
            // string must strip them.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } finally {
            // Closing happens in finally so the stream is released even when an exception escapes.
            stream.close();
        }
    }

    /***
     * 格式化字节为流
     * 
     * @param buf
     */
    public static InputStream byte2Input(byte[] buf) {
        // The stream reads the caller's array directly, so changes to buf before reading show up
        // in the stream.
        return new ByteArrayInputStream(buf);
    }

    /**
     * Applies form-style UTF-8 encoding, so spaces become "+" and reserved characters are
     * percent-escaped; for example "a b&c" becomes "a+b%26c". A null input gives "", and an
     * encoding failure is printed and also leaves "".
     */
    public static String getURLEncoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
