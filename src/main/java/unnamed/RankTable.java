package unnamed;

import android.util.SparseIntArray;

/**
 * Title of each driver rank that UpdateStateAck.rank carries, as a string resource.
 */
public class RankTable {
    public static final SparseIntArray titles = new SparseIntArray();

    static {
        titles.put(0, R.string.rank_title_0);
        titles.put(1, R.string.rank_title_1);
        titles.put(2, R.string.rank_title_2);
        titles.put(3, R.string.rank_title_3);
    }
}
