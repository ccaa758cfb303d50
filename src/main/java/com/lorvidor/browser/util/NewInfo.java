/*
 * Chainable news item whose setters return this. Items sort newest first by comparing the date
 * strings as text, and entries without a date, such as ad slots, are pushed to the end.
 */
package com.lorvidor.browser.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条新闻（或一个广告位）。排序按日期从新到旧，日期是 "yyyy-MM-dd HH:mm" 这样可按文字比较的格式；
 * 没有日期的（广告位）排在最后
 */
public class NewInfo implements Comparable<NewInfo> {

    private String url;                             // 新闻链接
    private String source;                          // 来源
    private List<String> images = new ArrayList<>();    // 图片链接
    private String title;                           // 标题
    private String summary;                         // 摘要
    private String date;                            // 日期
    private String category;                        // 分类
    private boolean ad;                             // 是否广告位

    public NewInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public NewInfo setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * Stores the given list itself, replacing the empty default list; passing null makes getImages
     * return null.
     */
    public NewInfo setImages(List<String> images) {
        this.images = images;
        return this;
    }

    public NewInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public NewInfo setDate(String date) {
        this.date = date;
        return this;
    }

    public NewInfo setCategory(String category) {
        this.category = category;
        return this;
    }

    public NewInfo setAd(boolean ad) {
        this.ad = ad;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getDate() {
        return date;
    }

    public boolean isAd() {
        return ad;
    }

    @Override
    public int compareTo(NewInfo other) {
        // This undated and other dated returns 1, so this sorts later; this dated and other
        // undated returns -1; both undated return 0.
        if (date == null || other.date == null) {
            return date == null ? (other.date == null ? 0 : 1) : -1;
        }
        // The arguments are swapped to reverse the natural order: if this date string is greater,
        // meaning later, than other's, the result is negative and this item comes first.
        return other.date.compareTo(date);
    }
}
