/*
 * Checks the rules the sync logic relies on, using the real cache and report-list classes. It
 * covers how cached items are found by state, flag or identifier, how an old-format report list
 * turns into the newer format, and how an item's "target" extra splits into a package and its
 * actions. Each test builds its own data inline and needs no network or link.
 */
package com.normezo.watch.transport.httpsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.normezo.watch.transport.httpsupport.StageFright.ReportListInfo;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** The rules the sync rests on: cache queries by state and flag, report lists of both versions, sync targets. */
@RunWith(RobolectricTestRunner.class)
public class CacheAndReportListTest {

    @Test
    public void cacheQueriesByStateAndFlag() {
        DataCacher cacher = DataCacher.getInstance(RuntimeEnvironment.getApplication());
        DataItem plain = new DataItem("1", "a", "com.example", null);
        plain.setState(3);
        DataItem cached = new DataItem("2", "a", "com.example", null);
        cached.setState(3);
        cached.addFlags(4);
        cacher.save(plain);
        cacher.save(cached);
        // query(3, 0) returns both items in state 3, so a zero flag filters nothing. query(3, 4)
        // returns only the item carrying flag 4.
        assertEquals(2, cacher.query(3, 0).size());
        assertEquals("2", cacher.query(3, 4).get(0).getIdentifier());
        assertEquals(1, cacher.query(3, 4).size());
        // The lookup by identifier also matches on state: item "1" is in state 3, so asking for
        // state 2 gives null until the item is saved again in state 2.
        assertNull(cacher.query("1", 2));
        plain.setState(2);
        cacher.save(plain);
        assertEquals("1", cacher.query("1", 2).getIdentifier());
        // Saving the same item again replaces the stored entry and adds no copy, so state 3 now
        // holds only item "2".
        assertEquals(1, cacher.query(3).size());
    }

    @Test
    public void oldReportListIsTranslatedAndTargetsAreParsed() {
        // Each from call sets the static version, 0 here and 1 below, which is why getVersion is
        // checked right after each call.
        ReportListInfo v0 = ReportListInfo.from("7,5", true);
        assertEquals(0, ReportListInfo.getVersion());
        ReportListInfo v1 = ReportListInfo.from(ReportListInfo.translateV0TOV1(v0, 1).flatten(), true);
        assertEquals(1, ReportListInfo.getVersion());
        assertEquals("7", v1.getItems().get(0).getIdentifier());
        assertEquals(v1, ReportListInfo.translateV0TOV1(v0, 1));

        DataItem item = new DataItem();
        item.addExtraPair("target", "com.example#a,b");
        // The target is split at '#', and the comma stays in the action part. trackTargetActionSet
        // then splits that part at commas into {"a", "b"}.
        assertEquals(Arrays.asList("com.example", "a,b"), Arrays.asList(item.trackTargetPackageAndAction()));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), item.trackTargetActionSet());
    }
}
