package com.ixtator.connectvty.view.slides;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.github.paolorotolo.appintro.AppIntro2;
import com.ixtator.connectvty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideSlideFragmentTest {

    private final AppIntro2 intro = Robolectric.buildActivity(AppIntro2.class).setup().get();

    @Test
    public void slideShowsItsTextsAndColoursAndTakesNewBackground() {
        GlideSlideFragment f = show(new GlideSlideBuilder(intro).setTitulo("Apunta a la tele")
                .setDescripcion("Busca la TV").setBackGroundColor(Color.BLACK).setTextColor(Color.YELLOW));
        View v = f.requireView();
        check(v, R.id.title, "Apunta a la tele", Color.YELLOW);
        check(v, R.id.description, "Busca la TV", Color.YELLOW);
        assertEquals(Color.BLACK, background(v));
        f.setBackgroundColor(Color.RED);
        assertEquals(Color.RED, background(v));
        assertEquals(Color.RED, intro.getBarColor());
    }

    @Test
    public void defaultsAndEarlyBackgroundChangeIgnored() {
        GlideSlideFragment f = GlideSlideFragment.newInstance(
                new GlideSlideBuilder(RuntimeEnvironment.getApplication()).build().toBundle());
        f.setBackgroundColor(Color.RED);
        add(f);
        View v = f.requireView();
        assertEquals(R.id.main, v.getId());
        assertEquals(intro.getColor(R.color.colorPrimary), background(v));
        check(v, R.id.title, "", Color.WHITE);
        assertEquals(0, intro.getBarColor());
    }

    private GlideSlideFragment show(GlideSlideBuilder b) {
        GlideSlideFragment f = GlideSlideFragment.newInstance(b.build().toBundle());
        add(f);
        return f;
    }

    private void add(GlideSlideFragment f) {
        intro.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    }

    private static int background(View v) {
        return ((ColorDrawable) v.findViewById(R.id.main).getBackground()).getColor();
    }

    private static void check(View v, int id, String text, int colour) {
        TextView t = v.findViewById(id);
        assertEquals(text, t.getText().toString());
        assertEquals(colour, t.getCurrentTextColor());
    }
}
