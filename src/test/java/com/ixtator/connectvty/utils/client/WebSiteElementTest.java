/*
 * Checks that a WebSiteElement survives a Parcel round trip with every field intact, that a Bundle
 * holding a list of them reports no file descriptors, and that an element built without a date
 * gets the time of building.
 */
package com.ixtator.connectvty.utils.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSiteElementTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        Date d = new Date(1500000000000L);
        WebSiteElement e = new WebSiteElementBuilder().setName("n").setDesc("d").setUrl("u").setIconUrl("i")
                .setType(WebSiteElement.Types.VIDEO).setColor("#fff").setCreationDate(d).createWebSiteElement();
        Parcel p = Parcel.obtain();
        e.writeToParcel(p, 0);
        // Rewinds the parcel so reading starts where writing began.
        p.setDataPosition(0);
        WebSiteElement c = WebSiteElement.CREATOR.createFromParcel(p);
        // The type is compared with the string VIDEO, and the date by value.
        assertEquals(asList("n", "d", "u", "i", "VIDEO", "#fff", d), asList(c.getName(), c.getDesc(),
                c.getUrl(), c.getIconURL(), c.getType(), c.getColor(), c.getCreationDate()));
    }

    @Test
    public void bundleOfElementsHoldsNoFileDescriptors() {
        ArrayList<WebSiteElement> sites = new ArrayList<>();
        // Sixteen elements, each with only a name set.
        for (int i = 0; i < 16; i++) sites.add(new WebSiteElementBuilder().setName("n" + i).createWebSiteElement());
        Bundle b = new Bundle();
        b.putParcelableArrayList("sites", sites);
        assertFalse(b.hasFileDescriptors());
    }

    @Test
    public void missingDateBecomesNow() {
        long before = System.currentTimeMillis();
        long t = new WebSiteElementBuilder().setName("n").createWebSiteElement().getCreationDate().getTime();
        // The date must fall between the times read just before and just after building.
        assertTrue(t >= before && t <= System.currentTimeMillis());
    }
}
