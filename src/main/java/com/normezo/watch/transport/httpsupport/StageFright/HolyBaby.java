/*
 * Represents one report of a sync and the ordered identifiers of the items it still has to upload.
 * The factory builds one per entry of the collected map, registers it with the board and the
 * monitor, then starts the board on the first target the monitor hands back. From then on the
 * board calls nextHomeWork and finishHomeWork as items complete, and setRead once the list is
 * empty.
 */
package com.normezo.watch.transport.httpsupport.StageFright;

import android.content.Context;

import com.normezo.watch.transport.httpsupport.model.DataItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One report of a sync: the items ("home work") to upload, oldest first. */
public class HolyBaby {
    private final String identifier;
    private final String parent;
    private final List<String> homeWork = new ArrayList<>();
    private volatile boolean read;

    HolyBaby(String identifier, String parent) {
        this.identifier = identifier;
        this.parent = parent;
    }

    /**
     * Parses the identifier as a number and returns 0 when it is not one, e.g. "1700" gives 1700
     * and "abc" gives 0. The baby argument is not read, so callers pass null.
     */
    static Long parseTimeStampFromIndexIdentifier(HolyBaby baby, String identifier) {
        try {
            return Long.valueOf(identifier);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** One baby per collected report, its home work in item order; the first baby starts flying. */
    public static HashSet<String> zygoteAddAndFillHomeWorkAndKickToFly(Context context, ProcessStateMonitor monitor,
                                                                      ConcurrentHashMap map, HolyBoard board) {
        HashSet<String> born = new HashSet<>();
        // The map is raw: each key is cast to the baby's identifier string and each value to a set
        // of ReportListInfo.
        for (Object o : map.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
            List<DataItem> items = new ArrayList<>();
            for (Object info : (HashSet<?>) entry.getValue()) items.addAll(((ReportListInfo) info).getItems());
            Collections.sort(items, new HolyBoard.IdentifierOrder(board));
            HolyBaby baby = new HolyBaby((String) entry.getKey(), monitor.targetWho());
            for (DataItem item : items) {
                // An identifier already listed is skipped, so an item that appears in two report
                // lists of one entry is uploaded only once.
                if (!baby.homeWork.contains(item.getIdentifier())) baby.homeWork.add(item.getIdentifier());
            }
            // Collections.sort is stable, so identifiers with equal timestamps, such as
            // non-numeric ones that parse to 0, keep the order of the first sort.
            Collections.sort(baby.homeWork, new TimeStampOrder(baby));
            board.addBaby(baby);
            monitor.addHolyBaby(baby, baby.homeWork.size());
            born.add(baby.identifier);
        }
        // Only the first queued baby is started here. Each later baby is started by HolyBoard when
        // the one before it runs out of work.
        String first = monitor.pollHolyParentTarget();
        if (first != null) board.kickToFly(board.getTaskManager(), monitor, first);
        return born;
    }

    public String parent() {
        return parent;
    }

    public String getIdentifier() {
        return identifier;
    }

    public synchronized void finishHomeWork(Context context, String identifier) {
        homeWork.remove(identifier);
    }

    /**
     * Peeks without removing. The head leaves only through finishHomeWork, so the board keeps
     * getting the same item until it reports that item done.
     */
    public synchronized String nextHomeWork() {
        return homeWork.isEmpty() ? null : homeWork.get(0);
    }

    boolean isRead() {
        return read;
    }

    void setRead() {
        read = true;
    }

    // 按标识中的时间戳升序排列
    public static class TimeStampOrder implements Comparator<String> {
        public final HolyBaby baby;

        public TimeStampOrder(HolyBaby baby) {
            this.baby = baby;
        }

        /**
         * Orders identifiers by the timestamp HolyBaby parses from them, oldest first; equal
         * timestamps compare as 0.
         */
        @Override
        public int compare(String lhs, String rhs) {
            Long lhsTime = HolyBaby.parseTimeStampFromIndexIdentifier(baby, lhs);
            Long rhsTime = HolyBaby.parseTimeStampFromIndexIdentifier(baby, rhs);
            if (lhsTime > rhsTime) {
                return 1;
            } else if (lhsTime.equals(rhsTime)) {
                return 0;
            }
            return -1;
        }
    }
}
