package com.ixtator.connectvty.view.bboxes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vista de retall: dibuixa la capa fora del marc mFrameRect, el marc,
 * les nanses de les cantonades i les guies en terços.
 * Les mides es donen en dp i es passen a px amb la densitat de la pantalla.
 */
public class CustomCrop extends View {
    public enum ShowMode { SHOW_ALWAYS, NOT_SHOW }

    protected RectF mFrameRect;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mOverlayColor = 0xBB000000;
    private int mHandleSizeDp = 14;
    private int mFrameStrokeWeightDp = 1;
    private ShowMode mGuideShowMode = ShowMode.SHOW_ALWAYS;

    public CustomCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleSizeInDp(int handleSizeDp) {
        mHandleSizeDp = handleSizeDp;
        invalidate();
    }

    public void setOverlayColor(int overlayColor) {
        mOverlayColor = overlayColor;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        mGuideShowMode = mode;
        invalidate();
    }

    public void setFrameStrokeWeightInDp(int weightDp) {
        mFrameStrokeWeightDp = weightDp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF f = mFrameRect;
        if (f == null) return;
        float d = getResources().getDisplayMetrics().density;

        //capa: tota la vista menys el marc (EVEN_ODD buida el rectangle interior)
        Path overlay = new Path();
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        overlay.addRect(f, Path.Direction.CW);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mOverlayColor);
        canvas.drawPath(overlay, mPaint);

        //nanses: quadrats plens centrats a les cantonades (mida 0, cap nansa)
        mPaint.setColor(Color.WHITE);
        float h = mHandleSizeDp * d / 2;
        if (h > 0)
            for (float x : new float[]{f.left, f.right})
                for (float y : new float[]{f.top, f.bottom})
                    canvas.drawRect(x - h, y - h, x + h, y + h, mPaint);

        //marc i guies que el divideixen en terços
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mFrameStrokeWeightDp * d);
        canvas.drawRect(f, mPaint);
        if (mGuideShowMode == ShowMode.SHOW_ALWAYS)
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3, y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, mPaint);
                canvas.drawLine(f.left, y, f.right, y, mPaint);
            }
    }
}
