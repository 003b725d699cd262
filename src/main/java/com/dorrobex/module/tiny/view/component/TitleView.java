/*
 * Builds the player's top bar: a title, a back button, and buttons for casting, danmaku and a
 * "more" menu. It reacts to the controller's visibility, lock and full-screen changes. The bar is
 * added to the controller as a component, and attach supplies the ControlWrapper that the click
 * handlers and setIsSH later use. Tapping the cast button registers for device-change broadcasts,
 * starts a search through the shared AllShareProxy and opens a popup grid of found renderers.
 * mMultiData is filled by showDlnaMenu and onDMRDeviceChange and read by GridViewAdapter, and
 * closing the popup undoes the registration and stops the engine. The more popup holds the scale
 * and loop toggles, and JSON options from setShowOptions decide, for full and small screen
 * separately, which buttons setIsSH shows.
 */
package com.dorrobex.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrobex.module.dlna.control.AllShareProxy;
import com.dorrobex.module.dlna.control.base.IDMRDeviceChangeListener;
import com.dorrobex.module.dlna.control.model.DMRDeviceBrocastFactory;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.widget.MarqueeTextView;
import com.dorrobex.module.upnp.upnp.Device;
import com.dorrobex.sdk.tinyplayer.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放器标题栏
 */

public class TitleView extends FrameLayout implements IControlComponent,IDMRDeviceChangeListener {
    /**
     * Root of the cast popup's content; it is not attached to this view, so its children are found
     * through it rather than through this view's findViewById.
     */
    private LinearLayout mPopLayout;
    /**
     * Cast popup; its dismiss listener is hideOnDismiss, so a close by an outside tap also ends
     * the search.
     */
    private PopupWindow mPopupWindow;

    /**
     * Root of the more popup's content, holding the scale and loop buttons; found through it for
     * the same reason as the cast popup.
     */
    private LinearLayout mMoreLayout;
    /**
     * More popup; it has no dismiss listener, so closing it only hides it.
     */
    private PopupWindow mMoreWindow;

    /**
     * Set by attach and null until then; the click handlers and setIsSH dereference it, so attach
     * must run before the bar is shown or tapped.
     */
    private ControlWrapper mControlWrapper;
    private ImageView back;
    private MarqueeTextView mTitle;
    private LinearLayout mTitleContainer;
    /**
     * screen and loop sit in the more popup; their selected state is what the next tap inverts and
     * reports.
     */
    private ImageView more,screen,loop;
    private ImageView dlna,danmaku;
    /**
     * Renderer list shared by showDlnaMenu, onDMRDeviceChange and GridViewAdapter; assigning a new
     * list here is enough for the adapter to read it on its next pass.
     */
    private List<Device> mMultiData;
    private AllShareProxy mAllShareProxy;
    private DlnaListener mListener;
    private DanmakuListener danmakuListener;
    private LoopListener loopListener;
    private GridView mGridView;
    private Button dlnaNot;
    private GridViewAdapter mGridAdapter;
    /**
     * Each option object holds the boolean keys full and small; while one is null or empty,
     * setIsSH leaves the matching button's visibility unchanged.
     */
    private JSONObject showDlna,showMore,showDanmaku;
    /**
     * Created in each constructor from the application context, registered in showDlnaMenu and
     * unregistered in hideDlnaMenu.
     */
    private DMRDeviceBrocastFactory rBrocastFactory;
    @Override
    public void onDMRDeviceChange(boolean isSelDeviceChange) {
        mMultiData=mAllShareProxy.getmDeviceOperator().getDMRDeviceList();

        if(mMultiData!=null&&mMultiData.size()>0){
            mGridView.setVisibility(VISIBLE);
            dlnaNot.setVisibility(INVISIBLE);
            // The adapter is only created in showDlnaMenu, after registration, so a callback can
            // arrive while it is still null.
            if(mGridAdapter!=null){
                mGridAdapter.notifyDataSetChanged();
            }
        }else{
            mGridView.setVisibility(INVISIBLE);
            dlnaNot.setVisibility(VISIBLE);
        }
    }

