/*
 * An immutable menu item whose five values are all given in one constructor call; only name, URL
 * and icon can be read back.
 */
package com.melrolix.mobile.parser;

/**
 * 菜单项：android_jx.xml中的一个item
 */
public class DataBean {
    private String name;
    private String url;
    private String icon;
    /**
     * idx and iconver are stored but have no getters, so nothing outside this class can read them
     * through it.
     */
    private int idx;
    private float iconver;

    public DataBean(String name, String url, String icon, int idx, float iconver) {
        this.name = name;
        this.url = url;
        this.icon = icon;
        this.idx = idx;
        this.iconver = iconver;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
