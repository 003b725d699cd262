/*
 * Exposes a single-video player, a full-screen list player, HLS download caching and DLNA screen
 * casting to script code through jsmethod_ entry points on a UZModule. The creation calls build
 * either a fixed view held in dView or a list view held in fView. Most playback calls then forward
 * to whichever of the two is non-null, so when both exist both receive the call and may each
 * reply. Results go back to script as JSON with a numeric code, either through the success and
 * fail helpers or as events sent on stored contexts. Casting depends on call order: a search fills
 * mMultiData through onDMRDeviceChange, and only after that can a push match a device by name. The
 * remote player's callbacks then report to the push context.
 */
package com.dorrobex.module;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.module.dlna.control.AllShareProxy;
import com.dorrobex.module.dlna.control.base.IDMRDeviceChangeListener;
import com.dorrobex.module.dlna.control.model.DMRDeviceBrocastFactory;
import com.dorrobex.module.dlna.control.rendercontrol.IRemotePlayback;
import com.dorrobex.module.dlna.control.rendercontrol.RemotePlayer;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;
import com.dorrobex.module.tiny.cache.m3u8.M3U8Downloader;
import com.dorrobex.module.tiny.cache.m3u8.M3U8DownloaderConfig;
import com.dorrobex.module.tiny.cache.m3u8.OnDeleteTaskListener;
import com.dorrobex.module.tiny.cache.m3u8.OnM3U8DownloadListener;
import com.dorrobex.module.tiny.cache.m3u8.bean.M3U8Task;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.FixdPlayView;
import com.dorrobex.module.tiny.view.FixzPlayView;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.view.FullPlayView;
import com.dorrobex.module.upnp.upnp.Device;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.ox.player.exo.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;
import com.ox.player.ijk.IjkPlayerFactory;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app功能精品模块UI视频播放器模块--集成ox播放器--集成DLNA
 */
public class YJOxPlayerModule extends UZModule implements IDMRDeviceChangeListener,IRemotePlayback.Callback {
    //权限申请请求码
    private final int SDK_PERMISSION_REQUEST = 12;
    //参数转换工具Util类
    private JsParamsUtil mJsParamsUtil;

    /**
     * Context stored by jsmethod_addEventListener. A fixed view receives the value current when it
     * is created, so a later registration is not seen by a fixed view that already exists. The
     * list view's click handler reads this field at click time, so it always uses the latest
     * registration.
     */
    private UZModuleContext listener;//播放器状态
    /**
     * Fixed player built by fixdPlay or fixzPlay. It is null when no such view exists, which every
     * forwarding method checks first, and it is set back to null by remove and onClean.
     */
    private VideoView dView;//播放器view
    /**
     * List player built by dbPlay or zbPlay; it follows the same null convention as dView.
     */
    private FullBaseView fView;

    /**
     * Context from the latest startDlnaSearch call; device lists are sent to it as repeated events
     * with code 1.
     */
    private UZModuleContext dlnalistener;
    /**
     * Created lazily on the first push and registered with this module as its callback.
     * stopDlnaPush unregisters and drops it, so the next push builds and registers a fresh one.
     */
    private RemotePlayer mRemotePlayer;
    /**
     * Device chosen by the last push whose name matched. It stays set after stopDlnaPush, and the
     * seek, pause and play calls act on it.
     */
    private Device mCurDevice; //当前投屏设备
    /**
     * Latest device list fetched in onDMRDeviceChange. It is null until the first change event,
     * and until then a push cannot match any device.
     */
    private List<Device> mMultiData;

    /**
     * Context from the latest startDlnaPush; the remote playback callbacks report to it with codes
     * 2 to 6.
     */
    private UZModuleContext pushlistener;