    /**
     * Feeds mMultiData into the cast grid, one row per renderer showing its friendly name.
     */
    public class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid draws no rows.
            return mMultiData == null ? 0 : mMultiData.size();
        }

        @Override
        public Object getItem(int position) {
            return mMultiData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is kept in the row's tag, so a recycled row reuses its looked-up TextView
            // instead of searching the layout again.
            GridViewAdapter.Holder holder = new GridViewAdapter.Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_item, null);
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (GridViewAdapter.Holder) convertView.getTag();
            }
              final Device device=mMultiData.get(position);
            holder.textView.setText(device.getFriendlyName());
            holder.textView.setTag(position);
            // The listener is set again on each bind, so a recycled row acts on the device now at
            // its position. Pausing, hiding the controller and closing the popup all happen before
            // DlnaListener receives the device.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControlWrapper.pause();
                    mControlWrapper.hide();
                    hideDlnaMenu();
                    if (mListener != null) {
                        mListener.onClick(device);
                    }
                }
            });
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dkplayer_translucent_color));
            return convertView;
        }

        class Holder {
            private TextView textView;
        }
    }
    /**
     * Stores the options that setIsSH reads; they take effect the next time the bar is shown or
     * enters full screen.
     */
    public void setShowOptions(JSONObject showDlna,JSONObject showMore,JSONObject showDanmaku){
        this.showDlna=showDlna;
        this.showMore=showMore;
        this.showDanmaku=showDanmaku;
    }
    /**
     * The name only gates the change: any non-empty name applies the typeface held by
     * JsParamsUtil, and a null typeface leaves the current font.
     */
    public void setFontName(String fontName){
        if(fontName!=null&&fontName.length()>0){
            Typeface typeface= JsParamsUtil.getInstance().getTypeface();
            if(typeface!=null){
                mTitle.setTypeface(typeface);
            }
        }
    }
    /**
     * Reverses showDlnaMenu: stops device-change callbacks, stops the search engine, then closes
     * the popup.
     */
    private void  hideDlnaMenu(){
        rBrocastFactory.unRegisterListener();
        mAllShareProxy.stopEngine();
        mPopupWindow.dismiss();
    }
    /**
     * Syncs the loop button with the player; the loop click handler inverts this selected state to
     * get the value it reports.
     */
    public void setLoopState(boolean isLoop) {
        if (isLoop) {
            loop.setSelected(true);
        } else {
            loop.setSelected(false);
        }
    }
    /**
     * Selected means any scale other than center crop, matching the screen click handler, where a
     * tap while selected switches to center crop and clears the selection.
     */
    public void setScreenType(int screenType) {
        if (screenType == VideoView.SCREEN_SCALE_CENTER_CROP) {
            screen.setSelected(false);
        } else {
            screen.setSelected(true);
        }
    }
    /**
     * Closes the more popup; unlike the cast popup there is no search to stop.
     */
    private void hideMoreMenu() {
        mMoreWindow.dismiss();
    }
    /**
     * Receives the renderer tapped in the cast grid.
     */
    public void setListener(DlnaListener listener) {
        mListener = listener;
       
    }
    /**
     * Receives the danmaku state the tap switches to: true when the button was unselected before
     * the tap.
     */
    public void setDanmakuListener(DanmakuListener danmakulistener) {
        danmakuListener = danmakulistener;
       
    }
    /**
     * Receives the loop state the tap switches to, computed the same way as for danmaku.
     */
    public void setLoopListener(LoopListener looplistener) {
        loopListener = looplistener;
       
    }

    /** A tap outside closes the device list as well, and then discovery stops as it does on a tap in it. */
    private final PopupWindow.OnDismissListener hideOnDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            hideDlnaMenu();
        }
    };

    /**
     * Builds both popups from their layouts, inflates the title bar into this view and wires every
     * click handler; the view starts GONE, so the first onVisibilityChanged(true) shows it.
     */
    public TitleView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        // Outside-touchable popups close on taps outside them; with clipping off the window may
        // extend past the screen edges.
        mPopupWindow=new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with this view as parent only to build layout params; the popup window, not
        // this view, holds it.
        mPopLayout=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_dlna_pop,this,false);;
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(hideOnDismiss);
        mPopupWindow.setClippingEnabled(false);

        mGridView=mPopLayout.findViewById(R.id.dlna_gridView);
        dlnaNot=mPopLayout.findViewById(R.id.dnla_not_find);

        mMoreWindow=new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mMoreLayout=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_more_pop,this,false);;
        mMoreWindow.setContentView(mMoreLayout);
        mMoreWindow.setOutsideTouchable(true);
        mMoreWindow.setClippingEnabled(false);

        screen=mMoreLayout.findViewById(R.id.iv_screen);
        // Worked case: the button is selected (default scale); a tap sets center crop and then
        // clears the selection, so the next tap returns to the default scale.
        screen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screen.isSelected()) {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                } else {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                }
                screen.setSelected(!screen.isSelected());
            }
        });
        loop=mMoreLayout.findViewById(R.id.iv_loop);
        // Reports the inverted selected state, that is the state after the tap, and only then
        // flips the button, so the listener sees the new value before the icon changes.
        loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loopListener!=null){
                    loopListener.onClick(!loop.isSelected());
                }
                loop.setSelected(!loop.isSelected());
            }
        });




        // Attached to this view, so the findViewById calls below search the title layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this, true);
        mTitleContainer = findViewById(R.id.title_container);
        back=findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only in full screen, forcing portrait before leaving full screen; a tap in
                // the small player does nothing.
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                }
            }
        });
        mTitle=findViewById(R.id.title);
        more=findViewById(R.id.iv_more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        danmaku=findViewById(R.id.iv_dunmaku);
        // Same report-then-flip order as the loop button.
        danmaku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(danmakuListener!=null){
                    danmakuListener.onClick(!danmaku.isSelected());
                }
                danmaku.setSelected(!danmaku.isSelected());
            }
        });

        // Both get the application context rather than the view's context, so they do not hold the
        // activity that hosts this view.
        mAllShareProxy = AllShareProxy.getInstance(getContext().getApplicationContext());
       
        rBrocastFactory=new DMRDeviceBrocastFactory(getContext().getApplicationContext());
       
        // Tapping the popup's backdrop closes it and stops the search, just as picking a device
        // does.
        mPopLayout. setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDlnaMenu();
            }
        });
        // Tapping the more popup's backdrop closes it.
        mMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreMenu();
            }
        });

        dlna=findViewById(R.id.iv_dlna);
        // Opens the cast popup and starts a renderer search on every tap.
        dlna.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlnaMenu();
            }
        });
    }
    /**
     * Registers for device broadcasts before starting the search, so renderers found from then on
     * reach onDMRDeviceChange. The list read right after may still be empty or may already hold
     * devices from an earlier search.
     */
    private void showDlnaMenu() {
        rBrocastFactory.registerListener(this);
        
        mAllShareProxy.startSearch();
       
        mMultiData=mAllShareProxy.getmDeviceOperator().getDMRDeviceList();

        // A new adapter on each opening binds the grid to the list in the field at that moment.
        mGridAdapter=new GridViewAdapter();
        mGridView. setAdapter(mGridAdapter);

        if(mMultiData!=null&&mMultiData.size()>0){
            mGridView.setVisibility(VISIBLE);
            dlnaNot.setVisibility(INVISIBLE);
        }else{
            mGridView.setVisibility(INVISIBLE);
            dlnaNot.setVisibility(VISIBLE);
        }
        // Up to API 22 the popup is centred on the screen. Later it is sized to this bar and
        // dropped from the cast icon with a y offset of minus the icon height minus 50, so its top
        // sits 50 px above the icon's top; a 40 px icon gives an offset of -90.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
            mPopupWindow.showAtLocation(mPopLayout,Gravity.CENTER,0,0);
        }else {
            mPopupWindow.setHeight(getHeight());
            mPopupWindow.setWidth(getWidth());
            mPopupWindow.showAsDropDown(dlna, 0, -dlna.getHeight() - 50);
        }
    }

    /**
     * Places the more popup the same way showDlnaMenu places the cast popup, anchored to the more
     * icon instead.
     */
    private void showMoreMenu() {
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
            mMoreWindow.showAtLocation(mMoreLayout,Gravity.CENTER,0,0);
        }else {
            mMoreWindow.setHeight(getHeight());
            mMoreWindow.setWidth(getWidth());
            mMoreWindow.showAsDropDown(more, 0, -more.getHeight() - 50);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Same setup as the one-argument constructor, with the XML attributes passed to FrameLayout.
     */
    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        mPopupWindow=new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mPopLayout=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_dlna_pop,this,false);;
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(hideOnDismiss);
        mPopupWindow.setClippingEnabled(false);

        mGridView=mPopLayout.findViewById(R.id.dlna_gridView);
        dlnaNot=mPopLayout.findViewById(R.id.dnla_not_find);

        mMoreWindow=new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mMoreLayout=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_more_pop,this,false);;
        mMoreWindow.setContentView(mMoreLayout);
        mMoreWindow.setOutsideTouchable(true);
        mMoreWindow.setClippingEnabled(false);

        screen=mMoreLayout.findViewById(R.id.iv_screen);
        screen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screen.isSelected()) {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                } else {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                }
                screen.setSelected(!screen.isSelected());
            }
        });
        loop=mMoreLayout.findViewById(R.id.iv_loop);
        loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loopListener!=null){
                    loopListener.onClick(!loop.isSelected());
                }
                loop.setSelected(!loop.isSelected());
            }
        });



        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this, true);
        mTitleContainer = findViewById(R.id.title_container);
        back=findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                }
            }
        });
        mTitle=findViewById(R.id.title);
        more=findViewById(R.id.iv_more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        danmaku=findViewById(R.id.iv_dunmaku);
        danmaku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(danmakuListener!=null){
                    danmakuListener.onClick(!danmaku.isSelected());
                }
                danmaku.setSelected(!danmaku.isSelected());
            }
        });

        mAllShareProxy = AllShareProxy.getInstance(getContext().getApplicationContext());
      
        rBrocastFactory=new DMRDeviceBrocastFactory(getContext().getApplicationContext());
       
        mPopLayout. setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDlnaMenu();
            }
        });
        mMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreMenu();
            }
        });

        dlna=findViewById(R.id.iv_dlna);
        dlna.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlnaMenu();
            }
        });
    }

    /**
     * Same setup again, also passing the default style attribute to FrameLayout.
     */
    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        mPopupWindow=new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mPopLayout=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_dlna_pop,this,false);;
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(hideOnDismiss);
        mPopupWindow.setClippingEnabled(false);

        mGridView=mPopLayout.findViewById(R.id.dlna_gridView);
        dlnaNot=mPopLayout.findViewById(R.id.dnla_not_find);

        mMoreWindow=new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mMoreLayout=(LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_more_pop,this,false);;
        mMoreWindow.setContentView(mMoreLayout);
        mMoreWindow.setOutsideTouchable(true);
        mMoreWindow.setClippingEnabled(false);

        screen=mMoreLayout.findViewById(R.id.iv_screen);
        screen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screen.isSelected()) {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                } else {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                }
                screen.setSelected(!screen.isSelected());
            }
        });
        loop=mMoreLayout.findViewById(R.id.iv_loop);
        loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loopListener!=null){
                    loopListener.onClick(!loop.isSelected());
                }
                loop.setSelected(!loop.isSelected());
            }
        });



        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this, true);
        mTitleContainer = findViewById(R.id.title_container);
        back=findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                }
            }
        });
        mTitle=findViewById(R.id.title);
        more=findViewById(R.id.iv_more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        danmaku=findViewById(R.id.iv_dunmaku);
        danmaku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(danmakuListener!=null){
                    danmakuListener.onClick(!danmaku.isSelected());
                }
                danmaku.setSelected(!danmaku.isSelected());
            }
        });

        mAllShareProxy = AllShareProxy.getInstance(getContext().getApplicationContext());
        
        rBrocastFactory=new DMRDeviceBrocastFactory(getContext().getApplicationContext());
       
        mPopLayout. setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDlnaMenu();
            }
        });
        mMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreMenu();
            }
        });

        dlna=findViewById(R.id.iv_dlna);
        dlna.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlnaMenu();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
       
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
       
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
        //需要在此方法中处理显示和隐藏的逻辑
        if (isVisible) {
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
                setIsSH();
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        }
    }
    /**
     * Applies the full-screen or small-screen look of the back button, the title and the three
     * option buttons. The title is hidden with alpha 0 rather than GONE, so it keeps its space in
     * the small player.
     */
    private void setIsSH(){
        if (mControlWrapper.isFullScreen()){
            back.setVisibility(View.VISIBLE);
            mTitle.setAlpha(1.0f);
        }else {
            back.setVisibility(View.GONE);
            mTitle.setAlpha(0.0f);
        }
        //下面这些按钮按全屏/小屏分别根据showDanmu、showMore、showDLNA参数显示或隐藏
        if(showDanmaku!=null&&showDanmaku.length()>0){
            try {
                boolean ss=showDanmaku.getBoolean("full");
                boolean ssm=showDanmaku.getBoolean("small");
                if((mControlWrapper.isFullScreen()&&ss)||(!mControlWrapper.isFullScreen()&&ssm)){
                    danmaku.setVisibility(View.VISIBLE);
                }else {
                    danmaku.setVisibility(GONE);
                }
            } catch (JSONException e) {
            }
        }

        // Same full and small rule for the cast button.
        if(showDlna!=null&&showDlna.length()>0){
            try {
                boolean sd=showDlna.getBoolean("full");
                boolean sdm=showDlna.getBoolean("small");
                if((mControlWrapper.isFullScreen()&&sd)||(!mControlWrapper.isFullScreen()&&sdm)){
                    dlna.setVisibility(View.VISIBLE);
                }else {
                    dlna.setVisibility(GONE);
                }
            } catch (JSONException e) {
            }
        }

        // Same full and small rule for the more button.
        if(showMore!=null&&showMore.length()>0){
            try {
                boolean ss=showMore.getBoolean("full");
                boolean ssm=showMore.getBoolean("small");
                if((mControlWrapper.isFullScreen()&&ss)||(!mControlWrapper.isFullScreen()&&ssm)){
                    more.setVisibility(View.VISIBLE);
                }else {
                    more.setVisibility(GONE);
                }
            } catch (JSONException e) {
            }
        }


    }
    @Override
    public void onPlayStateChanged(int playState) {
       
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            // 普通（非全屏）状态
            case VideoView.PLAYER_NORMAL:
                // The cast expects the container's layout params to be FrameLayout's; other params
                // would throw ClassCastException.
                FrameLayout.LayoutParams lp = (LayoutParams) mTitleContainer.getLayoutParams();
                lp.leftMargin = 100;
                lp.rightMargin = 10;
                lp.topMargin = 2;
                mTitleContainer.setLayoutParams(lp);
                // In the small player the whole bar is hidden, whatever the controller is showing.
                setVisibility(GONE);
                mTitle.setNeedFocus(false);
                break;
            // 全屏状态
            case VideoView.PLAYER_FULL_SCREEN:
                FrameLayout.LayoutParams lp1 = (LayoutParams) mTitleContainer.getLayoutParams();
                lp1.leftMargin = 80;
                lp1.rightMargin = 100;
                lp1.topMargin = 45;
                mTitleContainer.setLayoutParams(lp1);
                // Buttons are refreshed for full screen, but the bar only appears if the
                // controller itself is showing, so entering full screen with hidden controls keeps
                // it hidden.
                setIsSH();
                if(mControlWrapper.isShowing()){
                    setVisibility(VISIBLE);
                }
                mTitle.setNeedFocus(true);
                break;
        }
        // Padding goes on the side of the cutout: left in landscape, right in reverse landscape,
        // none in portrait. Any other requested orientation leaves the padding as it was.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mTitleContainer.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mTitleContainer.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mTitleContainer.setPadding(0, 0, cutoutHeight, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }
    /**
     * Called with the renderer picked in the cast grid, after playback is paused and the popup is
     * closed.
     */
    public interface DlnaListener {
        void onClick(Device device);
    }
    /**
     * Called with the danmaku state a tap switches to.
     */
    public interface DanmakuListener {
        void onClick(boolean flag);
    }
    /**
     * Called with the loop state a tap switches to.
     */
    public interface LoopListener {
        void onClick(boolean flag);
    }
}
