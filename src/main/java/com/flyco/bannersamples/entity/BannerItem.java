/*
 * Simple holder for one banner entry: an image URL, a title and an optional tag object for caller
 * data.
 */
package com.flyco.bannersamples.entity;

public class BannerItem {
    public String imgUrl;         //图片的URL地址
    public String title;          //标题
    public Object tag;

    public BannerItem() {
    }

    /**
     * Leaves tag null.
     */
    public BannerItem(String imgUrl, String title) {
        this(imgUrl, title, null);
    }

    public BannerItem(String imgUrl, String title, Object tag) {
        this.imgUrl = imgUrl;
        this.title = title;
        this.tag = tag;
    }

}
