package com.caldato.networkaddress2;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleCallBack {

	/**
	 * Reports {"status": netConnected}; passing false keeps the JS callback registered.
	 */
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

	/**
	 * The value comes before its key: (ctx, "1", "type") gives {"type": "1"}.
	 */
	public static void callBack(UZModuleContext moduleContext, String type, String key) {
		JSONObject ret = new JSONObject();
		try
		{
			ret.put(key, type);
			if(moduleContext!=null){
				moduleContext.success(ret, false);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each value precedes its key argument, as in the two-field overload above.
	 */
	public static void callBack(UZModuleContext moduleContext, String url, String title, String url1, String title1) {
		JSONObject ret = new JSONObject();
		try
		{
			ret.put(url1, url);
			ret.put(title1, title);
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
