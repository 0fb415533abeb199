/*
 * Holds one website entry sent by the server: name, description, URL, icon URL, type, background
 * color and creation date. Gson maps the bg_color JSON key onto color, LitePalSupport lets LitePal
 * store the entry, and Parcelable lets it pass between Android components. writeToParcel writes an
 * element and CREATOR reads it back by handing the parcel to WebSiteElementBuilder.setIn, so both
 * must keep the same field order.
 */
package com.ixtator.connectvty.utils.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * Clase que es utilizada por el servidor para representar un sitio web.
 *
 * */
@SuppressWarnings("UnusedDeclaration")
public class WebSiteElement extends LitePalSupport implements Parcelable {

    /**
     * Rebuilds an element by reading the parcel through the builder, in the same order that
     * writeToParcel wrote it.
     */
    public static final Parcelable.Creator<WebSiteElement> CREATOR = new Parcelable.Creator<WebSiteElement>() {
        public WebSiteElement createFromParcel(Parcel in) {
            return new WebSiteElementBuilder().setIn(in).createWebSiteElement();
        }

        public WebSiteElement[] newArray(int size) {
            return new WebSiteElement[size];
        }
    };
    /**
     * Known values for the type field.
     */
    public static class Types {
        public static final String BG_IMG = "BGIMG";
        public static final String URL = "URL";
        public static final String VIDEO = "VIDEO";
    }
    private String name;
    private String desc;
    private String url;
    private String iconURL;
    private String type;
    @SerializedName("bg_color")
    private String color;
    private Date creationDate;

    public WebSiteElement(String name, String desc, String url, String iconURL, String type, String color, Date creationDate) {
        this.name = name;
        this.desc = desc;
        this.url = url;
        this.iconURL = iconURL;
        this.type = type;
        this.color = color;
        // A null date becomes the current time, so an element built without a date is dated at its
        // construction.
        if (creationDate == null)
            this.creationDate = new Date();
        else this.creationDate = creationDate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(iconURL);
        dest.writeString(type);
        dest.writeString(color);
        // The date is written as epoch milliseconds and setIn turns it back into a Date.
        // getTimeNotNull writes the current time in place of a null date, so the parcel always
        // holds a long at this position.
        dest.writeLong(getTimeNotNull().getTime());
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    private Date getTimeNotNull() {
        return creationDate != null? creationDate: new Date();
    }
}
