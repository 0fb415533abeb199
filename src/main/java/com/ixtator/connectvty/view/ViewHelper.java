package com.ixtator.connectvty.view;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class ViewHelper {

    /**
     * Reduce strings by inserting newlines to prevent multiple-line text from breaking the titlebar
     */
    public static String adjustStringToTextViewWidth(Activity activity, String s, TextView titleBarText){
        Paint textPaint = titleBarText.getPaint();
        Rect bounds = new Rect();

        textPaint.getTextBounds(s, 0, s.length(), bounds);
        int widthText = bounds.width();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //Ancho pixels actual
        int x = metrics.widthPixels;
        //un poco de margen
        x -= 100;

        if(widthText > x){
            //length : s length = x : widthText
            int length = (x * s.length()) / widthText;
            // Breaks after every full run of length characters; a shorter tail is left as is.
            return s.replaceAll("(.{" + length + "})", "$1\n");
        }
        return s;
    }
}
