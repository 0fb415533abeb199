/*
 * Holds the content and styling of one intro slide as fixed values and packs them into a Bundle
 * keyed by SlideConstantas. GlideSlideFragment.newInstance takes that Bundle as its arguments and
 * onCreate reads the values back.
 */
package com.ixtator.connectvty.view.slides;

import android.os.Bundle;

public class GlideSlide {

    private String titulo;
    private String descripcion;
    private int drawableId;
    private int bgColor;
    private int textColor;
    private int layout;

    /**
     * Package-private, so code outside this package creates slides through
     * GlideSlideBuilder.build, which fills in defaults for any value not set.
     */
    GlideSlide(String titulo,String descripcion, int bgColor, int textColor, int drawableId, int layout)
    {
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.drawableId = drawableId;
        this.layout = layout;
    }


    public Bundle toBundle()
    {
        Bundle bundle= new Bundle();

        bundle.putString(SlideConstantas.ARG_TITULO,titulo);
        bundle.putString(SlideConstantas.ARG_DESCRIPCION,descripcion);
        bundle.putInt(SlideConstantas.ARG_BG_COLOR,bgColor);
        bundle.putInt(SlideConstantas.ARG_TEXT_COLOR,textColor);
        bundle.putInt(SlideConstantas.ARG_DRAWABLE,drawableId);
        bundle.putInt(SlideConstantas.ARG_LAYOUT_RES_ID,layout);

        return bundle;
    }



}
