/*
 * Both setters replace all four compound drawables, so an icon set earlier on another side is
 * cleared.
 */
package com.torvoto.ivyleague.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Puts an icon above or left of a TextView's text, at the icon's own size.
 */
public class TextViewUtils {

    public static void drawableTopTextView(TextView textView, int drawableRes, Context context) {
        // The arguments run left, top, right, bottom, so the icon goes in the second place.
        textView.setCompoundDrawables(null, getDrawable(drawableRes, context), null, null);
    }

    public static void drawableLeftTextView(TextView textView, int drawableRes, Context context) {
        textView.setCompoundDrawables(getDrawable(drawableRes, context), null, null, null);
    }

    private static Drawable getDrawable(int drawableRes, Context context) {
        Drawable drawable = context.getResources().getDrawable(drawableRes, context.getTheme());
        // setCompoundDrawables draws a drawable at the bounds it already has, so without this the
        // icon would have zero size and not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
