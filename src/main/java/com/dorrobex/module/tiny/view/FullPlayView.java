/*
 * Shows a full-screen, swipe-paged list of videos that all share one IjkVideoView. The
 * constructors inflate the layout and look up its views. setData reads options from the module
 * context, loads the video list and flags after 500 ms, then signals mHandler to run after another
 * 500 ms. The handler adds components, builds the adapter and the vertical or horizontal pager,
 * and sets up refresh and side-slide gestures. startPlay moves the single player into the page
 * whose holder position matches, and preloads the next cover and, when caching is on, the next
 * URL. User actions reach the listener as JSON objects with a numeric "code"; mCurPos tracks the
 * playing index throughout.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorrobex.module.support.fresh.adapter.SlideFullAdapter;
import com.dorrobex.module.support.fresh.widget.BothSwipeRefresh;
import com.dorrobex.module.support.fresh.widget.SwipyRefreshLayout;
import com.dorrobex.module.support.fresh.widget.SwipyRefreshLayoutDirection;
import android.support.v7.widget.RecyclerView;
import com.dorrobex.module.support.widget.ViewPagerLayoutManager;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.PreloadManager;
import com.dorrobex.module.tiny.controller.SlideFullController;
import com.dorrobex.module.tiny.listener.OnViewPagerListener;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.util.Utils;
import com.dorrobex.module.tiny.widget.CoverImageView;
import com.dorrobex.module.tiny.widget.OXViewSlider;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.ijk.IjkVideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullPlayView extends FullBaseView<IjkVideoView> implements SwipyRefreshLayout.OnRefreshListener {

    public FullPlayView(@NonNull Context context) {
        super(context);
        // Inflation must come first: initViewPager and the lookups below find views inside the
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        bottom = findViewById(R.id.bottom_container);
        background = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    public FullPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        bottom = findViewById(R.id.bottom_container);
        background = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    public FullPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        top = findViewById(R.id.top_container);
        bottom = findViewById(R.id.bottom_container);
        background = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
        loadingGifView = findViewById(R.id.load_gif);
    }

    /**
     * slider exists only after the handler has run with rightSlide or leftSlide set; when it
     * consumes an event, the pager and refresh layout never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slider != null && slider.onTouch(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * The RecyclerView acting as the pager. layoutManager stays null until the handler builds it.
     */
    private RecyclerView mViewPager;
    private ViewPagerLayoutManager layoutManager;
    private SlideFullController mController;
    private LinearLayout top, bottom;
    private CoverImageView background;
    private BothSwipeRefresh mRefreshLayout;
    private ProgressBar loadingView;
    private SmartImageView loadingGifView;

    private void initVideoView() {
        // One player instance serves every page; startPlay detaches it from the old page and
        // re-parents it into the selected page. Looping replays the current video until the page
        // changes.
        mVideoView = new IjkVideoView(getContext());
        mVideoView.setLooping(true);
        mVideoView.setEnableAccurateSeek(true);
        mVideoView.setScreenScaleType(IjkVideoView.SCREEN_SCALE_DEFAULT);
        mController = new SlideFullController(getContext());
        mVideoView.setVideoController(mController);
    }

    @Override
    public void setLoadGif(String loadGif) {
        super.setLoadGif(loadGif);
        // A non-empty URL shows the GIF loader, otherwise the plain progress bar; the handler
        // hides both once the pager is ready.
        if (loadGif != null && loadGif.length() > 0) {
            loadingGifView.setImageUrl(loadGif);
            loadingGifView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setData(final UZModuleContext uzContext, final boolean isLive) {
        super.setData(uzContext, isLive);
        String loadGif = uzContext.optString("loadGif", "");
        boolean showShade = mContext.optBoolean("showShade", true);
        setLoadGif(loadGif);
        // Colour defaults to black when the key is absent.
        backgroundColor = uzContext.optString("backgroundColor", "#000000");
        // Any value other than "#RRGGBB" or "#AARRGGBB" falls back to black before it is passed
        // to Color.parseColor.
        if (!backgroundColor.matches(Utils.COLOR)) {
            backgroundColor = "#000000";
        }
        backgroundHolder = uzContext.optString("backgroundHolder", "");
        setBackgroundColor(Color.parseColor(backgroundColor));
        // Only "widget"-prefixed paths are resolved through the module context; if the image fails
        // to load, the background colour alone remains.
        if (backgroundHolder.startsWith("widget")) {
            String realPath = uzContext.makeRealPath(backgroundHolder);
            Bitmap bitmap = UZUtility.getLocalImage(realPath);
            if (bitmap != null) {
                background.setMyBackgroundImage(bitmap);
            }
        }
        // showShade defaults to true, so the top and bottom containers are hidden only on an
        // explicit false.
        if (!showShade) {
            top.setVisibility(INVISIBLE);
            bottom.setVisibility(INVISIBLE);
        }
        // Two chained 500 ms delays: the list and flags are read at about 500 ms, and the pager is
        // built at about 1000 ms. Until then mBeans and layoutManager are not set by this code.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLive) {
                    mBeans = ModuleUtil.getzbList(uzContext);
                } else {
                    mBeans = ModuleUtil.getdbList(uzContext);
                }
                // Starting index defaults to 0; the handler scrolls to it only when it is above 0.
                mCurPos = uzContext.optInt("index", 0);
                mShowBack = uzContext.optBoolean("showBack", true);
                openCache = uzContext.optBoolean("openCache", false);
                rightSlide = uzContext.optBoolean("rightSlide", false);
                leftSlide = uzContext.optBoolean("leftSlide", false);
                freshUp = uzContext.optBoolean("freshUp", false);
                freshDown = uzContext.optBoolean("freshDown", false);
                // openCache() runs before the handler creates the adapter, which receives the same
                // openCache flag.
                if (openCache)
                    openCache();
                // Message 0 is the only case handleMessage acts on.
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        }, 500);
    }


    /**
     * Creates the adapter, layout manager, pager listener, refresh direction and slider from the
     * flags read in setData. It runs once per setData call, through message 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONArray components = mContext.optJSONArray("components");
                    if (components != null && components.length() > 0) {
                        for (int i = 0; i < components.length(); i++) {
                            try {
                                JSONObject component = components.getJSONObject(i);
                                // A component that is not a JSON object, or has a malformed
                                // colour, is skipped, and the remaining components are still
                                // added.
                                addComponent(component, mContext);
                            } catch (JSONException | IllegalArgumentException e) {
                            }
                        }
                    }
                    // The adapter is created fresh on each message 0, holding mBeans and the cache
                    // flag.
                    mTiktok2Adapter = new SlideFullAdapter(mBeans, openCache);
                    // slideType 0 pages vertically, anything else horizontally
                    if (slideType == 0) {
                        layoutManager = new ViewPagerLayoutManager(getContext(), RecyclerView.VERTICAL);
                    } else {
                        layoutManager = new ViewPagerLayoutManager(getContext(), RecyclerView.HORIZONTAL);
                    }
                    mViewPager.setLayoutManager(layoutManager);
                    mViewPager.setAdapter(mTiktok2Adapter);
                    mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
                        @Override
                        public void onInitComplete() {
                            startPlay(mCurPos);
                        }

                        @Override
                        public void onPageRelease(boolean isNext, int position) {
                            // Releases the player only when the page leaving the screen is the one
                            // currently playing.
                            if (mCurPos == position)
                                mVideoView.release();
                        }

                        @Override
                        public void onPageSelected(int position, boolean isBottom) {
                            // Re-selecting the current page, or a position past the last bean,
                            // does nothing. With 5 beans, position 4 plays and then sends code 4;
                            // position 5 is ignored.
                            if (mCurPos == position || position > mBeans.size() - 1) return;
                            startPlay(position);
                            if (position == mBeans.size() - 1 && listener != null) {
                                try {
                                    JSONObject ret = new JSONObject();
                                    ret.put("code", 4);
                                    ret.put("text", "滑动到最后一个视频");
                                    listener.onClick(ret);
                                } catch (JSONException e) {
                                }
                            }
                        }

                    });
                    if (mShowBack) {
                        back.setVisibility(VISIBLE);
                    }
                    // freshDown maps to TOP (pull down) and freshUp to BOTTOM (pull up). With
                    // neither set, the refresh layout is disabled, so onRefresh cannot fire.
                    if (freshDown && freshUp) {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    } else if (freshDown && !freshUp) {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else if (!freshDown && freshUp) {
                        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
                    } else {
                        mRefreshLayout.setEnabled(false);
                    }
                    if (rightSlide || leftSlide) {
                        slider = new OXViewSlider(FullPlayView.this, rightSlide, leftSlide);
                        slider.setOnSliderListener(new OXViewSlider.OnSliderListener() {
                            @Override
                            public void onComplete() {
                                if (listener != null) {
                                    try {
                                        // The player is released only when a listener is present,
                                        // because the release sits inside the listener check.
                                        mVideoView.release();
                                        JSONObject ret = new JSONObject();
                                        ret.put("code", 1);
                                        ret.put("text", "滑动事件");
                                        listener.onClick(ret);
                                    } catch (JSONException e) {
                                    }
                                }
                            }

                            @Override
                            public void onSliding(float x, int state, int code) {
                                // Forwards the slider's own code, state and x offset unchanged.
                                if (listener != null) {
                                    try {
                                        JSONObject ret = new JSONObject();
                                        ret.put("code", code);
                                        ret.put("state", state);
                                        ret.put("x", x);
                                        listener.onClick(ret);
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        });
                    }
                    // The style listener is set before notifyDataSetChanged, so the rebound
                    // holders can use it.
                    mTiktok2Adapter.setStyleListener(listener, mContext);
                    mTiktok2Adapter.notifyDataSetChanged();
                    if (mCurPos > 0) {
                        mViewPager.scrollToPosition(mCurPos);
                    }
                    // Both loading indicators are hidden here, whichever one setLoadGif showed.
                    loadingView.setVisibility(View.INVISIBLE);
                    loadingGifView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    private OXViewSlider slider;

    private ImageView back;

    private SmartImageView nextCover;

    /**
     * Wires the back icon and the refresh layout and finds the pager. It runs from each
     * constructor after inflation.
     */
    private void initViewPager() {
        back = findViewById(R.id.vv_back_icon);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        // Code 0 means back was pressed.
                        ret.put("code", 0);
                        ret.put("text", "返回事件");
                        listener.onClick(ret);
                    } catch (JSONException e) {
                    }
                }
            }
        });
        nextCover = findViewById(R.id.next_image);
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        // This class is the refresh listener; onRefresh turns the direction into code 14 or 15.
        mRefreshLayout.setProgressViewOffset(true);
        mRefreshLayout.setOnRefreshListener(this);
        mViewPager = findViewById(R.id.vvp);
    }

    /**
     * Reports code 5, then searches only the currently attached pager children for the holder
     * whose mPosition equals position. If none matches, the player stays where it is and mCurPos
     * is unchanged, yet the next-item preload below still runs.
     */
    private void startPlay(int position) {
        if (listener != null) {
            try {
                VideoInfoModel video = mBeans.get(position);
                JSONObject ret = new JSONObject();
                ret.put("code", 5);
                ret.put("index", position);
                ret.put("vid", video.getVid());
                ret.put("userInfo", video.getUserInfo());
                listener.onClick(ret);
            } catch (JSONException e) {
            }
        }
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            // The cast depends on the adapter storing its ViewHolder as each item view's tag.
            SlideFullAdapter.ViewHolder viewHolder = (SlideFullAdapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition != position) continue;
            // The previous stream is released and the view detached, because a view can have only
            // one parent.
            mVideoView.release();
            Utils.removeViewFromParent(mVideoView);
            VideoInfoModel videoBean = mBeans.get(position);
            String playUrl = videoBean.getUrl();
            // With caching on, the URL is replaced by the one PreloadManager returns for it.
            if (openCache)
                playUrl = mPreloadManager.getPlayUrl(playUrl);
            mVideoView.setUrl(playUrl);
            currentSlideFullView = viewHolder.mTikTokView;
            viewHolder.mTikTokView.hideProgress(videoBean.isLive());
            // The page's own view becomes the controller's control component, so overlays act on
            // the player in this page.
            mController.addControlComponent(viewHolder.mTikTokView, true);
            // Index 0 puts the video beneath the page's other children in the container.
            viewHolder.mPlayerContainer.addView(mVideoView, 0);
            mVideoView.start();
            // mCurPos is updated only after a matching page is found and playback starts.
            mCurPos = position;
            break;
        }
        // Prepares position + 1 when it exists: for position 2 of 5 beans, index 3's cover and URL
        // are used; for position 4, nothing is prepared.
        int nextPos = position + 1;
        if (nextPos < mBeans.size()) {
            VideoInfoModel videoBean = mBeans.get(nextPos);
            String cover = videoBean.getThumb();
            // Only covers whose string starts with "http" are loaded into nextCover.
            if (cover.startsWith("http")) {
                nextCover.setImageUrl(cover);
            }
            if (openCache)
                PreloadManager.getInstance(getContext()).addPreloadTask(videoBean.getUrl(), nextPos);
        }
    }

    /**
     * start, pause, replay and stop defer entirely to the base class.
     */
    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void replay() {
        super.replay();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void next() {
        super.next();
        // At the last index the call does nothing further. Otherwise mCurPos is advanced before
        // the pager is scrolled.
        if (mCurPos >= mBeans.size() - 1) return;
        mCurPos++;
        mViewPager.scrollToPosition(mCurPos);
    }

    @Override
    public void prev() {
        super.prev();
        // At index 0 the call does nothing further. Otherwise mCurPos is moved back before
        // scrolling.
        if (mCurPos <= 0) return;
        mCurPos--;
        mViewPager.scrollToPosition(mCurPos);
    }

    @Override
    public void playIndex(int index) {
        super.prev();
        // Indices past the last bean are ignored; otherwise mCurPos is set and the pager scrolls
        // to it.
        if (index > mBeans.size() - 1) return;
        mCurPos = index;
        mViewPager.scrollToPosition(mCurPos);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP (pull down) reports code 14; any other direction reports code 15 (pull up).
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            if (listener != null) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("code", 14);
                    ret.put("text", "下拉");
                    listener.onClick(ret);
                } catch (JSONException e) {
                }
            }
        } else {
            if (listener != null) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("code", 15);
                    ret.put("text", "上拉");
                    listener.onClick(ret);
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void stopFresh() {
        // Ends the refresh indicator that a pull started. The refresh layout does not end it by
        // itself.
        mRefreshLayout.setRefreshing(false);
    }

}
