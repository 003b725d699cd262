/*
 * Wraps one or two values in a JSONObject and delivers it through the module context's success
 * callback, passing false as its second argument. The boolean overload always uses the key
 * "status" and calls success without a null check. The string overloads take their keys from the
 * caller and skip delivery when the context is null. A JSONException is only printed.
 */
package com.caldato.networkaddress2;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleCallBack {

	public static void callBack(UZModuleContext moduleContext, boolean netConnected) {
		JSONObject ret = new JSONObject();
		try
		{
			ret.put("status", netConnected);
			 moduleContext.success(ret, false);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static void callBack(UZModuleContext moduleContext, String value, String key) {
		JSONObject ret = new JSONObject();
		try
		{
			ret.put(key, value);
			if(moduleContext!=null){
				moduleContext.success(ret, false);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static void callBack(UZModuleContext moduleContext, String url, String title, String urlKey, String titleKey) {
		JSONObject ret = new JSONObject();
		try
		{
			ret.put(urlKey, url);
			ret.put(titleKey, title);
			if(moduleContext!=null){
				moduleContext.success(ret, false);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
