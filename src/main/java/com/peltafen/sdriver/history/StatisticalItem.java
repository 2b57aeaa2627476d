/*
 * Holds one statistics row (title, trip count, rank); compareTo sorts rows by ascending rank, e.g.
 * rank 2 before 5.
 */
package com.peltafen.sdriver.history;

import unnamed.FieldIndex;

public class StatisticalItem implements Comparable<StatisticalItem> {
    @FieldIndex(index = 0)
    public String title;
    @FieldIndex(index = 1)
    public int count;
    @FieldIndex(index = 2)
    public int rank;

    @Override
    public int compareTo(StatisticalItem another) {
        return this.rank - another.rank;
    }
}
