/*
 * Shows one intro slide inside an AppIntro2 activity. newInstance attaches a Bundle, such as one
 * from GlideSlide.toBundle, and onCreate copies its values into fields. onCreateView then inflates
 * the chosen layout, tints its main container, loads the image with Glide and fills in the title
 * and description. As an ISlideBackgroundColorHolder, it reports its starting colour and lets the
 * intro change the container and bar colour once the view exists.
 */
package com.ixtator.connectvty.view.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixtator.connectvty.R;
import com.bumptech.glide.Glide;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;

public class GlideSlideFragment extends Fragment implements ISlideBackgroundColorHolder {

    private String titulo;
    private String descripcion;
    private int drawableId;
    private int defaultBackgroundColor;
    private int textColor;
    private int layoutResId;

    private View layoutContainer;



    /**
     * Stores the bundle as fragment arguments rather than constructor parameters, because the
     * framework keeps arguments when it recreates the fragment.
     */
    public static GlideSlideFragment newInstance(Bundle bundle)
    {
        GlideSlideFragment glideSlideFragment = new GlideSlideFragment();
        glideSlideFragment.setArguments(bundle);
        return glideSlideFragment;
    }

    public GlideSlideFragment()
    {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout key marks a complete slide bundle. If it is missing, every field keeps its
        // Java default of null or 0.
        if(getArguments() != null && getArguments().containsKey(SlideConstantas.ARG_LAYOUT_RES_ID))
        {
            layoutResId = getArguments().getInt(SlideConstantas.ARG_LAYOUT_RES_ID);
            titulo = getArguments().getString(SlideConstantas.ARG_TITULO);
            descripcion = getArguments().getString(SlideConstantas.ARG_DESCRIPCION);
            drawableId = getArguments().getInt(SlideConstantas.ARG_DRAWABLE);
            defaultBackgroundColor = getArguments().getInt(SlideConstantas.ARG_BG_COLOR);
            textColor = getArguments().getInt(SlideConstantas.ARG_TEXT_COLOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(layoutResId, container, false);
        // Any layout used here must contain views with the ids main, image, title and description,
        // because each lookup below is used without a null check.
        layoutContainer = view.findViewById(R.id.main);
        layoutContainer.setBackgroundColor(defaultBackgroundColor);

            /*
            Using Glide to handle image loading.
            */

        ImageView imageView = view.findViewById(R.id.image);
        Glide.with(this)
                .load(drawableId)
                .into(imageView);


        TextView textTitleView = view.findViewById(R.id.title);
        textTitleView.setText(titulo);
        textTitleView.setTextColor(textColor);


        TextView textDescriptionView = view.findViewById(R.id.description);
        textDescriptionView.setText(descripcion);
        textDescriptionView.setTextColor(textColor);

        return view;
    }


    @Override
    public int getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // layoutContainer is set only in onCreateView, so calls made before the view is created
        // are ignored. The host activity must be an AppIntro2 for the cast on the next line.
        if(layoutContainer != null){
            layoutContainer.setBackgroundColor(backgroundColor);
            ((AppIntro2)getActivity()).setBarColor(backgroundColor);
        }
    }
}
