package com.ixtator.connectvty.view.bboxes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.ixtator.connectvty.R;

import java.util.ArrayList;

import org.androidannotations.annotations.EView;

/**
 * Define la classe BboxDrawingView, que hereda de CustomCrop.
 * Duna classe pel dibuix dels bounding boxes
 * S'utilitza com un objecte de tipus View y l'habilitem amb l'etiqueta
 * @EView.
 */

@EView
public class BboxDrawingView extends CustomCrop {
    private int strokeWidth;
    private ArrayList<Rect> bboxes;

    private Paint paint;
    private boolean dibujar = false;



    //constructor de la classe BboxDrawingView
    //Obté les propietats de l'estil de la classe BboxDrawingView
    //i estableix l'amplada del traç del dibuix
    //Inicia l'ArrayList bboxes per emmagatzemar els bounding boxes
    public BboxDrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.BboxDrawingView, 0, 0);

        try {
            // The stroke width defaults to 10 px. recycle() in finally returns the TypedArray even if
            // the read throws.
            this.strokeWidth = attributes.getDimensionPixelSize(R.styleable.BboxDrawingView_bboxStrokeWidth, 10);
        } finally {
            attributes.recycle();
        }

        this.bboxes = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(strokeWidth);
        // These four calls hide handles, overlay and guides, so only the frame is drawn.
        this.setHandleSizeInDp(0); //de superclass
        this.setOverlayColor(Color.TRANSPARENT); //de superclass
        this.setGuideShowMode(CustomCrop.ShowMode.NOT_SHOW); //de superclass
        this.setFrameStrokeWeightInDp(2); //de superclass
        // A view flagged will-not-draw never gets onDraw, and the frame would never appear.
        this.setWillNotDraw(false);
    }

    //Sobreescriu el mètode onDraw
    //i només dibuixa (via la superclasse) si la variable
    //dibujar és certa
    @Override
    public void onDraw(Canvas canvas){
        // Nothing is drawn until addRect; flushRect hides the frame again.
        if(dibujar){
            super.onDraw(canvas);
        }
    }

    //Només delega a la superclasse
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    //Estableix el rectangle del marc a partir de r
    //i activa la variable booleana dibujar a true.
    public void addRect(Rect r){
        // The lock on bboxes guards mFrameRect and dibujar. invalidate() must run on the UI
        // thread.
        synchronized (bboxes) {
            // RectF(Rect) copies r, so later changes to the caller's Rect don't move the frame.
            this.mFrameRect = new RectF(r);
            this.dibujar = true;
        }
        invalidate();
    }

    //Esborra tots els rectangles de l'ArrayList de bounding boxes
    //i activa la variable booleana dibujar a false.
    public void flushRect(){
        synchronized (bboxes) {
            this.bboxes.clear();
            this.dibujar = false;
        }
        invalidate();
    }

    //Crea un objecte Path que recorre el perímetre del rectangle rect
    //en sentit horari des de la cantonada superior esquerra, començant
    //a la fracció from del perímetre i amb una llargada de la fracció percentage

    public Path createRectPath(float from, float percentage, Rect rect) {
        // from and percentage are fractions of the perimeter, walking clockwise from the top-left
        // corner. Example: for 100x50, the perimeter is 300, and from 0.25 with percentage 0.5
        // draws 25 px of the top edge, the full right edge, and 75 px of the bottom edge.
        Path p = new Path();
        float perimeter = (rect.width() + rect.height()) * 2;
        percentage *= perimeter;
        from *= perimeter;
        // from must lie in [0, 1). Otherwise no branch matches, percentage never shrinks and the
        // loop does not end. Each pass stops at a corner and starts the next edge; after the left
        // edge it wraps to 0.
        while (percentage > 0)
            if (from >= 0 && from < rect.width()) {
                p.moveTo(rect.left + from, rect.top);
                float to = Math.min(rect.left + from + percentage, rect.right);
                p.lineTo(to, rect.top);
                percentage -= to - (rect.left + from);
                from = rect.width();
            } else if (from >= rect.width() && from < rect.width() + rect.height()) {
                p.moveTo(rect.right, rect.top + from - rect.width());
                float to = Math.min(rect.top + from - rect.width() + percentage, rect.bottom);
                p.lineTo(rect.right, to);
                percentage -= to - (rect.top + from - rect.width());
                from = rect.width() + rect.height();
            } else if (from >= rect.width() + rect.height() && from < rect.width() * 2 + rect.height()) {
                p.moveTo(rect.right - (from - rect.width() - rect.height()), rect.bottom);
                float to = Math.max(rect.right - (from - rect.width() - rect.height() + percentage), rect.left);
                p.lineTo(to, rect.bottom);
                percentage -= rect.right - (from - rect.width() - rect.height()) - to;
                from = rect.width() * 2 + rect.height();
            } else if (from >= rect.width() * 2 + rect.height() && from < (rect.width() + rect.height()) * 2) {
                p.moveTo(rect.left, rect.bottom - (from - rect.width() * 2 - rect.height()));
                float to = Math.max(rect.top, rect.bottom - (from - rect.width() * 2 - rect.height() + percentage));
                p.lineTo(rect.left, to);
                percentage -= rect.bottom - (from - rect.width() * 2 - rect.height()) - to;
                from = 0;
            }
        p.close();
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so the frame cannot be dragged and touches never reach views
        // behind it.
        return true;
    }



}
