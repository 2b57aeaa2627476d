package com.peltafen.sdriver.support;

import unnamed.CommonUtils2;
import unnamed.ProtocolField;

public class NewsItem implements Comparable<NewsItem> {
    @ProtocolField(index = 0)
    public int sortOrder;

    @ProtocolField(index = 1)
    public String title;

    @ProtocolField(index = 2)
    public String content;

    @ProtocolField(index = 3)
    public long timestamp;

    @ProtocolField(index = 4)
    public String url;

    @Override
    public int compareTo(NewsItem another) {
        // Passes the other item's sortOrder first to compareDescending; order depends only on
        // sortOrder.
        return CommonUtils2.compareDescending(another.sortOrder, sortOrder);
    }
}