    /**
     * The permission request starts during construction, so storage access is asked for as soon as
     * the module instance is created. The request is asynchronous and construction does not wait
     * for the answer.
     */
    public YJOxPlayerModule(UZWebView webView) {
        super(webView);
        mJsParamsUtil = JsParamsUtil.getInstance();
        requestStoragePermission();
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Below API 23 (Android M) permissions are granted at install time, so nothing is
        // requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            // 存储权限
            if (ActivityCompat.checkSelfPermission(activity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // A request is made only when the permission is still missing; request code 12
            // identifies it in the activity's result callback.
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(activity(),
                        permissions.toArray(new String[permissions.size()]),
                        SDK_PERMISSION_REQUEST);
            }
        }
    }
    /******************************全局方法************************************/
    /**
     * 设置字体,ttfUrl 为 widget 下 ttf 文件的路径
     */
    public void jsmethod_setTTF(UZModuleContext context) {
        final String ttfUrl  = context.optString("ttfUrl", "");
        // Only paths beginning with "widget" are accepted; anything else, including the empty
        // default, replies fail.
        if (ttfUrl.startsWith("widget")) {
            String assetUrl = ttfUrl.replace(":/", "");
            // createFromAsset throws for a missing asset rather than returning null.
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context().getAssets(), assetUrl);
            } catch (RuntimeException e) {
            }
            if (typeface != null) {//字体修改成功
                // The typeface is stored on the shared JsParamsUtil instance obtained in the
                // constructor, the same one the creation methods use for size and position.
                mJsParamsUtil.setTypeface(typeface);
                success(context);
            } else {//字体修改失败
                fail(context);
            }
        } else {
            fail(context);
        }
    }

    /**
     * 监听播放器状态
     */
    public void jsmethod_addEventListener(final UZModuleContext context) {
        // Only the latest context is kept; a second call replaces the first and nothing is
        // replied.
        listener = context;
    }

    /******************************直播和点播方法************************************/
    /**
     * 创建一个视频播放器View原始
     */
    public void jsmethod_fixdPlay(UZModuleContext context) {
        // coreType 0 selects the Exo factory with FixdPlayView, and any other value selects the
        // Ijk factory with FixzPlayView. The default here is 0, so omitting the parameter takes
        // the Exo path.
        int coreType = context.optInt("coreType", 0);
        if (coreType==0) {
            // VideoViewManager.setConfig is static, so the factory chosen here is set before the
            // view is constructed and replaces the one from any earlier creation call. Orientation
            // handling is disabled in both branches.
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setPlayerFactory(ExoMediaPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());
            dView = new FixdPlayView(context());
        }else {
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setPlayerFactory(IjkPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());
            dView = new FixzPlayView(context());
        }
        // openCache can only turn caching on. Passing false leaves the view's own default
        // untouched.
        boolean openCache = context.optBoolean("openCache", true);
        boolean fixed = context.optBoolean("fixed", true);
        String fixedOn = context.optString("fixedOn", "");
        // radius is read in dp and passed through UZUtility.dipToPix before being given to the
        // view.
        int radius = UZUtility.dipToPix(context.optInt("radius", 0));
        // w and h are computed from the parameters together with the Android context, while x and
        // y come from the parameters alone.
        int w = mJsParamsUtil.w(context, context());
        int h = mJsParamsUtil.h(context, context());
        int x = mJsParamsUtil.x(context);
        int y = mJsParamsUtil.y(context);
        if (openCache) {
            dView.setCacheEnabled(true);
        }
        // The listener passed is the field's value at this moment. false marks the fixdPlay
        // variant; fixzPlay passes true.
        dView.setPlayData(context, listener,false,radius);
        // x and y become left and top margins in a frame layout, which offsets the view inside the
        // window or inside the frame named by fixedOn.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        insertViewToCurWindow(dView, layoutParams, fixedOn, fixed, true);
    }

    /**
     * 创建一个视频播放器View优化
     *
     * @param context 回调js方法
     */
    public void jsmethod_fixzPlay(UZModuleContext context) {
        // Same as fixdPlay except that the default coreType is 1, so omitting it chooses the Ijk
        // factory and FixzPlayView.
        int coreType = context.optInt("coreType", 1);
        if (coreType == 0) {
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setPlayerFactory(ExoMediaPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());
            dView = new FixdPlayView(context());
        } else {
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    .setPlayerFactory(IjkPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());
            dView = new FixzPlayView(context());
        }
        boolean openCache = context.optBoolean("openCache", true);
        boolean fixed = context.optBoolean("fixed", true);
        String fixedOn = context.optString("fixedOn", "");
        int radius = UZUtility.dipToPix(context.optInt("radius", 0));
        int w = mJsParamsUtil.w(context, context());
        int h = mJsParamsUtil.h(context, context());
        int x = mJsParamsUtil.x(context);
        int y = mJsParamsUtil.y(context);

        if (openCache) {
            dView.setCacheEnabled(true);
        }
        // Once the player core is chosen, this true is the only difference from fixdPlay's
        // setPlayData call.
        dView.setPlayData(context, listener,true,radius);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        insertViewToCurWindow(dView, layoutParams, fixedOn, fixed, true);
    }
    /******************************全屏列表播放方法************************************/

    /**
     * 全屏列表播放
     * @param context 回调js方法
     *
     */
    public void jsmethod_dbPlay(UZModuleContext context) {
        // List playback always uses the Ijk factory; no coreType parameter is read.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create())
                .setEnableOrientation(false)
                .build());
        boolean fixed = context.optBoolean("fixed", true);
        String fixedOn = context.optString("fixedOn", "");
        int w = mJsParamsUtil.w(context, context());
        int h = mJsParamsUtil.h(context, context());
        int x = mJsParamsUtil.x(context);
        int y = mJsParamsUtil.y(context);
        // A new list view replaces the field. The handler below reads the listener field on each
        // click, so it forwards to the context registered last and drops clicks while none is set.
        fView = new FullPlayView(context());
        fView.setOnActionListener(new FullBaseView.OnActionListener() {
            @Override
            public void onClick(JSONObject obj) {
                if (null != listener) {
                    listener.success(obj, false);
                }
            }
        });
        // false here distinguishes dbPlay from zbPlay, which passes true; otherwise the two
        // methods are identical.
        fView.setData(context, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        insertViewToCurWindow(fView, layoutParams, fixedOn, fixed);
    }

    /**
     * 全屏列表播放
     * @param context 回调js方法
     *
     */
    public void jsmethod_zbPlay(UZModuleContext context) {
        // Same setup as dbPlay; only the flag given to setData differs.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create())
                .setEnableOrientation(false)
                .build());
        boolean fixed = context.optBoolean("fixed", true);
        String fixedOn = context.optString("fixedOn", "");
        int w = mJsParamsUtil.w(context, context());
        int h = mJsParamsUtil.h(context, context());
        int x = mJsParamsUtil.x(context);
        int y = mJsParamsUtil.y(context);
        fView = new FullPlayView(context());
        fView.setOnActionListener(new FullBaseView.OnActionListener() {
            @Override
            public void onClick(JSONObject obj) {
                if (null != listener) {
                    listener.success(obj, false);
                }
            }
        });
        fView.setData(context, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        insertViewToCurWindow(fView, layoutParams, fixedOn, fixed);
    }

    /******************************红包方法************************************/
    /**
     * 红包操作
     */
    public void jsmethod_hongbaoAction(UZModuleContext context) {
        // Only the list view takes this action, and without one the call is ignored. action
        // defaults to 3 when absent, and no reply is sent.
        if (fView != null) {
            int action = context.optInt("action", 3);
            fView.hongbaoAction(action);
        }
    }

    /******************************视频流直播和点播方法************************************/

    public void jsmethod_updateDataAtIndex(UZModuleContext context) {
        // The fixed-view update needs both a fixed view and a "data" object. The fields are copied
        // into a VideoInfoModel that replaces the entry at index, which defaults to 0.
        if (null != dView && null != context.optJSONObject("data")) {
            int index = context.optInt("index", 0);
            JSONObject v = context.optJSONObject("data");
            String vid = v.optString("vid", "");
            String uid = v.optString("uid", "");
            String title = v.optString("title", "");
            String thumb = v.optString("thumb", "");
            String url = v.optString("url", "");
            // Paths with the widget scheme are turned into real file paths by makeRealPath; other
            // URLs pass through as given.
            if (url.startsWith("widget")) {
                url = context.makeRealPath(url);
            }
            int screenScale = v.optInt("screenScale", 0);
            String ind =   v.optString("index", "");
            // The fourth constructor argument is always false for an updated entry.
            VideoInfoModel model = new VideoInfoModel(title, thumb, url, false, screenScale, ind,vid,uid);
            dView.updateData(index, model);
        }
        // The list view reads url from the top level of the parameters rather than from data, so
        // one call can update both views from different fields.
        if (null != fView) {
            int index = context.optInt("index", 0);
            String url = context.optString("url", "");
            fView.updateDataAtIndex(index, url);
        }
    }
    public void jsmethod_updateAll(UZModuleContext context) {
        if (null != dView) {
            // ModuleUtil.getfixdList builds the replacement list from the call parameters, and the
            // whole list is handed to the fixed view. No reply is sent.
            List<VideoInfoModel> mBeans = ModuleUtil.getfixdList(context);
            dView.updateAll(mBeans);
        }
    }


    /**
     * 设置红包进度
     */
    public void jsmethod_setHBProgress(UZModuleContext context) {
        // progress defaults to 0, and no reply is sent either way.
        if (null != fView) {
            int progress = context.optInt("progress", 0);
            fView.setHBProgress(progress);
        }
    }

    /**
     * Each existing view receives the component and sends its own reply, so with both views
     * present the context gets two replies. The else-if checks make a missing view fail only when
     * the other is also missing; when neither exists, each check replies fail.
     */
    public void jsmethod_addComponent(UZModuleContext context) {
        if (null != dView) {
            try {
                JSONObject component = context.asJSONObject();
                dView.addComponent(component,context);
                success(context);
            } catch (JSONException | IllegalArgumentException e) {
                fail(context);
            }
        } else if (null == fView) {
            fail(context);
        }
        if (null != fView) {
            try {
                JSONObject component = context.asJSONObject();
                fView.addComponent(component,context);
                success(context);
            } catch (JSONException | IllegalArgumentException e) {
                fail(context);
            }
        } else if (null == dView) {
            fail(context);
        }
    }

    /**
     * Handled the same way as addComponent: the parameters are passed to each existing view's
     * addComponent.
     */
    public void jsmethod_updateComponent(UZModuleContext context) {
        if (null != dView) {
            try {
                JSONObject component = context.asJSONObject();
                dView.addComponent(component,context);
                success(context);
            } catch (JSONException | IllegalArgumentException e) {
                fail(context);
            }
        } else if (null == fView) {
            fail(context);
        }
        if (null != fView) {
            try {
                JSONObject component = context.asJSONObject();
                fView.addComponent(component,context);
                success(context);
            } catch (JSONException | IllegalArgumentException e) {
                fail(context);
            }
        } else if (null == dView) {
            fail(context);
        }
    }

    /**
     * Only the list view accepts styles; without one the call fails.
     */
    public void jsmethod_addStyle(UZModuleContext context){
        if(null != fView){
            try {
                JSONObject style = context.asJSONObject();
                fView.addStyle(style,context);
                success(context);
            } catch (JSONException | IllegalArgumentException e) {
                fail(context);
            }
        }else{
            fail(context);
        }
    }

    public void jsmethod_updateStyles(UZModuleContext context){
        if(null != fView){
            try {
                JSONObject obj = context.asJSONObject();
                // When the styles key is absent, optJSONArray yields null and that null is passed
                // to the view.
                JSONArray styles = obj.optJSONArray("styles");
                fView.updateStyles(styles,context);
                success(context);
            } catch (JSONException | IllegalArgumentException e) {
                fail(context);
            }
        }else{
            fail(context);
        }
    }
    public void jsmethod_updateUserInfo(UZModuleContext context){
        // The call fails when there is no list view or the parameters cannot be read as a JSON
        // object. A missing userInfo key passes null to the view.
        if(null != fView){
            JSONObject obj = context.asJSONObject();
            if (obj!=null) {
                JSONObject userInfo = obj.optJSONObject("userInfo");
                fView.updateUserInfo(userInfo);
                success(context);
            }else {
                fail(context);
            }
        }else{
            fail(context);
        }
    }
    public void jsmethod_addDataAfter(UZModuleContext context){
        if(null != fView){
            List<VideoInfoModel>vb = ModuleUtil.getdbList(context);
            // An empty list from ModuleUtil.getdbList is treated as failure, so nothing is
            // appended.
            if(vb.size() > 0){
                fView.addDataAfter(vb);
                success(context);
            }else{
                fail(context);
            }
        }else{
            fail(context);
        }
    }
    public void jsmethod_addDataBefore(UZModuleContext context){
        if(null != fView){
            List<VideoInfoModel>vb = ModuleUtil.getdbList(context);
            // Same checks as addDataAfter, but addDataBefore is called on the view.
            if(vb.size() > 0){
                fView.addDataBefore(vb);
                success(context);
            }else{
                fail(context);
            }
        }else {
            fail(context);
        }
    }


    public void jsmethod_showVipView(UZModuleContext context){
        // Acts only on the fixed view, and no reply is sent.
        if(null != dView){
            dView.addVipView();
        }
    }

    public void jsmethod_hideVipView(UZModuleContext context){
        if(null != dView){
            dView.removeVipView();
        }
    }


    /**
     * 停止刷新
     */
    public void jsmethod_stopFresh(UZModuleContext context) {
        if (null != fView) {
            fView.stopFresh();
        }
    }
    /**
     * 清除缓存
     */
    public void jsmethod_clearCache(UZModuleContext context) {
        // Clears both the proxy cache and the media source helper cache, then always reports code
        // 0, because no failure is checked here.
        ProxyVideoCacheManager.clearAllCache(context());
        ExoMediaSourceHelper.getInstance(context()).clearCache();
        try{
            JSONObject o = new JSONObject();
            o.put("code",0);
            o.put("text", "清除缓存完成!");
            context.success(o, true);
        }catch (JSONException e){
        }
    }

    /**
     * 获取缓存的视频数据
     */
    public void jsmethod_getCacheList(UZModuleContext context) {
        // The list comes from ProxyVideoCacheManager only; the helper cache cleared in clearCache
        // is not included.
        JSONArray cs = ProxyVideoCacheManager.getCaches(context());
        try{
            JSONObject o = new JSONObject();
            o.put("code",0);
            o.put("list", cs);
            o.put("text","缓存列表!");
            context.success(o, true);
        }catch (JSONException e){
        }
    }
    /**************以下是播放控制和上一集和下一集*********************/

    /**
     * 下一集
     */
    public void jsmethod_next(UZModuleContext context) {
        // Applies to both views when both exist, and nothing is replied.
        if (null != dView) {
            dView.next();
        }
        if (null != fView) {
            fView.next();
        }
    }

    /**
     * 上一集
     */
    public void jsmethod_prev(UZModuleContext context) {
        if (null != dView) {
            dView.prev();
        }
        if (null != fView) {
            fView.prev();
        }
    }

    /**
     * 播放指定集
     */
    public void jsmethod_playIndex(UZModuleContext context) {
        // index defaults to 0, so a call without it plays index 0 on every existing view.
        int index = context.optInt("index", 0);
        if (null != dView) {
            dView.playIndex(index);
        }
        if (null != fView) {
            fView.playIndex(index);
        }
    }

    /**
     * 开始
     */
    public void jsmethod_start(UZModuleContext context) {
        if (null != dView) {
            //开始播放
            dView.start();
        }
        if (null != fView) {
            fView.start();
        }
    }
    /**
     * 暂停
     */
    public void jsmethod_pause(UZModuleContext context) {
        if (null != dView) {
            dView.pause();
        }
        if (null != fView) {
            fView.pause();
        }
    }

    /**
     * 重播
     */
    public void jsmethod_replay(UZModuleContext context) {
        if (null != dView) {
            dView.replay(true);
        }
        if (null != fView) {
            fView.replay();
        }
    }

    /**
     * 显示播放器
     */
    public void jsmethod_showPlay(UZModuleContext context) {
        // Each existing view is made visible; the fixed view resumes playback, while the list view
        // is paused as it is shown.
        if (null != dView) {
            dView.start();
            dView.setVisibility(View.VISIBLE);
        }
        if (null != fView) {
            fView.pause();
            fView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏播放器
     */
    public void jsmethod_hidePlay(UZModuleContext context) {
        if (null != dView) {
            // Pausing comes before hiding with GONE, so a hidden view stops playing and also takes
            // no layout space.
            dView.pause();
            dView.setVisibility(View.GONE);
        }
        if (null != fView) {
            fView.pause();
            fView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取播放的时长
     */
    public void jsmethod_duration(UZModuleContext context) {
        // Each existing view replies separately with code 0, so with both present the context gets
        // two replies, and with neither it gets none.
        if (null != dView) {
            long duration = dView.getDuration();
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("duration", duration);
                context.success(o, true);
            }catch (JSONException e){
            }
        }
        if (null != fView) {
            long duration = fView.getDuration();
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("duration", duration);
                context.success(o, true);
            }catch (JSONException e){
            }
        }

    }



    /**
     * 获取播放的当前速度
     */
    public void jsmethod_getSpeed(UZModuleContext context) {
        // Only the fixed view reports speed; without it the call fails even when a list view
        // exists.
        if (null != dView) {
            float speed = dView.getSpeed();
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("speed", speed);
                context.success(o, true);
            }catch (JSONException e){
            }
        }else{
            fail(context);
        }
    }

    /**
     * 获取视频的分辨率和当前播放的位置
     */
    public void jsmethod_getInfo(UZModuleContext context) {
        if (null != dView) {
            // getVideoSize is read as a pair, with width at index 0 and height at index 1; it is
            // called once for each value.
            int w = dView.getVideoSize()[0];
            int h = dView.getVideoSize()[1];
            long duration = dView.getDuration();
            long position = dView.getCurrentPosition();
            // The current item is attached as a JSON object under "item", alongside size, duration
            // and position in one reply.
            JSONObject item = dView.getCurrentItem();
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("w", w);
                o.put("h", h);
                o.put("duration", duration);
                o.put("position", position);
                o.put("item", item);
                context.success(o, true);
            }catch (JSONException e){
            }
        }
        if (null != fView) {
            int w = fView.getVideoSize()[0];
            int h = fView.getVideoSize()[1];
            long duration = fView.getDuration();
            long position = fView.getCurrentPosition();
            JSONObject item = fView.getCurrentItem();
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("w", w);
                o.put("h", h);
                o.put("duration", duration);
                o.put("position",position);
                o.put("item",item);
                context.success(o, true);
            }catch (JSONException e){
            }
        }
    }

    /**
     * 截图
     */
    public void jsmethod_screenShot(UZModuleContext context) {
        if (null != dView) {
            Bitmap bitmap = dView.doScreenShot();
            try {
                // ModuleUtil encodes the bitmap as a base64 string. An IOException from encoding
                // or a JSON error is swallowed, and then no reply is sent.
                String base64 = ModuleUtil.base64String(bitmap);
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("base64", base64);
                context.success(o, true);
            } catch (JSONException | IOException e) {
            }
        }
        if (null != fView) {
            Bitmap bitmap = fView.doScreenShot();
            try {
                String base64 = ModuleUtil.base64String(bitmap);
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("base64", base64);
                context.success(o, true);
            } catch (JSONException | IOException e) {
            }
        }
    }

    /**
     * 获取当前播放的位置
     */
    public void jsmethod_position(UZModuleContext context) {
        if (null != dView) {
            long position = dView.getCurrentPosition();
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("position", position);
                context.success(o, true);
            }catch (JSONException e){
            }
        }
        if (null != fView) {
            long position = fView.getCurrentPosition();
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("position", position);
                context.success(o, true);
            }catch (JSONException e){
            }
        }
    }


    /**
     * 跳转到指定位置
     */
    public void jsmethod_seekTo(UZModuleContext context) {
        if (null != dView) {
            // position defaults to 0 and is sent to every target present, including an active
            // casting session.
            long position = context.optLong("position", 0);
            dView.seekTo(position);
        }
        if (null != fView) {
            long position = context.optLong("position", 0);
            fView.seekTo(position);
        }
        if(null != mRemotePlayer){
            long position = context.optLong("position", 0);
            // The cast to int keeps only the low 32 bits, so a position above Integer.MAX_VALUE
            // wraps to a different number.
            mRemotePlayer.seekTo(mCurDevice,(int)position);
        }
    }

    /****************************关闭释放播放器*****************************/

    /**
     * 关闭播放器
     */
    public void jsmethod_remove(UZModuleContext context) {
        // The fixed view is released before it leaves the window, and the list view is stopped.
        // Both fields are cleared so that later calls treat them as absent.
        if (null != dView) {
            dView.release();
            removeViewFromCurWindow(dView);
            dView = null;
        }
        if (null != fView) {
            fView.stop();
            removeViewFromCurWindow(fView);
            fView = null;
        }
    }

    /**
     * 播放器是否是全屏
     *
     * @param context
     */
    public void jsmethod_isFull(UZModuleContext context) {
        if (null != dView) {
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                // The fixed view answers through isFullScreen and the list view through isFull;
                // with both views present, two replies are sent.
                o.put("isFull", dView.isFullScreen());
                context.success(o,true);
            }catch (JSONException e){
            }
        }
        if (null != fView) {
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("isFull", fView.isFull());
                context.success(o,true);
            }catch (JSONException e){
            }
        }
    }
    /**
     * 设置音量
     *
     * @param context
     */
    public void jsmethod_setVolume(UZModuleContext context) {
        // The volume is applied to both channels of the fixed view.
        float volume = (float) context.optDouble("volume", 0);
        if (dView!=null) {
            dView.setVolume(volume, volume);
        }
        // volume defaults to 0 when absent, and the list view takes it as a single value.
        if (null != fView) {
            fView.setVolume(volume);
        }
    }
    /**
     * 设置静音
     *
     * @param context
     */
    public void jsmethod_setMuted(UZModuleContext context) {
        // isMute defaults to false, so a call without it unmutes every existing view.
        boolean isMute  = context.optBoolean("isMute", false);
        if (dView!=null) {
            dView.setMute(isMute );
        }
        if (null != fView) {
            fView.setMuted(isMute );
        }
    }
    /**
     * 设置播放速度
     *
     * @param context
     */
    public void jsmethod_setSpeed(UZModuleContext context) {
        // speed defaults to 1 when absent and is narrowed from double to float.
        float speed = (float) context.optDouble("speed", 1);
        if (dView!=null) {
            dView.setSpeed(speed);
        }
        if (null != fView) {
            fView.setSpeed(speed);
        }
    }

    /**
     * 设置退出全屏
     *
     * @param context
     */
    public void jsmethod_exitFullScreen(UZModuleContext context) {
        if (dView!=null) {
            dView.stopFullScreen();
        }
        if (null != fView) {
            fView.stopFullScreen();
        }
    }
    /**
     * 设置全屏
     *
     * @param context
     */
    public void jsmethod_enterFullScreen(UZModuleContext context) {
        if (dView!=null) {
            dView.enterFullScreen();
        }
        if (null != fView) {
            fView.startFullScreen();
        }
    }
    /**
     * 是否锁屏
     *
     * @param context
     */
    public void jsmethod_isLock(UZModuleContext context) {
        // Unlike most queries, this one always replies: it fails when there is no fixed view or
        // the JSON cannot be built.
        if (dView!=null) {
            try{
                JSONObject o = new JSONObject();
                o.put("code",0);
                o.put("isLock",dView.isLock());
                context.success(o,true);
            }catch (JSONException e){
                fail(context);
            }
        }else{
            fail(context);
        }
    }
    /**
     * 添加弹幕
     *
     * @param context
     */
    public void jsmethod_addDanmaku(UZModuleContext context) {
        // text defaults to empty and isSelf to false. Only the missing-view case sends a reply.
        if (dView!=null) {
            boolean isSelf = context.optBoolean("isSelf", false);
            String text = context.optString("text","");
            dView.addDanmaku(text, isSelf);
        }else{
            fail(context);
        }
    }

    public void jsmethod_adSkip(UZModuleContext context){
        if(null != dView){
            dView.skip();
        }
    }

    /**
     * 广告更新
     *
     * @param context
     */
    public void jsmethod_adUpdate(UZModuleContext context){
        // The full parameter object is handed to the fixed view as the ad data; without a fixed
        // view it is read and discarded.
        JSONObject ad = context.asJSONObject();
        if(null != dView){
            dView.adUpdate(ad);
        }
    }
    /********************m3u8下载************************/

    //开始m3u8缓存
    public void jsmethod_hlsStartDownload(final UZModuleContext context){
        final String url  = context.optString("url", "");
        // An empty url fails at once. Otherwise the downloader is configured again on every call,
        // with a save directory under the app's external cache directory and debug mode on.
        if (!TextUtils.isEmpty(url)) {
            String dirPath = context().getExternalCacheDir()+"/oxplayer-cache";
            M3U8DownloaderConfig.build(context())
                    .setSaveDir(dirPath)//保存目录
                    .setDebugMode(true);//log调试模式
            // When the stream is already stored, the method replies at once with code 1 and a
            // local URL from createLocalHttpUrl instead of downloading again.
            if (!M3U8Downloader.getInstance().checkM3U8IsExist(url)) {
                // The listener is set on the shared downloader instance and captures this call's
                // context and url, so its events answer this call.
                M3U8Downloader.getInstance().setOnM3U8DownloadListener(new OnM3U8DownloadListener() {
                    @Override
                    public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
                        super.onDownloadItem(task, itemFileSize, totalTs, curTs);

                    }

                    //下载成功
                    @Override
                    public void onDownloadSuccess(M3U8Task task) {
                        super.onDownloadSuccess(task);
                        try{
                            // On success the local path comes from getM3U8Path, whereas the
                            // already-stored branch uses createLocalHttpUrl.
                            String localUrl =  M3U8Downloader.getInstance().getM3U8Path(url);
                            JSONObject o = new JSONObject();
                            o.put("code",1);
                            o.put("text", "下载完成");
                            o.put("localUrl", localUrl);
                            context.success(o, true);
                        }catch (JSONException e){
                        }
                    }

                    //下载进度
                    @Override
                    public void onDownloadProgress(M3U8Task task) {
                        super.onDownloadProgress(task);
                        try{
                            JSONObject o = new JSONObject();
                            o.put("code",0);
                            // Progress events carry code 0 and are sent with false, while the
                            // final result with code 1 is sent with true. The progress value is
                            // multiplied by 100, e.g. 0.25 is sent as 25.
                            o.put("progress", task.getProgress()* 100);
                            context.success(o, false);
                        }catch (JSONException e){
                        }
                    }

                    //下载出错
                    @Override
                    public void onDownloadError(M3U8Task task, Throwable errorMsg) {
                        super.onDownloadError(task, errorMsg);
                        // A download error replies through fail with code -1 on the same context.
                        fail(context);
                    }

                });
                // The download starts only after the listener is in place, so the earliest events
                // reach this context.
                M3U8Downloader.getInstance().download(url);
            } else {
                try{
                    String localUrl =  M3U8Downloader.getInstance().createLocalHttpUrl(url);
                    JSONObject o = new JSONObject();
                    o.put("code",1);
                    o.put("text", "下载完成");
                    o.put("localUrl", localUrl);
                    context.success(o, true);
                }catch (JSONException e){
                }
            }
        }else{
            fail(context);
        }
    }

    //停止m3u8缓存,如果有任务，则直接停止
    public void jsmethod_hlsStopDownload(UZModuleContext context){
        String url  = context.optString("url", "");
        // With a url, the task for it is canceled and then finish is called on the downloader.
        // success is reported without waiting for either call.
        if (!TextUtils.isEmpty(url)) {
            M3U8Downloader.getInstance().cancel(url);
            M3U8Downloader.getInstance().finish();
            success(context);
        }else{
            fail(context);
        }
    }
    //取消并删除m3u8记录
    public void jsmethod_hlsRemoveDownload(final UZModuleContext context){
        String url  = context.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            // The reply is deferred to the delete listener: onSuccess reports success, onFail and
            // onError report fail, and onStart sends nothing.
            M3U8Downloader.getInstance().cancelAndDelete(url, new OnDeleteTaskListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    success(context);
                }

                @Override
                public void onFail() {
                    fail(context);
                }

                @Override
                public void onError(Throwable errorMsg) {
                    fail(context);
                }
            });
        } else {
            fail(context);
        }
    }
    /**********************Android端推屏操作***************************/
    //开始搜索dlna设备

    public void jsmethod_startDlnaSearch(UZModuleContext moduleContext){
        // The context is stored before the search starts so that device changes can be reported to
        // it. Each call also registers this module on a newly created broadcast factory.
        dlnalistener = moduleContext;
        AllShareProxy mAllShareProxy = AllShareProxy.getInstance(context());
        DMRDeviceBrocastFactory rBrocastFactory = new DMRDeviceBrocastFactory(context());
        rBrocastFactory.registerListener(this);
        mAllShareProxy.startSearch();
        // This immediate reply only confirms that the search began; device lists arrive later as
        // code 1 events on the same context.
        success(moduleContext);
    }
    //停止搜索dlna设备
    public void jsmethod_stopDlnaSearch(UZModuleContext moduleContext){
        AllShareProxy mAllShareProxy = AllShareProxy.getInstance(context());
        // success is sent without checking whether a search was running.
        mAllShareProxy.exitSearch();
        success(moduleContext);
    }
    //    开始推屏播放
    public void jsmethod_startDlnaPush(UZModuleContext mContext) {
        // The context is stored even when the parameters are invalid, so remote callbacks always
        // go to the most recent push context.
        pushlistener = mContext;
        JSONObject device = mContext.optJSONObject("device");
        String url = mContext.optString("url","");
        // A push needs both a device object and a non-empty url; otherwise it fails without
        // touching the remote player.
        if(device != null&&url.length()>0){
            if(null == mRemotePlayer){
                mRemotePlayer = new RemotePlayer();
                mRemotePlayer.registerCallback(this);
            }
            String name =   device.optString("name","");
            // The device is matched by exact friendly name against the last list from
            // onDMRDeviceChange, and the first match becomes the current device and starts playing
            // url. With no list or no match nothing is played, yet success is still sent below.
            if(null != mMultiData && mMultiData.size() > 0){
                for (Device d :
                        mMultiData) {
                    if (d.getFriendlyName().equals(name)) {
                        mCurDevice = d;
                        mRemotePlayer.play(d,url);
                        break;
                    }
                }
            }
            success(mContext);
        }else{
            fail(mContext);
        }
    }
    //    停止推屏播放
    public void jsmethod_stopDlnaPush(UZModuleContext moduleContext) {
        // Stopping needs both a player and a current device. Afterwards the callback is
        // unregistered and the player dropped, but mCurDevice stays set.
        if(null != mRemotePlayer && null != mCurDevice){
            mRemotePlayer.stop(mCurDevice);
            mRemotePlayer.unregisterCallback();
            mRemotePlayer = null;
            success(moduleContext);
        }else{
            fail(moduleContext);
        }
    }
    public void jsmethod_dlnaSeekTo(UZModuleContext moduleContext) {
        // Unlike jsmethod_seekTo, position is read directly as an int and goes only to the remote
        // device.
        int position = moduleContext.optInt("position",0);
        if(null != mRemotePlayer && null != mCurDevice){
            mRemotePlayer.seekTo(mCurDevice,position);
            success(moduleContext);
        }else{
            fail(moduleContext);
        }
    }
    public void jsmethod_dlnaPause(UZModuleContext moduleContext) {
        if(null != mRemotePlayer && null != mCurDevice){
            mRemotePlayer.pause(mCurDevice);
            success(moduleContext);
        }else{
            fail(moduleContext);
        }
    }
    public void jsmethod_dlnaPlay(UZModuleContext moduleContext) {
        if(null != mRemotePlayer && null != mCurDevice){
            // Playback resumes on the current device through play without a URL.
            mRemotePlayer.play(mCurDevice);
            success(moduleContext);
        }else{
            fail(moduleContext);
        }
    }
    @Override
    public void onDMRDeviceChange(boolean isSelDeviceChange) {
        // The isSelDeviceChange flag is not used. The list is always refetched from the device
        // operator and stored, even when it is empty.
        mMultiData = AllShareProxy.getInstance(context()).getmDeviceOperator().getDMRDeviceList();
        // A null or empty list sends no event, so script code only hears about lists with at least
        // one device. Each device is reported by friendly name and UUID under code 1.
        if(null != mMultiData && mMultiData.size() > 0){
            if(null != dlnalistener){
                try{
                    JSONArray devices = new JSONArray();
                    for(Device d : mMultiData){
                        JSONObject de = new JSONObject();
                        de.put("name",d.getFriendlyName());
                        de.put("uuid",d.getUUID());
                        devices.put(de);
                    }
                    JSONObject o = new JSONObject();
                    o.put("devices",devices);
                    o.put("code", 1);
                    dlnalistener.success(o,false);
                }catch (JSONException e){

                }
            }
        }
    }

    @Override
    public void onRePlayComplete(boolean isSuccess) {
        // The remote callbacks share one format: text, a success flag and a code (2 replay, 3
        // play, 4 pause, 5 stop, 6 seek), all sent with false to the push context.
        if(null != pushlistener){
            try{
                JSONObject o2 = new JSONObject();
                o2.put("text", "重新播放");
                o2.put("success",isSuccess);
                o2.put("code", 2);
                pushlistener.success(o2,false);
            }catch (JSONException e){
            }
        }
    }

    @Override
    public void onPlayComplete(boolean isSuccess) {
        if(null != pushlistener){
            try{
                JSONObject o2 = new JSONObject();
                o2.put("text", "播放完成");
                o2.put("success",isSuccess);
                o2.put("code", 3);
                pushlistener.success(o2,false);
            }catch (JSONException e){
            }
        }

    }

    @Override
    public void onPauseComplete(boolean isSuccess) {
        if(null != pushlistener){
            try{
                JSONObject o2 = new JSONObject();
                o2.put("text", "暂停播放");
                o2.put("success",isSuccess);
                o2.put("code", 4);
                pushlistener.success(o2,false);
            }catch (JSONException e){
            }
        }

    }

    @Override
    public void onStopComplete(boolean isSuccess) {
        if(null != pushlistener){
            try{
                JSONObject o2 = new JSONObject();
                o2.put("text", "停止推屏");
                o2.put("success",isSuccess);
                o2.put("code", 5);
                pushlistener.success(o2,false);
            }catch (JSONException e){
            }
        }
    }


    /**
     * Progress, duration and transport-state results are accepted but not forwarded to script
     * code.
     */
    @Override
    public void onGetProgressComplete(boolean isSuccess, int progress) {
    }

    @Override
    public void onGetDurationComplete(boolean isSuccess, int duration) {
    }

    @Override
    public void onGetTransportComplete(boolean isSuccess, int state) {

    }

    @Override
    public void onSeekComplete(boolean isSuccess) {
        if(null != pushlistener){
            try{
                JSONObject o2 = new JSONObject();
                o2.put("text", "推屏进度");
                o2.put("success",isSuccess);
                o2.put("code", 6);
                pushlistener.success(o2,false);
            }catch (JSONException e){
            }
        }
    }
    /******************************当页面销毁时,释放播放器************************************/
    @Override
    public void onClean() {
        // On page teardown the fixed view is cleaned with clean() and the field is cleared without
        // a removeViewFromCurWindow call. The list view is stopped and removed as in
        // jsmethod_remove.
        if (null != dView) {
            dView.clean();
            dView = null;
        }
        if (null != fView) {
            fView.stop();
            removeViewFromCurWindow(fView);
            fView = null;
        }
    }

    /*************************************结果回调***********************************/
    private void success(UZModuleContext context) {
        try {
            JSONObject json = new JSONObject();
            // Every plain success uses code 0 and text "成功", sent with true.
            json.put("code", 0);
            json.put("text", "成功");
            context.success(json, true);
        } catch (JSONException e) {
        }
    }

    private void fail(UZModuleContext context) {
        try {
            JSONObject json = new JSONObject();
            // Failure still goes through context.success, with code -1 and text "失败", so script
            // code tells the outcome from code rather than from an error callback. A JSONException
            // while building either reply is swallowed and nothing is sent.
            json.put("code", -1);
            json.put("text", "失败");
            context.success(json, true);
        } catch (JSONException e) {
        }
    }
}
