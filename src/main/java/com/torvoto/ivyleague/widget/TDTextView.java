package com.torvoto.ivyleague.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose background is a rounded shape in a fill and a stroke colour, for example the
 * round "<" and ">" buttons that turn orange on focus.
 */
public class TDTextView extends TextView {
    private static final int STROKE_WIDTH = 2;

    public TDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSolidAndStrokeColor(int solidColor, int strokeColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(solidColor);
        background.setStroke(STROKE_WIDTH, strokeColor);
        // Half the height makes the ends fully round.
        background.setCornerRadius(getHeight() / 2f);
        setBackground(background);
    }
}
