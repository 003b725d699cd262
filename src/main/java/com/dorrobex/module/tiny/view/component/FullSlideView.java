/*
 * Drives a full-screen, short-video style overlay on top of a player. It inflates a fixed layout
 * of controls and follows player state callbacks to show the thumbnail, play button and progress.
 * setHolderData binds one video item: it reads display options from the module context, hides
 * every control, then places and shows only those that the item's style array asks for. Whenever a
 * style entry is applied, it refreshes counts and icons from the item's userInfo. Taps, gestures,
 * playback changes and progress all become JSON payloads with a numeric "code", sent to a single
 * action listener.
 */
package com.dorrobex.module.tiny.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.util.Utils;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.widget.AnimationImageView;
import com.dorrobex.module.tiny.widget.CoverImageView;
import com.dorrobex.module.tiny.widget.FocusButton;
import com.dorrobex.module.tiny.widget.HeartLayout;
import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.dorrobex.module.tiny.widget.LikeButton;
import com.dorrobex.module.tiny.widget.MarqueeText;
import com.dorrobex.module.tiny.widget.MusicalNoteLayout;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.module.tiny.widget.material.LoadProgressBar;
import com.dorrobex.sdk.tinyplayer.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.L;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as a control component of the player: the player wrapper arrives through attach and calls
 * back into onPlayStateChanged and setProgress. The seek bar reports drags to this class's own
 * listener methods.
 */
public class FullSlideView extends FrameLayout implements IControlComponent, SeekBar.OnSeekBarChangeListener {

    /**
     * Null until attach runs. The tap handler, the seek handlers and the PLAYING and PAUSED
     * branches all dereference it, so attach has to come before any playback or touch.
     */
    private ControlWrapper mControlWrapper;
    private CoverImageView thumb;
    private SmartImageView mPlayBtn;  //播放按钮
    private SeekBar mVideoProgress ;  //底部进度条
    private LoadProgressBar mLoadingProgress;  //中间加载旋转按钮
    private MusicalNoteLayout music;    //音乐控制器
    private AnimationImageView avatar;//头像控制器
    private SmartImageView share;//分享控制器
    private TextView shareNum;// 分享数目控制器
    private SmartImageView comment;// 评论控制器
    private TextView commentNum;// 评论数量控制器
    private LikeButton like;//喜欢控制器
    private TextView likeNum;// 喜欢数量控制器
    private TextView title;// 视频描述控制器
    private TextView userName;// 用户名控制器
    private MarqueeText musicName;// 歌曲名称控制器
    private FocusButton focus;//关注控制器
    private HeartLayout loveLayout;  //双击手势动画区域

    /**
     * Set only by hideProgress. When it is true, a single tap still sends its event but no longer
     * toggles playback.
     */
    private boolean isLive ;// 是否是直播数据

    /**
     * Time of the last "completed" (code 10) event, in ms. setProgress uses it to drop repeat
     * completion events that come within one second of each other.
     */
    private long beforeMillis = 0L;

    /**
     * Item currently shown. Every click payload reads its vid and userInfo when the click happens,
     * not when the listener is made, so rebinding the view also changes what earlier listeners
     * report.
     */
    private VideoInfoModel bean;

    /**
     * 0 picks the scale type from the video's aspect ratio; 1, 2 and 3 force a fixed type. Set
     * from the "scaleMode" option in setHolderData.
     */
    private int scaleMode = 0 ;

    /**
     * Receiver of every event payload. Each sender checks it for null first, so an unbound view
     * stays silent.
     */
    private FullBaseView.OnActionListener listener ;// 事件监听

    /**
     * Custom buttons added by addComponent. They are kept here so hideAllControls can detach them
     * when the view is rebound to another item.
     */
    private List<ImageTextButton> components = new ArrayList<>() ;

    /**
     * Shared source of the one typeface that the text controls use whenever a style gives a
     * non-empty fontName.
     */
    private JsParamsUtil mJsParamsUtil ;

    public FullSlideView(@NonNull Context context) {
        this(context, null);
    }

