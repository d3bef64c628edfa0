/*
 * Holds one rotating banner item: its key, name, display text, icon URL, target URL and version,
 * all filled in through setters and left at null or 0 until set.
 */
package com.melrolix.mobile.parser;

/**
 * 轮播广告：banner.xml中的一个item
 */
public class Banner {
    /**
     * key has a setter but no getter, so it can be written here but never read back through this
     * class.
     */
    private String key;
    private String name;
    private String text;
    private String iconurl;
    private String url;
    /**
     * A float, so versions compare as numbers; it reads as 0 when never set.
     */
    private float version;

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }
}
