package com.normezo.watch.transport.httpsupport.StageFright;

import java.util.Comparator;

// 按标识中的时间戳升序排列
public class HolyBaby$2 implements Comparator<String> {
    public final HolyBaby baby;

    public HolyBaby$2(HolyBaby baby) {
        this.baby = baby;
    }

    /**
     * Orders identifiers by the timestamp HolyBaby parses from them, oldest first; equal
     * timestamps compare as 0.
     */
    @Override
    public int compare(String lhs, String rhs) {
        Long l1 = HolyBaby.parseTimeStampFromIndexIdentifier(baby, lhs);
        Long l2 = HolyBaby.parseTimeStampFromIndexIdentifier(baby, rhs);
        if (l1 > l2) {
            return 1;
        } else if (l1.equals(l2)) {
            return 0;
        }
        return -1;
    }
}
