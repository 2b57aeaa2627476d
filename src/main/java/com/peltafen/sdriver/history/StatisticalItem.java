package com.peltafen.sdriver.history;

import unnamed.ProtocolField;

public class StatisticalItem implements Comparable<StatisticalItem> {
    @ProtocolField(index = 0)
    public String title;
    @ProtocolField(index = 1)
    public int count;
    @ProtocolField(index = 2)
    public int rank;

    /**
     * Orders by rank ascending, so lower ranks come first in the list.
     */
    @Override
    public int compareTo(StatisticalItem another) {
        return this.rank - another.rank;
    }
}
