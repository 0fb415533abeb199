/*
 * Bundle keys shared by GlideSlide.toBundle, which writes them, and GlideSlideFragment.onCreate,
 * which reads them.
 */
package com.ixtator.connectvty.view.slides;

public class SlideConstantas {

    public static final String ARG_TITULO = "titulo";
    public static final String ARG_DESCRIPCION = "descripcion";
    public static final String ARG_BG_COLOR = "bg_color";
    public static final String ARG_TEXT_COLOR = "text_color";
    public static final String ARG_DRAWABLE = "drawable";
    public static final String ARG_GIF = "gif";
    /**
     * onCreate checks for this key before reading the others.
     */
    public static final String ARG_LAYOUT_RES_ID = "layoutResId";
}
