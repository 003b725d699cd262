/*
 * Base FrameLayout for a paged full-screen video feed that is driven from the JS layer through a
 * UZModuleContext. The feed items sit in mBeans, and mCurPos indexes the current one. List edits
 * go to mTiktok2Adapter, and playback calls go to mVideoView, which are skipped or return null or
 * 0 when no player is set. addComponent places overlays on this layout, and addStyle and
 * updateStyles route style JSON to currentSlideFullView and record it in the current item's styles
 * array. Clicks and completions come back to the JS side as JSON through OnActionListener.
 */
package com.dorrobex.module.tiny.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrobex.module.support.fresh.adapter.SlideFullAdapter;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.PreloadManager;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.dorrobex.module.tiny.widget.AroundCircleView;
import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.ox.player.ijk.IjkVideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the IjkVideoView subtype held in mVideoView. next, prev, playIndex, setLoadGif and
 * stopFresh have empty bodies in this class.
 */
@SuppressLint("Registered")
public class FullBaseView<T extends IjkVideoView> extends FrameLayout {

    /**
     * Adapter for the pages: addDataAfter sends it a range-insert notification, and addDataBefore
     * hands it the new list and then a full refresh.
     */
    protected SlideFullAdapter mTiktok2Adapter;

    // 视频播放器
    protected T mVideoView;

    // 事件监听
    protected OnActionListener listener;

    /**
     * Only openCache() assigns this, and that method does not set the openCache flag. stop() uses
     * the manager only when the flag is true, so both have to be set before stop() runs with the
     * flag on.
     */
    protected PreloadManager mPreloadManager;
    /**
     * Feed items in page order. addDataBefore replaces the list, addDataAfter appends to it, and
     * stop() clears it.
     */
    protected List<VideoInfoModel> mBeans = new ArrayList<>();
    /**
     * Index of the current page in mBeans. getCurrentItem, the click handlers, addStyle,
     * updateStyles and updateUserInfo all call mBeans.get(mCurPos), so it must be in range when
     * they run.
     */
    protected int mCurPos;

    /**
     * View of the current page. addStyle and updateStyles do nothing while it is null, and
     * updateUserInfo then only updates the model.
     */
    protected FullSlideView currentSlideFullView;
    protected UZModuleContext mContext;
    /**
     * Circular overlay that hongbaoAction, setHBProgress and "hongbao" components drive.
     */
    protected AroundCircleView hongbaoView;
    protected String backgroundColor = "#000000";
    protected String backgroundHolder;

    /**
     * Filled by setData from the "scrollType" key, 0 if absent.
     */
    protected int slideType = 0;

    /**
     * Passed to the adapter by addDataBefore and checked by stop() before it touches
     * mPreloadManager.
     */
    protected boolean openCache;
    protected boolean freshDown;
    protected boolean freshUp;

    protected boolean leftSlide;
    protected boolean rightSlide;

    protected boolean mShowBack;


    public FullBaseView(@NonNull Context context) {
        super(context);
    }

    public FullBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the module context for later path resolution and user-info refreshes; isLive is not
     * read in this body.
     */
    public void setData(UZModuleContext moduleContext, boolean isLive){
        mContext = moduleContext;
        slideType = moduleContext.optInt("scrollType", 0);
    }

    public void setLoadGif(String path){

    }

    /**
     * Codes: 0 starts, 1 stops and 2 only shows without starting. Any other value, e.g. 3 or -1,
     * resets progress to 0, stops and hides.
     */
    public void hongbaoAction(int action){
        if(action == 0){
            hongbaoView.start();
        }else if(action == 1){
            hongbaoView.stop();
        }
        else if(action == 2){
            hongbaoView.setVisibility(View.VISIBLE);
        }
        else{
            hongbaoView.setProgress(0);
            hongbaoView.stop();
            hongbaoView.setVisibility(View.INVISIBLE);
        }
    }

    public void setHBProgress(int progress){
        // Progress updates are dropped while the overlay is hidden, e.g. after hongbaoAction(3),
        // until action 2 or a visible hongbao component shows it again.
        if(hongbaoView.getVisibility() == View.VISIBLE){
            hongbaoView.setProgress(progress);
        }
    }

    /**
     * 更新列表数据
     */
    public void updateDataAtIndex(int position, String newUrl){
        // Positions at or past the end are ignored. Only the model's URL changes, and the adapter
        // is not notified.
        if(position < mBeans.size()){
            VideoInfoModel bean = mBeans.get(position);
            bean.setUrl(newUrl);
        }
    }

