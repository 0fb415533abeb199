/*
 * Checks the list adapter's rows: title and description texts, and a round icon layer tinted with
 * the element's colour, or the app's primary colour when none is set. It also checks that a
 * recycled row is reused with its holder. Finally it checks that an icon downloaded from a local
 * server replaces the placeholder and comes out circle-cropped.
 */
package com.ixtator.connectvty.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtator.connectvty.R;
import com.ixtator.connectvty.utils.client.WebSiteElementBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebSiteElementListAdapterTest {

    @Test
    public void rowsShowTextsAndTintedCircle() {
        Application app = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(app);
        WebSiteElementListAdapter a = new WebSiteElementListAdapter(app, Arrays.asList(
                new WebSiteElementBuilder().setName("BBC").setDesc("news").createWebSiteElement(),
                new WebSiteElementBuilder().setName("Netflix").setDesc("films").setColor("#E50914").createWebSiteElement()));
        // Each row is inflated fresh, with no view to recycle.
        View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent);
        // BBC sets no colour, so its circle takes colorPrimary.
        check(r0, "BBC", "news", app.getColor(R.color.colorPrimary));
        check(r1, "Netflix", "films", Color.parseColor("#E50914"));
        // a recycled row keeps its holder and shows the new element
        Object holder = r0.getTag();
        // Passing r0 back for position 1 must return r0 itself, now showing Netflix.
        assertSame(r0, a.getView(1, r0, parent));
        assertSame(holder, r0.getTag());
        check(r0, "Netflix", "films", Color.parseColor("#E50914"));
    }

    @Test
    public void iconFromTheServerReplacesThePlaceholder() throws Exception {
        // A 16x16 all-blue PNG is served for any path from a local server on a free port.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Sends the exact PNG length before the bytes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://localhost:" + server.getAddress().getPort() + "/icon.png";
        ImageView image = new WebSiteElementListAdapter(app, Collections.singletonList(new WebSiteElementBuilder()
                .setName("BBC").setIconUrl(url).createWebSiteElement())).getView(0, null, new ListView(app))
                .findViewById(R.id.icon_image);
        // The placeholder is a LayerDrawable; polls for up to 5 s, idling the main looper so the
        // loaded icon can be set there.
        for (long end = System.currentTimeMillis() + 5000; image.getDrawable() instanceof LayerDrawable && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop(0);
        // After the download the icon must be a plain bitmap.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre keeps the served blue.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0))); // circle-cropped
    }

    private static void check(View row, String title, String desc, int color) {
        assertEquals(title, ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals(desc, ((TextView) row.findViewById(R.id.description_text)).getText().toString());
        // The icon's drawable is a layer list whose circle layer is looked up by id.
        LayerDrawable d = (LayerDrawable) ((ImageView) row.findViewById(R.id.icon_image)).getDrawable();
        GradientDrawable circle = (GradientDrawable) d.findDrawableByLayerId(R.id.screenizer_icon_round_circle);
        // The circle's colour is read from the default of its colour state list.
        assertEquals(color, circle.getColor().getDefaultColor());
    }
}
