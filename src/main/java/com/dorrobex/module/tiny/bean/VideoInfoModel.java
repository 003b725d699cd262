/*
 * Holds one video's data for the player: title, cover, stream URL, live flag, identifiers, and raw
 * JSON for user info, music and styles. Constructors fill the basic fields, and the longer ones
 * add index, vid and uid. Every other field starts as null, false or 0 and is filled only through
 * setters. SlideFullAdapter reads the URL, title and cover from it and hands the whole model to
 * each slide page.
 */
package com.dorrobex.module.tiny.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfoModel implements Serializable {
    /**
     * Index kept as a string; set only by the two longest constructors or setIndex.
     */
    private String index;
    private String title;
    private String thumb;
    /**
     * Stays false when the three-argument constructor is used.
     */
    private boolean isLive;
    private String url;
    private String vid;
    private String playbtn;
    /**
     * Stays 0 unless setMarginBottom is called, since no constructor takes it.
     */
    private int marginBottom;
    /**
     * Style entries kept as raw JSON and returned as is by getmStyles; the model does not parse
     * them.
     */
    private JSONArray mStyles;
    private String uid;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * User info and music stay raw JSON objects, and the getters return the same references that
     * were set.
     */
    private JSONObject userInfo;
    private JSONObject music;

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    public JSONObject getMusic() {
        return music;
    }

    public void setMusic(JSONObject music) {
        this.music = music;
    }

    public String getPlaybtn() {
        return playbtn;
    }

    public void setPlaybtn(String playbtn) {
        this.playbtn = playbtn;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public JSONArray getmStyles() {
        return mStyles;
    }

    public void setmStyles(JSONArray styles) {
        this.mStyles = styles;
    }

    /**
     * The parameter order is title, thumb, url, so callers must pass the cover before the stream
     * URL, or the two are swapped.
     */
    public VideoInfoModel(String title, String thumb, String url) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
    }

    public VideoInfoModel(String title, String thumb, String url, boolean isLive) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
        this.isLive = isLive;
    }

    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
        this.isLive = isLive;
    }

    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale, String index) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
        this.isLive = isLive;
        this.index = index;
    }

    /**
     * Fullest constructor, and the only one that sets vid and uid; the others leave both null
     * until their setters are called.
     */
    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale, String index, String vid, String uid) {
        this.title = title;
        this.url = url;
        this.thumb = thumb;
        this.isLive = isLive;
        this.index = index;
        this.vid = vid;
        this.uid = uid;
    }
}
