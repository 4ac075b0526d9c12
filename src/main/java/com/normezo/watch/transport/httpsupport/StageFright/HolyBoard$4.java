package com.normezo.watch.transport.httpsupport.StageFright;

import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.Comparator;

// 按item的数字标识升序排列
public class HolyBoard$4 implements Comparator<DataItem> {
    public final HolyBoard board;

    public HolyBoard$4(HolyBoard board) {
        this.board = board;
    }

    /**
     * Compares identifiers as numbers, not strings, so "9" sorts before "10".
     */
    @Override
    public int compare(DataItem lhs, DataItem rhs) {
        Long l1 = null, l2 = null;
        try {
            // An identifier that is no number counts as 0, as in HolyBaby.
            l1 = HolyBaby.parseTimeStampFromIndexIdentifier(null, lhs.getIdentifier());
            l2 = HolyBaby.parseTimeStampFromIndexIdentifier(null, rhs.getIdentifier());
            if (l1 == null) {
                l1 = 0L;
            }
            if (l2 == null) {
                l2 = 0L;
            }
            if (l1.equals(l2)) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Equal ids already returned 0 above, so only the sign of the difference matters here,
        // e.g. 3 - 7 gives -1.
        if ((l1 - l2) < 0) {
            return -1;
        }
        return 1;
    }
}
