/*
 * One help or news entry, with either text content or a URL; its FieldIndex positions fix the
 * serialised field order, and compareTo orders entries by sortOrder through compareDescending.
 */
package com.peltafen.sdriver.support;

import unnamed.CommonUtils2;
import unnamed.FieldIndex;

public class NewsItem implements Comparable<NewsItem> {
    @FieldIndex(index = 0)
    public int sortOrder;

    @FieldIndex(index = 1)
    public String title;

    @FieldIndex(index = 2)
    public String content;

    @FieldIndex(index = 3)
    public long timestamp;

    @FieldIndex(index = 4)
    public String url;

    @Override
    public int compareTo(NewsItem another) {
        return CommonUtils2.compareDescending(another.sortOrder, sortOrder);
    }
}
