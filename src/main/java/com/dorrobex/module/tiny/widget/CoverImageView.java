/*
 * Lets a colour or bitmap sit behind the picture, so it shows wherever the picture is missing or
 * does not cover the view.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

/** A video's cover: its picture (setImageUrl) over a background colour or placeholder picture. */
public class CoverImageView extends SmartImageView {

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyBackgroundImage(Bitmap bitmap) {
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void setMyBackgroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
        // one not in #RRGGBB or #AARRGGBB form.
        setBackgroundColor(Color.parseColor(color));
    }
}
