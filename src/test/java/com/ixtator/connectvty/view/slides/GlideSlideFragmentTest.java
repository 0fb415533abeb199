/*
 * Robolectric tests for GlideSlideFragment inside the AppIntro2 host activity. Each test builds a
 * slide with GlideSlideBuilder, turns it into a Bundle for newInstance, attaches it with a
 * synchronous commit and reads the inflated views. The tests cover texts and colours, the
 * R.id.main background, the host's bar colour, image loading and recreation.
 */
package com.ixtator.connectvty.view.slides;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.paolorotolo.appintro.AppIntro2;
import com.ixtator.connectvty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GlideSlideFragmentTest {

    /**
     * Built and set up in a field initialiser, so each test method, run on its own JUnit instance,
     * gets a fresh resumed host.
     */
    private final ActivityController<AppIntro2> host = Robolectric.buildActivity(AppIntro2.class).setup();
    private final AppIntro2 intro = host.get();

    @Test
    public void slideShowsItsTextsAndColoursAndTakesNewBackground() {
        GlideSlideFragment f = show(new GlideSlideBuilder(intro).setTitulo("Apunta a la tele")
                .setDescripcion("Busca la TV").setBackGroundColor(Color.BLACK).setTextColor(Color.YELLOW));
        View v = f.requireView();
        check(v, R.id.title, "Apunta a la tele", Color.YELLOW);
        check(v, R.id.description, "Busca la TV", Color.YELLOW);
        assertEquals(Color.BLACK, background(v));
        // This change comes after the view exists, so it is expected to repaint the slide and also
        // push the colour to the host's bar.
        f.setBackgroundColor(Color.RED);
        assertEquals(Color.RED, background(v));
        assertEquals(Color.RED, intro.getBarColor());
    }

    @Test
    public void slideLoadsItsDrawableAndOutlivesItsHostsRecreation() throws Exception {
        View v = show(new GlideSlideBuilder(intro).setTitulo("Apunta a la tele")
                .setDrawable(R.drawable.connectvty_icon_round)).requireView();
        ImageView image = v.findViewById(R.id.image);
        // The drawable arrives asynchronously, so this loop runs pending main-looper tasks and
        // sleeps 20 ms at a time, for at most 5 seconds, until one appears.
        for (long end = System.currentTimeMillis() + 5000; image.getDrawable() == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());
        // Recreation rebuilds the fragment from saved state, so the title showing again proves the
        // arguments survived; no text colour was set, so white is expected.
        View again = host.recreate().get().findViewById(R.id.main);
        check(again, R.id.title, "Apunta a la tele", Color.WHITE);
    }

    @Test
    public void defaultsAndEarlyBackgroundChangeIgnored() {
        GlideSlideFragment f = GlideSlideFragment.newInstance(
                new GlideSlideBuilder(RuntimeEnvironment.getApplication()).build().toBundle());
        // The fragment has no view yet; the asserts below expect this early call to change
        // nothing, leaving the primary colour and a bar colour of 0.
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
        // commitNow runs the transaction at once, so requireView works on the next line.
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
