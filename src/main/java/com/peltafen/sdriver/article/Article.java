/*
 * Holds one article, with fields mapped by position through FieldIndex, and orders articles by
 * timestamp in compareTo.
 */
package com.peltafen.sdriver.article;

import unnamed.CommonUtils2;
import unnamed.FieldIndex;

public class Article implements Comparable<Article> {

    @FieldIndex(index = 0)
    public int articleId;

    @FieldIndex(index = 1)
    public String title;
    @FieldIndex(index = 2)
    public String category;

    @FieldIndex(index = 3)
    public long timestamp;

    @FieldIndex(index = 4)
    public String url;

    @FieldIndex(index = 5)
    public byte priority;

    @Override
    public int compareTo(final Article other) {
        // Passes the other article's timestamp first, which is the reverse of the argument order
        // in ArticleListFragment's sort comparator.
        return CommonUtils2.compareDescending(other.timestamp, timestamp);
    }
}
