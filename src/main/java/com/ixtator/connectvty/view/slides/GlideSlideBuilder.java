/*
 * Builds a GlideSlide step by step: each setter stores one value and returns the same builder so
 * calls can be chained, and build passes the current values to the GlideSlide constructor. Values
 * never set keep the field defaults. build does not reset anything, so later builds reuse the
 * values from earlier calls.
 */
package com.ixtator.connectvty.view.slides;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.ixtator.connectvty.R;

public class GlideSlideBuilder {

    private String titulo = "";
    private String descripcion = "";
    private int bgColor;
    private int textColor = Color.WHITE;
    private int drawableId;
    private int layout = R.layout.glide_fragment;

    /**
     * A Context is needed only here, to turn the primary colour resource into the default
     * background colour.
     */
    public GlideSlideBuilder(Context context)
    {
        bgColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public GlideSlideBuilder setTitulo(String titulo)
    {
        this.titulo = titulo;
        return this;
    }

    public GlideSlideBuilder setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
        return this;
    }

    public GlideSlideBuilder setBackGroundColor(int bgColor)
    {
        this.bgColor = bgColor;
        return this;
    }

    public GlideSlideBuilder setTextColor(int textColor)
    {
        this.textColor = textColor;
        return this;
    }

    public GlideSlideBuilder setDrawable(int drawableId)
    {
        this.drawableId = drawableId;
        return this;
    }

    public GlideSlideBuilder setLayout(int layout)
    {
        this.layout = layout;
        return this;
    }

    public GlideSlide build()
    {
        return new GlideSlide(titulo, descripcion, bgColor, textColor, drawableId, layout);
    }

}
