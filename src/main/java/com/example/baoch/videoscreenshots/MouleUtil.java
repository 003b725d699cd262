package com.example.baoch.videoscreenshots;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MouleUtil {

    /**
     * widget:// files are read where the module's widget folder lies.
     */
    public static String getReadPath(UzVideoScreenshotsProject module, String widgetUrl) {
        // Keeps the text from "widget:" on and drops any prefix. A URL without it gives indexOf
        // -1, and substring(-1) throws StringIndexOutOfBoundsException.
        return module.makeRealPath(widgetUrl.substring(widgetUrl.indexOf("widget:")));
    }

    /**
     * Writes the bitmap to dir/name (PNG when the name ends in .png, else JPEG), and with toAlbum
     * also into the system album. Gives the saved path, or null when it could not be written.
     */
    public static String saveImageToGallery(UZModuleContext moduleContext, Context context, Bitmap bitmap,
                                            String dir, String name, boolean toAlbum) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // mkdirs' result is not checked; a folder that cannot be made surfaces as the
            // IOException below, which returns null.
            folder.mkdirs();
        }
        File file = new File(folder, name);
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
            if (!bitmap.compress(format, 100, fos)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (toAlbum) {
            // The album insert is a separate copy and its result is not checked; the path returned
            // is always the file's.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
        }
        return file.getAbsolutePath();
    }

    /**
     * Reports {"status": status, "path": path}; the callback stays registered.
     */
    public static void CallBack(UZModuleContext moduleContext, boolean status, String path) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            ret.put("path", path);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