    /**
     * 打开缓存
     */
    public void openCache(){
        mPreloadManager = PreloadManager.getInstance(getContext());

    }

    /**
     * 在下面添加一组数据
     */
    public void addDataAfter(List<VideoInfoModel> videoList){
        // Inserting at index size() appends. Example: 10 items plus 5 new ones gives size 15, so
        // the inserted range starts at 15-5=10 and counts 5.
        mBeans.addAll(mBeans.size(), videoList);
        mTiktok2Adapter.notifyItemRangeInserted(mBeans.size()-videoList.size(), videoList.size());
    }

    /**
     * 用一组新数据替换列表
     */
    public void addDataBefore(List<VideoInfoModel> videoList){
        // Keeps the caller's list object itself, so later addDataAfter and stop() calls change
        // that same list.
        this.mBeans = videoList;
        // A shorter list keeps the page index inside it.
        mCurPos = Math.min(mCurPos, videoList.size() - 1);
        // The adapter gets the same list reference and the cache flag, then redraws everything.
        mTiktok2Adapter.updateAdapter(mBeans, openCache);
        mTiktok2Adapter.notifyDataSetChanged();
    }

    public void next(){

    }

    public void prev(){

    }

    /**
     * 播放事件
     */
    public void start(){
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    /**
     * 暂停事件
     */
    public void pause(){
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * 重新播放
     */
    public void replay(){
        if (mVideoView != null) {
            mVideoView.replay(true);
        }
    }

    /**
     * 快进或快退
     */
    public void seekTo(long position) {
        if (mVideoView != null) {
            mVideoView.seekTo(position);
        }
    }

    public void playIndex(int index){

    }


    public JSONObject getCurrentItem(){
        // Keys are currentIndex, vid, url and userInfo. Only JSONException is caught, so a failing
        // put leaves the earlier keys in place, while an out-of-range mCurPos is not caught here.
        JSONObject currentJsonObject = new JSONObject();
        try {
            VideoInfoModel model = mBeans.get(mCurPos);
            currentJsonObject.put("currentIndex", mCurPos);
            currentJsonObject.put("vid", model.getVid());
            currentJsonObject.put("url", model.getUrl());
            currentJsonObject.put("userInfo", model.getUserInfo());
        } catch (JSONException e) {
        }
        return currentJsonObject;
    }

    /**
     * 获取截屏图片
     */
    public Bitmap doScreenShot(){
        if(mVideoView != null){
            // Returns null when there is no player.
            return mVideoView.doScreenShot();
        }
        return null;
    }

    /**
     * 获取视频的总时长
     */
    public long getDuration(){
        if(mVideoView != null){
            // Returns 0 when there is no player; the units are whatever IjkVideoView reports.
            return mVideoView.getDuration();
        }
        return 0;
    }

    /**
     * The width and height of the video playing.
     */
    public int[] getVideoSize(){
        return mVideoView.getVideoSize();
    }

    /**
     * 获取视频的当前时间位置点
     */
    public long getCurrentPosition(){
        if(mVideoView != null){
            return mVideoView.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 停止事件
     */
    public void stop(){
        if (mVideoView != null) {
            // The player is released first, then the feed list is emptied. With no player set,
            // nothing here runs and the list is kept.
            mVideoView.release();
            mBeans.clear();
            // Reads the flag, not whether openCache() ran; see mPreloadManager.
            if(openCache){
                mPreloadManager.removeAllPreloadTask();
            }
        }
    }

    /**
     * 是否全屏
     *
     */
    public boolean isFull(){
       if(mVideoView != null){
           return mVideoView.isFullScreen();
       }
       return false;
    }

    public void setVolume(float volume) {
        if(mVideoView != null){
            // The same value is passed as both arguments.
            mVideoView.setVolume(volume, volume);
        }
    }

    public void setMuted(boolean mute) {
        if(mVideoView != null){
            mVideoView.setMute(mute);
        }
    }

    public void setSpeed(float speed) {
        if(mVideoView != null){
            mVideoView.setSpeed(speed);
        }
    }

    /**
     * 停止全屏
     */
    public void stopFullScreen() {
        if (mVideoView != null) {
            mVideoView.stopFullScreen();
        }
    }

    /**
     * 开启全屏
     */
    public void startFullScreen() {
        if (mVideoView != null) {
            mVideoView.startFullScreen();
        }
    }

    /**
     * 停止刷新
     */
    public void stopFresh() {

    }

    public void setOnActionListener(OnActionListener listener) {
        // Holds one listener; a new call replaces the old one and null stops all events.
        this.listener = listener;
    }

    /**
     * 暴露给JS层的事件处理
     */
    public interface OnActionListener {
        /**
         * Each event carries "code" and "text". Click events on components also carry the current
         * item's vid and userInfo.
         */
        void onClick(JSONObject jsonObject);
    }

    /**
     * 添加组件(红包, 自定义控件)
     */
    public void addComponent(final JSONObject component, final UZModuleContext moduleContext) throws JSONException{
        // A missing type gives "", which matches no branch, so nothing happens. A missing code
        // becomes 0, which is also the tag used for lookup.
        String type = component.optString("type", "");
        final int code = component.optInt("code", 0);
        if(type.length() > 0){
            if(type.equals("hongbao")){
                // hidden defaults to true, so a hongbao entry shows only when it sends "hidden":
                // false.
                boolean hidden = component.optBoolean("hidden", true);
                if(!hidden){
                    // The JS values are in dp and become pixels. x and y become left and top
                    // margins in this FrameLayout.
                    int x = UZUtility.dipToPix(component.optInt("x", 0));
                    int y = UZUtility.dipToPix(component.optInt("y", 0));
                    int w = UZUtility.dipToPix(component.optInt("w", 0));
                    int h = UZUtility.dipToPix(component.optInt("h", 0));
                    String pic = component.optString("pic", "");
                    int time = component.optInt("time", 10);
                    final int finishCode = component.optInt("finishCode", 0);
                    hongbaoView.setVisibility(View.VISIBLE);
                    // Reuses the overlay's current layout params, which must already be
                    // FrameLayout.LayoutParams for this cast to work.
                    LayoutParams layoutParams = (LayoutParams) hongbaoView.getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = h;
                    layoutParams.leftMargin = x;
                    layoutParams.topMargin = y;
                    hongbaoView.setAroundImage(pic, moduleContext);
                    hongbaoView.setLayoutParams(layoutParams);
                    hongbaoView.setTime(time);
                    // Fires with finishCode rather than code. Each visible hongbao call replaces
                    // both listeners, so the latest codes win.
                    hongbaoView.setOnCompleteListener(new AroundCircleView.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            if(listener != null){
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", finishCode);
                                    jsonObject.put("text", "红包旋转一圈事件");
                                    listener.onClick(jsonObject);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    });

                    // Reports the component's code with the current item's vid and userInfo.
                    hongbaoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                try {
                                    VideoInfoModel model = mBeans.get(mCurPos);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", code);
                                    jsonObject.put("text", "红包点击事件");
                                    jsonObject.put("vid", model.getVid());
                                    jsonObject.put("userInfo", model.getUserInfo());
                                    listener.onClick(jsonObject);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    });

                }else{
                    // Hiding stops the animation but keeps the progress, unlike the reset in
                    // hongbaoAction.
                    hongbaoView.setVisibility(View.INVISIBLE);
                    hongbaoView.stop();
                }
            }
            else if(type.equals("component")){
                // Tags are boxed Integers compared with equals, matching the itb.setTag(code)
                // below. The old view with this code is removed first, so "hidden": true on a
                // component deletes it, and a visible call replaces it.
                View findView = findViewWithTag(code);
                if(findView != null){
                    removeView(findView);
                }
                boolean hidden = component.optBoolean("hidden", true);
                if(!hidden){
                    int x = UZUtility.dipToPix(component.optInt("x", 0));
                    int y = UZUtility.dipToPix(component.optInt("y", 0));
                    int w = UZUtility.dipToPix(component.optInt("w", 0));
                    int h = UZUtility.dipToPix(component.optInt("h", 0));
                    // Read as a string and turned into a number with Float.parseFloat when the
                    // background is set.
                    String alpha = component.optString("alpha", "1.0");
                    int alignment = component.optInt("alignment", 0);
                    int radius = UZUtility.dipToPix(component.optInt("radius", 0));
                    int textSize = component.optInt("textSize", 12);
                    int border = component.optInt("border", 0);
                    String text = component.optString("text", "");
                    String fontName = component.optString("fontName", null);
                    String borderColor = component.optString("borderColor", "#01000000");
                    String textColor = component.optString("textColor", "#01000000");
                    // This local shadows the backgroundColor field, which stays unchanged.
                    String backgroundColor = component.optString("backgroundColor", "#01000000");
                    String processColor = component.optString("processColor", "#01000000");
                    // A value without '#' falls back to "#01000000", an #AARRGGBB string with
                    // alpha 1 of 255, so it is almost fully transparent. Text instead falls back
                    // to opaque "#000000".
                    if(!borderColor.startsWith("#")){
                        borderColor = "#01000000";
                    }
                    if(!textColor.startsWith("#")){
                        textColor = "#000000";
                    }
                    if(!backgroundColor.startsWith("#")){
                        backgroundColor = "#01000000";
                    }
                    if(!processColor.startsWith("#")){
                        processColor = "#01000000";
                    }
                    JSONObject rect = component.optJSONObject("rect");
                    String pic = component.optString("pic", "");
                    ImageTextButton itb = new ImageTextButton(getContext());
                    Bitmap bitmap;
                    // The suffix test runs first, so a URL ending in gif takes the first branch. A
                    // "widget" path is resolved through the stored module context and loaded as a
                    // local bitmap. Any other prefix leaves the button without an image.
                    if(pic.endsWith("gif") || pic.endsWith("GIF")){
                        itb.setBackground(pic);
                    }else if(pic.startsWith("widget")){
                        pic = mContext.makeRealPath(pic);
                        bitmap = UZUtility.getLocalImage(pic);
                        itb.setBackgroundImage(bitmap);
                    }else if(pic.startsWith("http")){
                        itb.setBackground(pic);
                    }
                    itb.setText(text);
                    itb.setTextSize(textSize);
                    itb.setTextColor(Color.parseColor(textColor));
                    // fontName only decides whether a font is applied; the typeface itself comes
                    // from JsParamsUtil, not from the name.
                    if(fontName != null && fontName.length() > 0){
                        Typeface typeface = JsParamsUtil.getInstance().getTypeface();
                        if(typeface != null){
                            itb.setTextFont(typeface);
                        }
                    }
                    // Clears the default background before the color, alpha and process color are
                    // applied together.
                    itb.setBackgroundColor(Color.TRANSPARENT);
                    itb.setBackgroundColor(backgroundColor, Float.parseFloat(alpha), processColor);
                    itb.setImageRect(rect);
                    setLabelTextPosition(itb.getTextView(), alignment);
                    itb.setRadius(radius);
                    itb.setStrokeWidth(border);
                    itb.setStrokeColor(Color.parseColor(borderColor));
                    // The size is w by h pixels, placed by the left and top margins.
                    LayoutParams layoutParams = new LayoutParams(w, h);
                    layoutParams.leftMargin = x;
                    layoutParams.topMargin = y;
                    itb.setTag(code);
                    if(hidden){
                        itb.setVisibility(View.INVISIBLE);
                    }else{
                        itb.setVisibility(View.VISIBLE);
                    }
                    addView(itb, layoutParams);
                    itb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(listener != null){
                                    // The null branch still sends code and text, so the JS side
                                    // always gets an event while a listener is set.
                                    VideoInfoModel model = mBeans.get(mCurPos);
                                    JSONObject jsonObject = new JSONObject();
                                    if(model != null){
                                        jsonObject.put("code", code);
                                        jsonObject.put("text", "自定义控件点击事件");
                                        jsonObject.put("vid", model.getVid());
                                        jsonObject.put("userInfo", model.getUserInfo());
                                    }else{
                                        jsonObject.put("code", code);
                                        jsonObject.put("text", "自定义控件点击事件");
                                    }
                                    listener.onClick(jsonObject);
                                }
                            }catch (JSONException e){
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Maps the JS alignment code 0..9 to a Gravity value. Any other code leaves the TextView's
     * gravity unchanged.
     */
    private void setLabelTextPosition(TextView label, int value) {
        if (value == 0) {
            label.setGravity(Gravity.CENTER);
        } else if (value == 1) {
            label.setGravity(Gravity.TOP);
        } else if (value == 2) {
            label.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (value == 3) {
            label.setGravity(Gravity.RIGHT);
        } else if (value == 4) {
            label.setGravity(Gravity.TOP | Gravity.CLIP_HORIZONTAL);
        } else if (value == 5) {
            label.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (value == 6) {
            label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else if (value == 7) {
            label.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else if (value == 8) {
            label.setGravity(Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL);
        } else if (value == 9) {
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);
        }
    }

    /**
     * Runs only while a page view exists. A view in that page already tagged with the same code
     * blocks the add and sends code -1 to the listener instead.
     */
    public void addStyle(JSONObject component, UZModuleContext moduleContext) throws JSONException{
        if(currentSlideFullView != null){
            int type_code = component.optInt("code", 0);
            View v = currentSlideFullView.findViewWithTag(type_code);
            if(v == null){
                String type = component.optString("type", "");
                if(type.equals("music")){
                    currentSlideFullView.updateMusic(component, moduleContext);
                }
                else if(type.equals("avatar")){
                    currentSlideFullView.updateAvatar(component, moduleContext);
                }
                else if(type.equals("share")){
                    currentSlideFullView.updateShare(component, moduleContext);
                }
                else if(type.equals("comment")){
                    currentSlideFullView.updateComment(component, moduleContext);
                }
                else if(type.equals("like")){
                    currentSlideFullView.updateLike(component, moduleContext);
                }
                else if(type.equals("title")){
                    currentSlideFullView.updateTitle(component);
                }
                else if(type.equals("userName")){
                    currentSlideFullView.updateUserName(component);
                }
                else if(type.equals("musicName")){
                    currentSlideFullView.updateMusicName(component);
                }
                else if(type.equals("focus")){
                    currentSlideFullView.updateFocus(component, moduleContext);
                }
                else if(type.equals("component")){
                    currentSlideFullView.addComponent(component, moduleContext);
                }
                // The style is appended to the current item's saved styles even when its type
                // matched no branch.
                VideoInfoModel model = mBeans.get(mCurPos);
                if(model != null && model.getmStyles() != null){
                    model.getmStyles().put(component);
                }
            }
            else{
                if(listener != null){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", -1);
                        jsonObject.put("text", "组件已存在,请修改");
                        listener.onClick(jsonObject);
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    /**
     * Each entry is routed by type to the page view, and then saved on the current model. Entries
     * with an empty type are skipped for routing but still go through the saving step.
     */
    public void updateStyles(JSONArray styles, UZModuleContext moduleContext) throws JSONException{
        if(currentSlideFullView != null){
            if(styles != null && styles.length() > 0){
                for(int i=0; i < styles.length(); i++){
                    JSONObject object = styles.getJSONObject(i);
                    String type = object.optString("type", "");
                    if(type.length() > 0){
                        if(type.equals("music")){
                            currentSlideFullView.updateMusic(object, moduleContext);
                        }
                        else if(type.equals("avatar")){
                            currentSlideFullView.updateAvatar(object, moduleContext);
                        }
                        else if(type.equals("share")){
                            currentSlideFullView.updateShare(object, moduleContext);
                        }
                        else if(type.equals("comment")){
                            currentSlideFullView.updateComment(object, moduleContext);
                        }
                        else if(type.equals("like")){
                            currentSlideFullView.updateLike(object, moduleContext);
                        }
                        else if(type.equals("title")){
                            currentSlideFullView.updateTitle(object);
                        }
                        else if(type.equals("userName")){
                            currentSlideFullView.updateUserName(object);
                        }
                        else if(type.equals("musicName")){
                            currentSlideFullView.updateMusicName(object);
                        }
                        else if(type.equals("focus")){
                            currentSlideFullView.updateFocus(object, moduleContext);
                        }
                        else if(type.equals("component")){
                            currentSlideFullView.addComponent(object, moduleContext);
                        }
                    }
                    VideoInfoModel model = mBeans.get(mCurPos);
                    if(model != null){
                        JSONArray stylesArray = model.getmStyles();
                        if(stylesArray != null){
                            int type_code = object.optInt("code", 0);
                            // The lookup runs after the routing above, so it also sees views that
                            // the update just added to the page.
                            View v = currentSlideFullView.findViewWithTag(type_code);
                            if(v == null){
                                model.getmStyles().put(object);
                            }
                            else{
                                // Replaces the saved entry with the same code. Example: saved
                                // codes [3, 5] and an incoming code 5 overwrite index 1. If no
                                // saved code matches, nothing is recorded.
                                for(int j=0; j < stylesArray.length(); j++){
                                    int obj_code = stylesArray.getJSONObject(j).optInt("code", 0);
                                    if(type_code == obj_code){
                                        stylesArray.put(j, object);
                                        model.setmStyles(stylesArray);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void updateUserInfo(JSONObject userInfo){
        // Sets the user info on the current item, then hands the updated model to the page view
        // and refreshes it with the context stored by setData.
        VideoInfoModel model = mBeans.get(mCurPos);
        model.setUserInfo(userInfo);
        if(currentSlideFullView != null){
            currentSlideFullView.setBean(model);
            currentSlideFullView.updateUserInfo(mContext);
        }
    }
}