    public FullSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // FrameLayout. Each findViewById below depends on those ids being in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full_controller, this, true);
        thumb = findViewById(R.id.iv_thumb);
        mPlayBtn = findViewById(R.id.play_btn);
        mVideoProgress =  findViewById(R.id.seekBar) ;
        mLoadingProgress = findViewById(R.id.loading);
        // A long press on the loading bar swaps it for the seek bar. After a single tap has hidden
        // the seek bar, this is the only path in this class that makes it visible again.
        mLoadingProgress.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                view.setVisibility(INVISIBLE);
                mVideoProgress.setVisibility(VISIBLE);
                return false;
            }
        });
        mVideoProgress.setOnSeekBarChangeListener(this);
        music = findViewById(R.id.tv_music_note);
        avatar = findViewById(R.id.tv_head);
        share = findViewById(R.id.tv_share);
        shareNum = findViewById(R.id.tv_share_num);
        comment = findViewById(R.id.tv_comment);
        commentNum = findViewById(R.id.tv_comment_num);
        like = findViewById(R.id.tv_like);
        likeNum = findViewById(R.id.tv_like_num);
        title = findViewById(R.id.tv_title);
        userName = findViewById(R.id.tv_user_name);
        musicName = findViewById(R.id.tv_music_name);
        focus = findViewById(R.id.tv_focus);
        loveLayout = findViewById(R.id.iv_love);
        // Every payload built here reads bean, so these gestures expect setHolderData or setBean to
        // have run first.
        loveLayout.setOnLikeListener(new HeartLayout.OnLikeListener() {
            @Override
            public void onDoubleClick() {
                if(listener != null){
                    try {
                        // Before the payload is built, the like button's current state is written
                        // into the shared userInfo object, so the listener gets the up-to-date
                        // isLike.
                        bean.getUserInfo().put("isLike",like.getIsLike());
                        JSONObject ret = new JSONObject();
                        ret.put("code",3);
                        ret.put("text","双击事件");
                        ret.put("vid",bean.getVid());
                        ret.put("userInfo", bean.getUserInfo());
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }
            }

            @Override
            public void onClick() {
                // For VOD content, a tap toggles play/pause and switches from the seek bar to the
                // loading bar. Live content skips the toggle, but the code 2 event is still sent.
                if(!isLive) {
                    mControlWrapper.togglePlay();
                    mVideoProgress.setVisibility(INVISIBLE);
                    mLoadingProgress.setVisibility(VISIBLE);
                }
                if(listener != null){
                    try {
                        bean.getUserInfo().put("isLike",like.getIsLike());
                        JSONObject ret = new JSONObject();
                        ret.put("code",2);
                        ret.put("text","单击事件");
                        ret.put("vid",bean.getVid());
                        ret.put("userInfo", bean.getUserInfo());
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }
            }

            @Override
            public void onLongClick() {
                if(listener != null){
                    try {
                        JSONObject ret = new JSONObject();
                        // Unlike single and double taps, a long press does not refresh isLike in
                        // userInfo before sending.
                        ret.put("code",11);
                        ret.put("vid",bean.getVid());
                        ret.put("userInfo", bean.getUserInfo());
                        ret.put("text","长按事件");
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }
            }
        });

        // On API 22 and below, the seek bar's height is reset to WRAP_CONTENT. On later versions,
        // the height from the layout is kept.
        if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.LOLLIPOP_MR1){
            mVideoProgress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Takes the shared instance once. The update methods read its typeface later.
        mJsParamsUtil = JsParamsUtil.getInstance() ;

    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                L.e("STATE_IDLE "+hashCode());
                //初始状态显示缩略图
                thumb.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PREPARED:
                // Both bars are reset to zero on PREPARED, so a recycled view does not keep
                // showing the progress of the item it had before.
                mLoadingProgress.setProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                L.e("STATE_PREPARED "+hashCode());
                break;
            case VideoView.STATE_PLAYING:
                L.e("STATE_PLAYING "+hashCode());
                thumb.setVisibility(GONE);
                // Progress updates from the wrapper only run between PLAYING (startProgress) and
                // PAUSED (stopProgress). setProgress is fed by those updates.
                mPlayBtn.setVisibility(GONE);
                //开始更新进度
                mControlWrapper.startProgress();
                //判断如果是AUTO需要判断视频是横屏还是竖屏
                int[] size = mControlWrapper.getVideoSize();
                int w = size[0] ;
                int h = size[1] ;
                // In mode 0, h/w uses integer division, so it is at least 1 exactly when the video
                // is at least as tall as it is wide. For example, 1080x1920 gives 1920/1080 = 1,
                // so it is cropped to fill. 1920x1080 gives 0, so the default scaling is used.
                if(scaleMode == 0){
                    if((h/w) >= 1){
                        mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP) ;
                    }else {
                        mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT) ;
                    }
                }else if(scaleMode == 1){
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT) ;
                }else if(scaleMode == 2){
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP) ;
                }else if(scaleMode == 3){
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT) ;
                }

                // Code 6 is sent on every move into PLAYING, including a resume after a pause, not
                // only on the first start.
                if(listener != null){
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code",6);
                        ret.put("text","start");
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }

                break;
            case VideoView.STATE_PAUSED:
                L.e("STATE_PAUSED "+hashCode());
                thumb.setVisibility(GONE);
                // Pausing shows the play button and stops progress updates. The seek bar keeps its
                // last value.
                mPlayBtn.setVisibility(VISIBLE);
                mControlWrapper.stopProgress();

                if(listener != null){
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code",7);
                        ret.put("text","pause");
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }

                break;
            case VideoView.STATE_BUFFERING:
                L.e("STATE_BUFFERING");
                // Buffering switches the loading bar into indeterminate mode. No branch here
                // switches it back directly. Its next setProgress call is the next change it gets
                // in this class.
                mLoadingProgress.startIndeterminate();
                if(listener != null){
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code",8);
                        ret.put("text","缓冲返回");
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }


                break;
            case VideoView.STATE_BUFFERED:
                L.e("STATE_BUFFERED");
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // On completion only the bars are reset. The completion event itself (code 10)
                // comes from setProgress, when the position reaches the duration.
                L.e("STATE_PLAYBACK_COMPLETED");
                mLoadingProgress.setProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                break;
            case VideoView.STATE_ERROR:
                L.e("STATE_ERROR "+hashCode());

                if(listener != null){
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code",9);
                        ret.put("text","网络错误");
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }

                break;
            // The two failure codes are separate: 9 is sent for a player error, and 15 is sent
            // when the start is aborted.
            case VideoView.STATE_START_ABORT:

                if(listener != null){
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code",15);
                        ret.put("text","连接失败");
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //停止更新进度
        mControlWrapper.stopProgress();

        //不隐藏消息
        mControlWrapper.stopFadeOut();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //拖拽结束后，视频seek到指定位置
        long duration = mControlWrapper.getDuration();
        // The seek bar's position is mapped to a time in ms. Because the multiplication is done in
        // long, duration*progress cannot overflow int. Example: duration 60000, progress 30, max
        // 100 gives 1800000/100 = 18000 ms.
        long newPosition = (duration * seekBar.getProgress()) / mVideoProgress.getMax();
        //播放器seek到指定位置
        mControlWrapper.seekTo((int) newPosition);

        // Progress updates restart after the seek, which undoes the stop in onStartTrackingTouch.
        mControlWrapper.startProgress();

        //重新启动隐藏消息
        mControlWrapper.startFadeOut();

    }

    @Override
    public void setProgress(int duration, int position) {
        // A duration of zero or less, for example while it is still unknown or for a live stream,
        // skips all updates and events.
        if(duration > 0){
           // pos is on a fixed 0..1000 scale for the loading bar, and poss uses the seek bar's own
           // max. Example: position 5000 of duration 20000 gives pos 250 and, with max 100, poss
           // 25. The event below reports pos/10 = 25, as a whole percent.
           int pos = (int)(1.0*position/duration*1000);
            int poss = (int)(1.0*position/duration*mVideoProgress.getMax());
           mLoadingProgress.setProgress(pos);
            if(mVideoProgress!=null){
                mVideoProgress.setProgress(poss);
            }

            if(listener != null){
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("code",16);
                    // Code 16 is sent on every progress tick that has a positive duration, so the
                    // listener gets a stream of percent values in the range 0..100.
                    ret.put("progress",pos/10);
                    listener.onClick(ret);
                } catch (JSONException e) {}
            }

            // The end is detected here from the position, not from the player's completion state.
            // The one-second window keeps repeated ticks at the end from sending several code 10
            // events. beforeMillis is only updated when a listener exists and the event is
            // actually sent.
            if(position >= duration){
               long timeMillis = System.currentTimeMillis();
               if(timeMillis - beforeMillis > 1000){
                   if(listener != null){
                       try {
                           JSONObject ret = new JSONObject();
                           ret.put("code",10);
                           ret.put("text","播放完成");
                           listener.onClick(ret);
                           beforeMillis = System.currentTimeMillis();
                       } catch (JSONException e) {}
                   }
               }
            }

        }
    }

    /**
     * Records whether the current item is live, for the tap handler. Passing true hides the
     * loading bar. Passing false only clears the flag and leaves the loading bar's visibility
     * unchanged.
     */
    public void hideProgress(boolean isLive){
        this.isLive = isLive ;
        if(isLive){
            mLoadingProgress.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    /**
     * 隐藏所有的控件
     */
    public void hideAllControls(){
        // Every built-in control is made INVISIBLE rather than GONE, so it keeps its place in the
        // layout until a style repositions it.
        music.setVisibility(INVISIBLE);
        avatar.setVisibility(INVISIBLE);
        share.setVisibility(INVISIBLE);
        shareNum.setVisibility(INVISIBLE);
        comment.setVisibility(INVISIBLE);
        commentNum.setVisibility(INVISIBLE);
        like.setVisibility(INVISIBLE);
        likeNum.setVisibility(INVISIBLE);
        title.setVisibility(INVISIBLE);
        userName.setVisibility(INVISIBLE);
        // The marquee is stopped before it is hidden. updateUserInfo restarts it only if a
        // musicName style makes it visible again.
        musicName.stopScroll();
        musicName.setVisibility(INVISIBLE);
        focus.setVisibility(INVISIBLE);
        // Custom buttons are removed from the view tree here, but the list itself is not emptied.
        // setHolderData clears it right after calling this.
        for(int i=0;i<components.size();i++){
            ImageTextButton itb = components.get(i) ;
            removeView(itb);
        }
    }

    // 配置数据
    public void setHolderData(VideoInfoModel videoBean, FullBaseView.OnActionListener listener, UZModuleContext mContext) throws JSONException {

        // Reset comes first: any control that this item's styles do not mention stays invisible,
        // and custom buttons from the previous item are removed before new ones are added.
        hideAllControls();
        components.clear();

        bean = videoBean ;

        // Read again on each bind, so each item can use a different scale mode. It takes effect at
        // the item's next PLAYING state.
        scaleMode = mContext.optInt("scaleMode",0) ;

        boolean longClick = mContext.optBoolean("longClick",false) ;
        boolean showDoubleClick = mContext.optBoolean("showDoubleClick",false) ;
        String pb = mContext.optString("playBtn","")  ;
        // marginBottom is given in dp, with a default of 180. Further down it is converted to px
        // and applied to both the loading bar and the seek bar, which share the same bottom
        // offset.
        int marginBottom = mContext.optInt("marginBottom",180);
        String backgroundColor = mContext.optString("backgroundColor","#000000") ;
        String processColor = mContext.optString("processColor","#FFFFFF") ;
        // Colors other than "#RRGGBB" or "#AARRGGBB" are ignored, keeping the layout defaults.
        if(backgroundColor.matches(Utils.COLOR)){
            thumb.setMyBackgroundColor(backgroundColor);
        }

        if(processColor.matches(Utils.COLOR)){
            mLoadingProgress.setBackgroundColor(Color.parseColor(processColor));
        }

        String backgroundHolder = mContext.optString("backgroundHolder","") ;
        String avatarHolder = mContext.optString("avatarHolder","") ;

        loveLayout.setLongClick(longClick);
        loveLayout.setDoubleClick(showDoubleClick);

        // Image options are read as either a "widget" path, which is resolved through makeRealPath
        // and decoded locally, or an "http" URL, which is passed to the widget. For any other
        // prefix, the current image is kept. A local image that fails to decode is skipped.
        if(pb.startsWith("widget")){
            String realPath = mContext.makeRealPath(pb) ;
            Bitmap bitmap = UZUtility.getLocalImage(realPath) ;
            if(bitmap != null){
                mPlayBtn.setBackBitmap(bitmap);
            }
        }else if(pb.startsWith("http")){
            mPlayBtn.setImageUrl(pb);
        }

        int mb = UZUtility.dipToPix(marginBottom) ;
        // The existing layout params are cast to FrameLayout.LayoutParams and changed in place.
        // Calling setLayoutParams again makes the new margin take effect.
        LayoutParams params = (LayoutParams)mLoadingProgress.getLayoutParams() ;
        params.bottomMargin = mb ;
        mLoadingProgress.setLayoutParams(params);
        LayoutParams vparams = (LayoutParams)mVideoProgress.getLayoutParams() ;
        vparams.bottomMargin = mb ;
        mVideoProgress.setLayoutParams(vparams);

        if(backgroundHolder.startsWith("widget")){
            String realPath = mContext.makeRealPath(backgroundHolder) ;
            Bitmap bitmap = UZUtility.getLocalImage(realPath) ;
            if(bitmap != null){
                thumb.setMyBackgroundImage(bitmap);
            }
        }
        if(avatarHolder.startsWith("widget")){
            String realPath = mContext.makeRealPath(avatarHolder) ;
            Bitmap bitmap = UZUtility.getLocalImage(realPath) ;
            if(bitmap != null){
                avatar.setImageBitmap(bitmap);
            }
        }


        // The listener is replaced before the style loop. Closures created in the update methods
        // read this field when they are clicked, so they always use the listener from the latest
        // bind.
        this.listener = listener ;

        // Each style entry is sent to its handler by its "type" string. Entries with an empty type
        // are skipped, and unknown types only cause the userInfo refresh. Because the refresh runs
        // after every accepted entry, a control becomes filled with data as soon as its own entry
        // has made it visible.
        JSONArray styles = videoBean.getmStyles() ;
        if(styles != null && styles.length() > 0){
            for(int i=0;i<styles.length();i++){
                // getJSONObject throws JSONException when an element is not an object. That
                // exception leaves this method, and later entries are not applied.
                JSONObject style = styles.getJSONObject(i) ;
                String type = style.optString("type","") ;
                if(type.length() > 0){
                    if(type.equals("music")){
                        updateMusic(style,mContext);
                    }else if(type.equals("avatar")){
                        updateAvatar(style,mContext);
                    }else if(type.equals("share")){
                        updateShare(style,mContext);
                    }else if(type.equals("comment")){
                        updateComment(style,mContext);
                    }else if(type.equals("like")){
                        updateLike(style,mContext);
                    }else if(type.equals("title")){
                        updateTitle(style);
                    }else if(type.equals("userName")){
                        updateUserName(style);
                    }else if(type.equals("musicName")){
                        updateMusicName(style);
                    }else if(type.equals("focus")){
                        updateFocus(style,mContext);
                    }else if(type.equals("component")){
                        addComponent(style,mContext);
                    }
                    updateUserInfo(mContext);
                }
            }
        }
    }

    // 更新关注
    public void updateFocus(JSONObject style,UZModuleContext mContext){
        // Like most handlers here, "hidden" defaults to true, so a control is only shown when its
        // style explicitly sets hidden to false.
        boolean hidden = style.optBoolean("hidden",true) ;
        if(hidden){
            focus.setVisibility(INVISIBLE);
        }else{
            focus.setVisibility(VISIBLE);

            // Position and size are given in dp and converted to px. x and y become left and top
            // margins in this FrameLayout, so every control is placed absolutely from the top-left
            // corner.
            int x = UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y = UZUtility.dipToPix(style.optInt( "y",0)) ;
            int w = UZUtility.dipToPix(style.optInt( "w",0)) ;
            int h = UZUtility.dipToPix(style.optInt( "h",0)) ;
            String pic = style.optString( "pic","") ;
            if(pic.startsWith("widget")){
                String realPath = mContext.makeRealPath(pic) ;
                Bitmap bitmap = UZUtility.getLocalImage(realPath) ;
                if(bitmap != null){
                    focus.setIcon(bitmap);
                }
            }else if(pic.startsWith("http")){
                focus.setIconUrl(pic);
            }

            // The style's code becomes both the view's tag and the code in this control's click
            // payloads. Several controls can share the same code if the styles give them the same
            // one.
            final int code = style.optInt("code",0) ;
            LayoutParams layoutParams = new LayoutParams(w,h) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            focus.setLayoutParams(layoutParams);
            focus.setTag(code);

            // liked and unLiked send the same code with opposite isFocus values. The listener can
            // tell a follow from an unfollow only by that flag.
            focus.setOnLikeListener(new FocusButton.OnLikeListener() {
                @Override
                public void liked() {
                   if(listener != null){
                       try {
                           JSONObject ret = new JSONObject();
                           ret.put("code",code);
                           ret.put("text","关注按钮点击事件");
                           ret.put("vid",bean.getVid());
                           ret.put("userInfo", bean.getUserInfo());
                           ret.put("isFocus", true);
                           listener.onClick(ret);
                       } catch (JSONException e) {}
                   }
                }

                @Override
                public void unLiked() {
                    if(listener != null){
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code",code);
                            ret.put("text","关注按钮点击事件");
                            ret.put("vid",bean.getVid());
                            ret.put("userInfo", bean.getUserInfo());
                            ret.put("isFocus", false);
                            listener.onClick(ret);
                        } catch (JSONException e) {}
                    }
                }
            });
        }
    }

    // 更新音乐名称
    public void updateMusicName(JSONObject style){
        // Unlike the other handlers, the music name defaults to visible when "hidden" is absent.
        boolean hidden = style.optBoolean("hidden",false) ;
        if(hidden){
            musicName.setVisibility(INVISIBLE);
        }else{
            musicName.setVisibility(VISIBLE);

            int x = UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y = UZUtility.dipToPix(style.optInt( "y",0)) ;
            int w = UZUtility.dipToPix(style.optInt( "w",0)) ;
            int code = style.optInt( "code",0) ;
            int textSize = style.optInt("textSize",12);
            // The fallback color "#01000000" is black with an alpha of 1 out of 255, which is
            // almost fully transparent. Any value not starting with "#" is replaced by it. Only
            // the leading "#" is checked, so the rest of the string still has to parse in
            // Color.parseColor.
            String textColor = style.optString("textColor","#01000000");
            String fontName = style.optString("fontName",null);
            String backgroundColor = style.optString("backgroundColor","#01000000");

            if(!textColor.startsWith("#")){
                textColor = "#01000000" ;
            }

            if(!backgroundColor.startsWith("#")){
                backgroundColor = "#01000000" ;
            }

            // The height is WRAP_CONTENT, so this style only controls the width of the marquee,
            // not its height.
            LayoutParams layoutParams = new LayoutParams(w,ViewGroup.LayoutParams.WRAP_CONTENT) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            musicName.setLayoutParams(layoutParams);
            musicName.setTag(code);
            musicName.setTextSize(textSize);
            musicName.setTextColor(Color.parseColor(textColor));

            musicName.setBackgroundColor(Color.parseColor(backgroundColor));
            musicName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                   if(listener != null){
                       try {
                           JSONObject ret = new JSONObject();
                           ret.put("code",code);
                           ret.put("text","音乐标题点击事件");
                           ret.put("vid",bean.getVid());
                           ret.put("userInfo", bean.getUserInfo());
                           // This payload also carries the item's music data, which the other
                           // click payloads do not.
                           ret.put("music", bean.getMusic());
                           listener.onClick(ret);
                       } catch (JSONException e) {}
                   }
                }
            });

            // fontName only decides whether a typeface is applied. Its value is not used, and the
            // typeface always comes from the shared JsParamsUtil instance.
            if(fontName != null && fontName.length()>0){
                Typeface typeface = mJsParamsUtil.getTypeface();
                if(typeface != null){
                    musicName.setTypeface(typeface);
                }
            }
        }
    }

    // 更新自定义文字
    public void updateTitle(JSONObject style){
        // The title is placed and styled but gets no click listener, so its code is only used as
        // the view's tag.
        final int code = style.optInt( "code",0) ;
        boolean hidden = style.optBoolean("hidden",true) ;
        if(hidden){
            title.setVisibility(INVISIBLE);
        }else{
            title.setVisibility(VISIBLE);

            int x = UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y = UZUtility.dipToPix(style.optInt( "y",0)) ;
            int w = UZUtility.dipToPix(style.optInt( "w",0)) ;
            int h = UZUtility.dipToPix(style.optInt( "h",0)) ;

            int textSize = style.optInt("textSize",12);
            final String fontName = style.optString("fontName",null) ;

            String textColor = style.optString("textColor","#FFFFFF");

            if(!textColor.startsWith("#")){
                textColor = "#01000000" ;
            }
            LayoutParams layoutParams = new LayoutParams(w,h) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            title.setLayoutParams(layoutParams);
            title.setTag(code);
            title.setTextSize(textSize);
            title.setTextColor(Color.parseColor(textColor));
            // The text comes from the bound item, not from the style. A null title keeps whatever
            // text the view already had.
            String des = bean.getTitle();
            if(des != null){
                title.setText(des);
            }

            if(fontName != null && fontName.length()>0){
                Typeface typeface = mJsParamsUtil.getTypeface();
                if(typeface != null){
                    title.setTypeface(typeface);
                }
            }

        }
    }

    // 更新用户名称
    public void updateUserName(JSONObject style){
        boolean hidden = style.optBoolean("hidden",true) ;
        if(hidden){
            userName.setVisibility(INVISIBLE);
        }else{
            userName.setVisibility(VISIBLE);

            int x = UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y = UZUtility.dipToPix(style.optInt( "y",0)) ;
            int w = UZUtility.dipToPix(style.optInt( "w",0)) ;
            int h = UZUtility.dipToPix(style.optInt( "h",0)) ;

            int textSize = style.optInt("textSize",12);
            int textStyle = style.optInt("textStyle",0);
            String fontName = style.optString("fontName",null) ;

            String textColor = style.optString("textColor","#FFFFFF");

            if(!textColor.startsWith("#")){
                textColor = "#01000000" ;
            }
            final int code = style.optInt( "code",0) ;
            LayoutParams layoutParams = new LayoutParams(w,h) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            userName.setLayoutParams(layoutParams);
            userName.setTag(code);
            userName.setTextSize(textSize);
            // textStyle 1 turns on fake bold. Any other value leaves the paint as it was, so bold
            // set during an earlier bind of this view stays on.
            if(textStyle==1){
                userName.getPaint().setFakeBoldText(true);
            }
            userName.setTextColor(Color.parseColor(textColor));
            userName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                   if(listener != null){
                       try {
                           JSONObject ret = new JSONObject();
                           ret.put("code",code);
                           ret.put("text","用户名点击事件");
                           ret.put("vid",bean.getVid());
                           ret.put("userInfo", bean.getUserInfo());
                           listener.onClick(ret);
                       } catch (JSONException e) {}
                   }
                }
            });
            if(fontName != null && fontName.length()>0){
                Typeface typeface = mJsParamsUtil.getTypeface();
                if(typeface != null){
                    userName.setTypeface(typeface);
                }
            }

        }
    }

    // 更新喜欢
    public void updateLike(JSONObject style,UZModuleContext mContext){
        boolean hidden = style.optBoolean("hidden",true) ;
        if(hidden){
            like.setVisibility(INVISIBLE);
        }else{
            like.setVisibility(VISIBLE);


            int x = UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y = UZUtility.dipToPix(style.optInt( "y",0)) ;
            // Unlike the other buttons, the like button has a default size of 40x40 dp.
            int w = UZUtility.dipToPix(style.optInt( "w",40)) ;
            int h = UZUtility.dipToPix(style.optInt( "h",40)) ;

            final int code = style.optInt( "code",0) ;
            String pic = style.optString( "pic","") ;
            String pic1 = style.optString( "pic1","") ;

            // Both images have to be available for either one to be applied: a pair of local
            // bitmaps, or a pair of http URLs. A mixed pair, or a bitmap that fails to decode,
            // keeps the icons the button already had.
            Bitmap likedIcon = null ;
            Bitmap unlikedIcon = null ;
            if(pic.startsWith("widget")){
                //先获取文件
                String realPath = mContext.makeRealPath(pic) ;
                likedIcon = UZUtility.getLocalImage(realPath) ;
            }

            if(pic1.startsWith("widget")){
                String realPath = mContext.makeRealPath(pic1) ;
                unlikedIcon = UZUtility.getLocalImage(realPath) ;
            }
            LayoutParams layoutParams = new LayoutParams(w,h) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            like.setLayoutParams(layoutParams);
            like.setTag(code);

            if(likedIcon!= null && unlikedIcon != null){
                like.setIcon(likedIcon,unlikedIcon);
            }
            if(pic.startsWith("http") && pic1.startsWith("http")){
                like.setIconUrl(pic,pic1);
            }
            // The icon is drawn at 80% of the button's width in px. For example, at a density
            // where 40 dp is 120 px, the icon is 96 px.
            like.setIconSizePx((int)(w*0.8));

            // The optional "num" object lays out the count label separately from the button. The
            // count text itself comes from updateUserInfo, not from this object.
            JSONObject num = style.optJSONObject("num") ;
            if(num != null){
                boolean hidden1 = num.optBoolean("hidden",true) ;
                int x1 = UZUtility.dipToPix(num.optInt( "x",0)) ;
                int y1 = UZUtility.dipToPix(num.optInt( "y",0)) ;
                int w1 = UZUtility.dipToPix(num.optInt( "w",0)) ;
                int h1 = UZUtility.dipToPix(num.optInt( "h",0)) ;
                int textSize1 = num.optInt("textSize",12);
                int textStyle1 = num.optInt("textStyle",0);
                String textColor = num.optString("textColor","#FFFFFF");

                if(!textColor.startsWith("#")){
                    textColor = "#01000000" ;
                }

                if(hidden1){
                    likeNum.setVisibility(INVISIBLE);
                }else{
                    likeNum.setVisibility(VISIBLE);
                    // The count label is tagged code + 1000000. This keeps it apart from the
                    // button's own tag, so a findViewWithTag on the button's code does not hit the
                    // label.
                    likeNum.setTag(1000000+code);
                    LayoutParams layoutParams1 = new LayoutParams(w1,h1) ;
                    layoutParams1.leftMargin = x1 ;
                    layoutParams1.topMargin = y1 ;
                    likeNum.setLayoutParams(layoutParams1);
                    likeNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    likeNum.setTextColor(Color.parseColor(textColor));
                    likeNum.setTextSize(textSize1);
                    if(textStyle1==1){
                        likeNum.getPaint().setFakeBoldText(true);
                    }
                }

            }

            // Code handling is the same as for the focus button: both states share the style's
            // code, and the isLike flag tells them apart.
            like.setOnLikeListener(new LikeButton.OnLikeListener() {
                @Override
                public void liked() {
                    if(listener != null){
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code",code);
                            ret.put("text","爱心点击事件");
                            ret.put("vid",bean.getVid());
                            ret.put("userInfo", bean.getUserInfo());
                            ret.put("isLike", true);
                            listener.onClick(ret);
                        } catch (JSONException e) {}
                    }
                }

                @Override
                public void unLiked() {
                    if(listener != null){
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code",code);
                            ret.put("text","爱心点击事件");
                            ret.put("vid",bean.getVid());
                            ret.put("userInfo", bean.getUserInfo());
                            ret.put("isLike", false);
                            listener.onClick(ret);
                        } catch (JSONException e) {}
                    }
                }
            });
        }
    }

    // 更新评论
    public void updateComment(JSONObject style,UZModuleContext mContext){

        boolean hidden = style.optBoolean("hidden",true) ;
        if(hidden){
            comment.setVisibility(INVISIBLE);
        }else{
            comment.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y = UZUtility.dipToPix(style.optInt( "y",0)) ;
            int w = UZUtility.dipToPix(style.optInt( "w",0)) ;
            int h = UZUtility.dipToPix(style.optInt( "h",0)) ;
            String pic = style.optString( "pic","") ;
            final int code = style.optInt( "code",0) ;
            if(pic.startsWith("widget")){
                //先获取文件
                String realPath = mContext.makeRealPath(pic) ;
                Bitmap bitmap = UZUtility.getLocalImage(realPath) ;
                // Unlike setHolderData, the decoded bitmap is passed on here even when decoding
                // returns null.
                comment.setBackBitmap(bitmap);
            }else if(pic.startsWith("http")){
                comment.setImageUrl(pic);
            }
            LayoutParams layoutParams = new LayoutParams(w,h) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            comment.setLayoutParams(layoutParams);
            comment.setTag(code);

            JSONObject num = style.optJSONObject("num") ;
            if(num != null){
                boolean hidden1 = num.optBoolean("hidden",true) ;
                int x1 = UZUtility.dipToPix(num.optInt( "x",0)) ;
                int y1 = UZUtility.dipToPix(num.optInt( "y",0)) ;
                int w1 = UZUtility.dipToPix(num.optInt( "w",0)) ;
                int h1 = UZUtility.dipToPix(num.optInt( "h",0)) ;
                int textSize1 = num.optInt("textSize",12);
                int textStyle1 = num.optInt("textStyle",0);
                String textColor = num.optString("textColor","#FFFFFF");

                if(!textColor.startsWith("#")){
                    textColor = "#01000000" ;
                }

                if(hidden1){
                    commentNum.setVisibility(INVISIBLE);
                }else{
                    commentNum.setVisibility(VISIBLE);
                    commentNum.setTag(1000000+code);
                    // The count label sends the same payload as the comment button, so a tap on
                    // either one reaches the listener as the same event.
                    commentNum.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           if(listener != null){
                               try {
                                   JSONObject ret = new JSONObject();
                                   ret.put("code",code);
                                   ret.put("text","评论点击事件");
                                   ret.put("vid",bean.getVid());
                                   ret.put("userInfo", bean.getUserInfo());
                                   listener.onClick(ret);
                               } catch (JSONException e) {}
                           }
                        }
                    });


                    LayoutParams layoutParams1 = new LayoutParams(w1,h1) ;
                    layoutParams1.leftMargin = x1 ;
                    layoutParams1.topMargin = y1 ;
                    commentNum.setLayoutParams(layoutParams1);
                    commentNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    commentNum.setTextColor(Color.parseColor(textColor));
                    commentNum.setTextSize(textSize1);
                    if(textStyle1==1){
                        commentNum.getPaint().setFakeBoldText(true);
                    }
                }

            }

            comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code",code);
                            ret.put("text","评论点击事件");
                            ret.put("vid",bean.getVid());
                            ret.put("userInfo", bean.getUserInfo());
                            listener.onClick(ret);
                        } catch (JSONException e) {}
                    }
                }
            });
        }

    }

    // 更新分享
    public void updateShare(JSONObject style,UZModuleContext mContext){

        boolean hidden = style.optBoolean("hidden",true) ;
        if(hidden){
            share.setVisibility(INVISIBLE);
        }else{
            share.setVisibility(VISIBLE);
            int x =  UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y =  UZUtility.dipToPix(style.optInt( "y",0)) ;
            int w =  UZUtility.dipToPix(style.optInt( "w",0)) ;
            int h =  UZUtility.dipToPix(style.optInt( "h",0)) ;

            String pic = style.optString( "pic","") ;
            final int code = style.optInt( "code",0) ;

            if(pic.startsWith("widget")){
                //先获取文件
                String realPath = mContext.makeRealPath(pic) ;
                Bitmap bitmap =  UZUtility.getLocalImage(realPath) ;
                share.setBackBitmap(bitmap);
            }else if(pic.startsWith("http")){
                share.setImageUrl(pic);
            }
            LayoutParams layoutParams = new LayoutParams(w,h) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            share.setLayoutParams(layoutParams);
            share.setTag(code);

            JSONObject num = style.optJSONObject("num") ;
            if(num != null){
                boolean hidden1 = num.optBoolean("hidden",true) ;
                int x1 = UZUtility.dipToPix(num.optInt( "x",0)) ;
                int y1 = UZUtility.dipToPix(num.optInt( "y",0)) ;
                int w1 = UZUtility.dipToPix(num.optInt( "w",0)) ;
                int h1 = UZUtility.dipToPix(num.optInt( "h",0)) ;
                int textSize1 = num.optInt("textSize",12);
                int textStyle1 = num.optInt("textStyle",0);

                String textColor = num.optString("textColor","#FFFFFF");

                if(!textColor.startsWith("#")){
                    textColor = "#01000000" ;
                }

                if(hidden1){
                    shareNum.setVisibility(INVISIBLE);
                }else{
                    shareNum.setVisibility(VISIBLE);
                    shareNum.setTag(1000000+code);

                    // As with comments, the share count label and the share button send the same
                    // code and text.
                    shareNum.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener != null){
                                try {
                                    JSONObject ret = new JSONObject();
                                    ret.put("code",code);
                                    ret.put("text","分享点击事件");
                                    ret.put("vid",bean.getVid());
                                    ret.put("userInfo", bean.getUserInfo());
                                    listener.onClick(ret);
                                } catch (JSONException e) {}
                            }
                        }
                    });
                    LayoutParams layoutParams1 = new LayoutParams(w1,h1) ;
                    layoutParams1.leftMargin = x1 ;
                    layoutParams1.topMargin = y1 ;
                    shareNum.setLayoutParams(layoutParams1);
                    shareNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    shareNum.setTextColor(Color.parseColor(textColor));
                    shareNum.setTextSize(textSize1);
                    if(textStyle1==1){
                        shareNum.getPaint().setFakeBoldText(true);
                    }
                }

            }

            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code",code);
                            ret.put("text","分享点击事件");
                            ret.put("vid",bean.getVid());
                            ret.put("userInfo", bean.getUserInfo());
                            listener.onClick(ret);
                        } catch (JSONException e) {}
                    }
                }
            });
        }

    }

    // 配置头像
    public void updateAvatar(JSONObject style,UZModuleContext mContext){

        boolean hidden = style.optBoolean("hidden",true) ;
        if(hidden){
            avatar.setVisibility(INVISIBLE);
        }else{
            avatar.setVisibility(VISIBLE);
            final int code = style.optInt("code",0) ;
            int x =  UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y =  UZUtility.dipToPix(style.optInt( "y",0)) ;
            int w =  UZUtility.dipToPix(style.optInt("w",0)) ;
            int h = UZUtility.dipToPix( style.optInt("h",0)) ;
            // border is passed on as a raw value without dp conversion, unlike x, y, w and h.
            int border = style.optInt( "border",0) ;
            String borderColor = style.optString( "borderColor","#FFFFFF") ;
            if(!borderColor.startsWith("#")){
                borderColor = "#01000000" ;
            }

            LayoutParams layoutParams = new LayoutParams(w,h) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            avatar.setLayoutParams(layoutParams);
            avatar.setTag(code);
            // This only styles the avatar frame. The avatar image itself is loaded in
            // updateUserInfo from userInfo.avatar.
            avatar.setBorderWidth(border);
            avatar.setBorderColor(Color.parseColor(borderColor));

            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code",code);
                            ret.put("text","头像点击事件");
                            ret.put("vid",bean.getVid());
                            ret.put("userInfo", bean.getUserInfo());
                            listener.onClick(ret);
                        } catch (JSONException e) {}
                    }
                }
            });
        }



    }

    // 配置音乐
    public void updateMusic(JSONObject style,UZModuleContext mContext){
        boolean hidden = style.optBoolean("hidden",true) ;
        if(hidden){
            music.setVisibility(INVISIBLE);
        }else{
            music.setVisibility(VISIBLE);
            int x = UZUtility.dipToPix(style.optInt( "x",0)) ;
            int y = UZUtility.dipToPix(style.optInt( "y",0)) ;
            int w = UZUtility.dipToPix(style.optInt("w",0)) ;
            int h = UZUtility.dipToPix(style.optInt("h",0)) ;
            // code is not declared final but never changes after this line, so the click listener
            // below can still capture it.
            int code = style.optInt( "code",0) ;

            LayoutParams layoutParams = new LayoutParams(w,h) ;
            layoutParams.leftMargin = x ;
            layoutParams.topMargin = y ;
            music.setLayoutParams(layoutParams);
            music.setTag(code);

            music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code",code);
                            ret.put("text","旋转音乐点击事件");
                            ret.put("vid",bean.getVid());
                            ret.put("userInfo", bean.getUserInfo());
                            listener.onClick(ret);
                        } catch (JSONException e) {}
                    }
                }
            });

        }
    }

    // 动态刷新userInfo中的数据
    public void updateUserInfo(UZModuleContext mContext){
        // Every userInfo field is read with optString and a default, so a missing key never
        // throws. Booleans are parsed from text, so only a case-insensitive "true" counts as true.
        // Any exception in this block is swallowed, and the rest of the refresh is skipped.
        JSONObject user = bean.getUserInfo() ;
        try {
            if(user != null){
                String musicIcon = user.optString("musicIcon","");
                String userN = user.optString("userName","") ;
                String isLike = user.optString("isLike","false") ;
                // isFocus defaults to "true", so an item without this field is treated as already
                // followed, and its follow button gets hidden.
                String isFocuss = user.optString("isFocus","true") ;
                String commentNum1 = user.optString("commentNum","0") ;
                String likeNum1 = user.optString("likeNum","0");
                String shareNum1 = user.optString("shareNum","0") ;
                String isLives = user.optString("isLive","false") ;

                boolean isSelected = Boolean.parseBoolean(isLike) ;
                boolean isFocus = Boolean.parseBoolean(isFocuss) ;
                String avatarUrl = user.optString("avatar","");
                String musicN = user.optString("musicName","") ;
                boolean isLive = Boolean.parseBoolean(isLives);
                // Each block checks the control's current visibility, so only controls that a
                // style has already made visible get data. The exception is the follow button
                // below.
                if(musicName.getVisibility() == VISIBLE){
                    musicName.setText(musicN);
                    musicName.startScroll();
                }

                // A visible follow button is hidden once the user is followed. An invisible one is
                // shown whenever the user is not followed, even if its own style entry has not
                // been applied yet or set it hidden.
                if(focus.getVisibility() == VISIBLE){
                    focus.setLiked(isFocus);
                    if(isFocus){
                        focus.setVisibility(INVISIBLE);
                    }else{
                        focus.setVisibility(VISIBLE);
                    }
                }else{
                    if(!isFocus){
                        focus.setLiked(false);
                        focus.setVisibility(VISIBLE);
                    }
                }
                if(userName.getVisibility() == VISIBLE){
                    if(userN.length()>0){
                        userName.setText(userN);
                    }
                }
                if(like.getVisibility() == VISIBLE){
                    like.setLiked(isSelected);
                    // Counts are shown as the raw strings from userInfo, with "0" as the default.
                    // No number formatting is done.
                    likeNum.setText(likeNum1);
                }
                if(comment.getVisibility() == VISIBLE){
                    commentNum.setText(commentNum1);
                }
                if(share.getVisibility() == VISIBLE){
                    shareNum.setText(shareNum1);
                }

                if(avatar.getVisibility() == VISIBLE){
                    // The image is only reloaded when the avatar's current URL differs from the
                    // one in userInfo. Because of this, the refresh that runs after each style
                    // entry does not reload an unchanged image.
                    String imageUrl = avatar.getImageUrl() ;
                    if(!imageUrl.equals(avatarUrl)){
                        if(avatarUrl.startsWith("widget")){
                            //先获取文件
                            String realPath = mContext.makeRealPath(avatarUrl) ;
                            Bitmap bitmap = UZUtility.getLocalImage(realPath) ;
                            if(bitmap != null){
                                avatar.setImageBitmap(bitmap);
                            }
                        }else if(avatarUrl.startsWith("http")){
                            avatar.setImageUrl(avatarUrl);
                        }
                    }
                    // The live flag is taken from userInfo here, separately from this view's
                    // isLive field, which hideProgress sets.
                    avatar.setEnablePlay(isLive);
                }

                if(music.getVisibility() == VISIBLE){
                    String musicUrl = music.getImageUrl() ;
                    if(!musicIcon.equals(musicUrl)){

                        if(musicIcon.startsWith("widget")){
                            String realPath = mContext.makeRealPath(musicIcon) ;
                            Bitmap bitmap = UZUtility.getLocalImage(realPath) ;
                            if(bitmap != null){
                                music.setImageBitmap(bitmap);
                            }
                        }else if(musicIcon.startsWith("http")){
                            music.setImageUrl(musicIcon);
                        }

                    }
                }
            }
        }catch (Exception e){

        }

    }

    // 自定义控件组
    public void addComponent(JSONObject component,UZModuleContext mContext) throws JSONException {
        int code = component.optInt("code",0) ;
        boolean hidden = component.optBoolean("hidden",true) ;
        // Before a new button is added, any view in this tree whose tag equals this Integer code
        // is removed. That includes a built-in control that a style has tagged with the same code.
        // Rebinding the same code therefore replaces the custom button instead of adding a second
        // copy.
        View view = findViewWithTag(code) ;
        if(view != null){
            removeView(view);
        }

        // A hidden component only has its old view removed, and nothing new is created.
        if(hidden){
            return ;
        }

        boolean isFront = component.optBoolean("isFront",true) ;
        int x = UZUtility.dipToPix(component.optInt("x",0)) ;
        int y = UZUtility.dipToPix(component.optInt("y",0)) ;
        int w = UZUtility.dipToPix(component.optInt("w",0)) ;
        int h = UZUtility.dipToPix(component.optInt("h",0)) ;

        // alpha is read as a string and parsed with Float.parseFloat further down. A value that is
        // not a number throws NumberFormatException, which propagates out of this method.
        String alpha = component.optString( "alpha","1.0") ; // 透明值
        int alignment = component.optInt( "alignment",0) ;
        int radius = UZUtility.dipToPix(component.optInt( "radius",0)) ;
        int textSize = component.optInt( "textSize",12) ;
        int border = component.optInt( "border",0) ;
        String fontName =component.optString("fontName",null) ;   // 文字字体
        String text = component.optString( "text","") ;
        String borderColor = component.optString( "borderColor","#01000000") ;
        String textColor =  component.optString( "textColor","#01000000") ;
        String backgroundColor =  component.optString( "backgroundColor","#01000000") ;
        String processColor = component.optString( "processColor","#01000000") ;

        if(!borderColor.startsWith("#")){
            borderColor = "#01000000" ;
        }

        if(!textColor.startsWith("#")){
            // For custom buttons, an invalid text color falls back to opaque black, while the
            // other colors fall back to nearly transparent.
            textColor = "#000000" ;
        }

        if(!backgroundColor.startsWith("#")){
            backgroundColor = "#01000000" ;
        }

        if(!processColor.startsWith("#")){
            processColor = "#01000000" ;
        }

        JSONObject rect = component.optJSONObject("rect") ;
        String pic = component.optString("pic","") ;
        //判断组件是否是gif图
        final ImageTextButton itb = new ImageTextButton(getContext()) ;
        // A path ending in "gif" or "GIF" is passed as a string whatever its prefix. Other images
        // are loaded as local bitmaps or URLs.
        if(pic.endsWith("gif") || pic.endsWith("GIF")){
            itb.setBackground(pic);
        }else{
            if(pic.startsWith("widget")){
                Bitmap bitmap = UZUtility.getLocalImage(mContext.makeRealPath(pic)) ;
                itb.setBackgroundImage(bitmap);
            }else if(pic.startsWith("http")){
                itb.setBackground(pic);
            }
        }

        itb.setText(text);
        itb.setTextSize(textSize);
        itb.setTextColor(Color.parseColor(textColor));
        if(fontName != null && fontName.length()>0){
            Typeface typeface = mJsParamsUtil.getTypeface();
            if(typeface != null){
                itb.setTextFont(typeface);
            }
        }


        // The plain View background color is cleared before the widget's own method applies the
        // background, alpha and process colors.
        itb.setBackgroundColor(0);
        itb.setBackgroundColor(backgroundColor,Float.parseFloat(alpha),processColor);

        itb.setImageRect(rect);

        // alignment sets the gravity of the button's label through the 0..9 table in
        // setLabelTextPosition.
        setLabelTextPosition(itb.getTextView(),alignment) ;
        itb.setRadius(radius);
        itb.setStrokeWidth(border);
        itb.setStrokeColor(Color.parseColor(borderColor));


        LayoutParams layoutParams = new LayoutParams(w,h) ;
        layoutParams.leftMargin = x ;
        layoutParams.topMargin = y ;
        itb.setTag(code);
        if(hidden){
            itb.setVisibility(INVISIBLE);
        }else{
            itb.setVisibility(VISIBLE);
        }
        // isFront true appends the button, so it is drawn above earlier children. false inserts it
        // at index 0, behind the thumbnail and all the built-in controls.
        if(isFront){
            addView(itb,layoutParams);
        }else{
            addView(itb,0,layoutParams);
        }

        // Buttons are tracked so that hideAllControls can remove them when the view is bound to
        // the next item.
        components.add(itb) ;

        itb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code",code);
                        ret.put("text","自定义控件点击事件");
                        ret.put("vid",bean.getVid());
                        ret.put("userInfo", bean.getUserInfo());
                        listener.onClick(ret);
                    } catch (JSONException e) {}
                }
            }
        });


    }

    public VideoInfoModel getBean() {
        return bean;
    }

    /**
     * Replaces the item that the gestures and click payloads report, without changing any layout
     * or text. Visible controls keep showing the previous item's data until setHolderData runs
     * again.
     */
    public void setBean(VideoInfoModel bean) {
        this.bean = bean;
    }

    /**
     * Maps alignment codes 0 through 9 to gravities. Any other value leaves the label's current
     * gravity as it is.
     */
    private void setLabelTextPosition(TextView label,int position) {
        if(position == 0){
            label.setGravity(Gravity.CENTER);
        }else if(position == 1){
            label.setGravity(Gravity.TOP);
        }else if(position == 2){
            label.setGravity(Gravity.CENTER_HORIZONTAL);
        }else if(position == 3){
            label.setGravity(Gravity.RIGHT);
        }else if(position == 4){
            label.setGravity(Gravity.TOP | Gravity.CLIP_HORIZONTAL);
        }else if(position == 5){
            label.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }else if(position == 6){
            label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }else if(position == 7){
            label.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }else if(position == 8){
            label.setGravity(Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL);
        }else if(position == 9){
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);
        }
    }
}
