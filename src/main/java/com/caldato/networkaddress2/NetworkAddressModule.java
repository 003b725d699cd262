/*
 * Exposes network queries to JavaScript: most jsmethod_ methods read their parameters from the
 * module context and answer through success or error, often via ModuleCallBack. IP address,
 * connectivity and network type are answered at once. Speed readings arrive as messages on
 * mHandler from a NetWorkSpeedUtils task and go to the context stored by the latest
 * netWorkSpeedListener call. Page titles come from a throwaway WebView, reachability from a single
 * system ping process, and pingTest delegates to the shared PingHandler, forwarding its callbacks.
 */
package com.caldato.networkaddress2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ping.handler.JSCallBack;
import com.ping.handler.PingHandler;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAddressModule extends UZModule {

    /**
     * Fetches the shared PingHandler and gives it this module's context; jsmethod_pingTest uses
     * the handler stored here.
     */
    public NetworkAddressModule(UZWebView webView) {
        super(webView);
        pingHandler=PingHandler.getInstance(mContext);
        pingHandler.setmContext(mContext);
    }

    /**
     * 对应JS模块方法：get(moduleContext);
     *
     * @param uzContext uzContext
     */
    public void jsmethod_get(UZModuleContext uzContext) {
        // Answers at once with the value from NetUtils under the key "address".
        JSONObject ret = new JSONObject();
        try {
            ret.put("address", NetUtils.getIpAddress());
            uzContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 对应JS模块方法：isNetConnected(moduleContext);
     *
     * @param moduleContext
     */
    public void jsmethod_isNetConnected(UZModuleContext moduleContext) {
        boolean netConnected = NetUtils.isNetConnected(context());
        ModuleCallBack.callBack(moduleContext, netConnected);
    }

    /**
     * 对应JS模块方法：getNetworkType(moduleContext);
     *
     * @param moduleContext
     */
    public void jsmethod_getNetworkType(UZModuleContext moduleContext) {
        int networkType = NetUtils.getNetworkType(context());
        // The type number goes back as a string under "type", so 1 is sent as "1".
        ModuleCallBack.callBack(moduleContext, String.valueOf(networkType), "type");
    }


    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that constructs the module; the speed task receives this handler to post its readings.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what value 100 is handled: its obj is sent as a string under "NetWorkSpeed"
                // to the stored context, and other messages are ignored.
                case 100:
                    ModuleCallBack.callBack(netWorkSpeedContext, msg.obj.toString(),"NetWorkSpeed");
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private NetWorkSpeedUtils netWorkSpeedUtils;
    /**
     * Written by netWorkSpeedListener and read by mHandler, so readings always go to the most
     * recent listener.
     */
    private UZModuleContext netWorkSpeedContext;

    /**
     * 对应JS模块方法：netWorkSpeedListener(moduleContext);
     * moduleContext.NetWorkSpeed
     *
     * @param moduleContext
     */
    public void jsmethod_netWorkSpeedListener(UZModuleContext moduleContext) {
        // Each call replaces the stored context and the speed task, stopping the earlier one;
        // results only reach the newest caller.
        netWorkSpeedContext = moduleContext;
        if (netWorkSpeedUtils != null) {
            netWorkSpeedUtils.stopTask();
        }
        netWorkSpeedUtils = new NetWorkSpeedUtils(context(), mHandler);
        netWorkSpeedUtils.startShowNetSpeed();
    }


    /**
     * 对应JS模块方法：stopNetWorkSpeedListener(moduleContext);
     * @param moduleContext
     */
    public void jsmethod_stopNetWorkSpeedListener(UZModuleContext moduleContext) {
        // Stops the task but keeps the object and the stored context, and sends no reply to this
        // call.
        if (netWorkSpeedUtils!=null){
            netWorkSpeedUtils.stopTask();
        }
    }

    /**
     * 对应JS模块方法：getTitleAndUrl(moduleContext);
     * @param moduleContext
     */
    public void jsmethod_getTitleAndUrl(final UZModuleContext moduleContext) {
        String url = moduleContext.optString("url");
        // An empty or absent url returns without any callback.
        if (!TextUtils.isEmpty(url)){
            WebView webView=new WebView(context());
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from navigating to any URL it is asked to
                    // follow.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String title = view.getTitle();
                    // The url here is the finished page's and shadows the requested one; with an
                    // empty title no callback is sent at all.
                    if (!TextUtils.isEmpty(title)){
                        ModuleCallBack.callBack(moduleContext,url,title,"url","title");
                    }
                    // The view is destroyed once a page finishes, whether or not a title was
                    // found.
                    view.destroy();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.e("哈哈","恩");
                }
            });
        }
    }


    /**
     * Only gates the Log.e calls; nothing in this class changes it.
     */
    private boolean logErrors = true;

    /**
     * Field initializers run before the constructor body, so this null is replaced by the
     * constructor's getInstance result.
     */
    private PingHandler pingHandler = null;

    /**
     * 对应JS模块方法：ping(moduleContext);
     * moduleContext.target
     * @param moduleContext
     */
    public void jsmethod_ping(UZModuleContext moduleContext) {
        try {
            String ip = moduleContext.optString("target");
            // A missing target is reported through error with code 6, and no process is started.
            if (TextUtils.isEmpty(ip)) {
                JSONObject error = new JSONObject();
                error.put("code", 6);
                error.put("msg", "JS传递的主机参数为空");
                moduleContext.error(null, error, true);
                return;
            }

            int result = -1;
            Process proc = null;
            String errorMsg = null;
            try {
                // target is passed as a single argument so it cannot add ping options
                String[] command = {"ping", "-c", "1", "-i", "0.2", "-W", "1", ip};
                proc = Runtime.getRuntime().exec(command);
                // waitFor blocks the calling thread until ping exits; -c 1 sends one packet and -W
                // 1 waits up to one second for the reply.
                result = proc.waitFor();
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
                if (logErrors){
                    Log.e("PingModule", e.getMessage());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
                if (logErrors){
                    Log.e("PingModule", e.getMessage());
                }
            } finally {
                // The process is destroyed on every path, including after an exception.
                if (proc != null) {
                    proc.destroy();
                }
            }

            // Exit code 0 gives status true. Otherwise a non-empty exception message gives error
            // code 99, and a plain nonzero exit, such as 1 when no reply came, gives status false;
            // result stays -1 if exec or waitFor threw.
            if (result == 0) {
                JSONObject json_result = new JSONObject();
                json_result.put("status", true);
                moduleContext.success(json_result, true);
            } else {
                if (!TextUtils.isEmpty(errorMsg)) {
                    JSONObject error = new JSONObject();
                    error.put("code", 99);
                    error.put("msg", errorMsg);
                    moduleContext.error(null, error, true);
                } else {
                    JSONObject json_result = new JSONObject();
                    json_result.put("status", false);
                    moduleContext.success(json_result, true);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (logErrors){
                Log.e("Ping", e.getMessage());
            }
        }
    }

    /**
     * 对应JS模块方法：pingTest(moduleContext);
     * moduleContext.target,moduleContext.size,moduleContext.time,moduleContext.timeout
     * @param moduleContext
     */
    public void jsmethod_pingTest(final UZModuleContext moduleContext) {
        try {
            String target = moduleContext.optString("target");
            if (TextUtils.isEmpty(target)) {
                JSONObject error = new JSONObject();
                error.put("code", 6);
                error.put("msg", "JS传递的主机参数为空");
                moduleContext.error(null, error, true);
                return;
            }
            // size is read as a string while time and timeout are read as ints; all four are
            // copied into the request JSON.
            final String ping_size = moduleContext.optString("size");
            final int time = moduleContext.optInt("time");
            final int timeout = moduleContext.optInt("timeout");
            JSONObject json = new JSONObject();
            json.put("target", target);
            json.put("size", ping_size);
            json.put("time", time);
            json.put("timeout", timeout);

            // The anonymous callback forwards success and error unchanged to this call's context,
            // which is why moduleContext is final.
            pingHandler.pingTest(json, new JSCallBack() {
                @Override
                public void success(JSONObject ret, boolean del) {
                    moduleContext.success(ret, del);
                }

                @Override
                public void error(JSONObject ret, JSONObject err, boolean del) {
                    moduleContext.error(ret, err, del);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (logErrors) {
                Log.e("PingModule", e.getMessage());
            }
        }

    }



}
