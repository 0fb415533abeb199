/*
 * Collects WebSiteElement fields one setter at a time and then builds the element; setIn fills
 * every field from a Parcel instead. Any field left unset stays null, and a null creation date
 * becomes the time at which createWebSiteElement runs.
 */
package com.ixtator.connectvty.utils.client;

import android.os.Parcel;

import java.util.Date;

@SuppressWarnings("UnusedReturnValue")
public class WebSiteElementBuilder {

    private String name;
    private String desc;
    private String url;
    private String iconUrl;
    private String type;
    private String color;
    private Date creationDate;

    public WebSiteElementBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public WebSiteElementBuilder setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public WebSiteElementBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebSiteElementBuilder setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public WebSiteElementBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public WebSiteElementBuilder setColor(String color) {
        this.color = color;
        return this;
    }

    public WebSiteElementBuilder setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
        return this;
    }

    /**
     * Reads in the exact order that writeToParcel writes: name, desc, url, iconURL, type, color,
     * then the date as epoch milliseconds. Changing the order on only one side shifts every value
     * into the wrong field.
     */
    public WebSiteElementBuilder setIn(Parcel in) {
        this.name = in.readString();
        this.desc = in.readString();
        this.url = in.readString();
        this.iconUrl = in.readString();
        this.type = in.readString();
        this.color = in.readString();
        this.creationDate = new Date(in.readLong());

        return this;
    }

    public WebSiteElement createWebSiteElement() {
        return new WebSiteElement(name, desc, url, iconUrl, type, color, creationDate);
    }
}
