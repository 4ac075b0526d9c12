/*
 * Checks that BaseModelManager subclasses, obtained through the static getManager factory, persist
 * the watch data beans through ActiveAndroid and read them back unchanged. getManager returns one
 * shared instance per manager class and refuses a class without a public constructor with
 * IllegalArgumentException. Each test initializes ActiveAndroid before it runs and disposes it
 * afterwards. Beans are built either through setters or by Gson from watch JSON, and the tests
 * show that save, get and delete work the same on both, including how each bean's unique columns
 * behave on conflict.
 */
package com.normezo.watch.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** ui-ota J6/J7: the watch's data beans, parsed by Gson, stored and read back through BaseModelManager. */
@RunWith(RobolectricTestRunner.class)
public class BaseModelManagerTest {
    /**
     * These empty subclasses fix the generic bean type, and each class is its own key for
     * getManager.
     */
    public static class HealthManager extends BaseModelManager<HealthDataItem> {
    }

    public static class HRManager extends BaseModelManager<HealthHRDataItem> {
    }

    public static class SportManager extends BaseModelManager<SportSummary> {
    }

    public static class VO2Manager extends BaseModelManager<VO2maxDataItem> {
    }

    public static class LoadManager extends BaseModelManager<SportLoadDataItem> {
    }

    public static class PrivateManager extends BaseModelManager<HealthDataItem> {
        /**
         * The private constructor is what makes getManager refuse this class in the last test.
         */
        private PrivateManager() {
        }
    }

    @Before
    public void setUp() {
        // Initialized before each test so that every manager call has a database to work on.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        // Disposed after each test, so the next setUp initializes ActiveAndroid again.
        ActiveAndroid.dispose();
    }

    /**
     * Builds a health row whose date and device id decide whether a save conflicts; the data bytes
     * and sync state are fixed so a round trip can be compared field by field.
     */
    private static HealthDataItem health(String date, String did) {
        HealthDataItem item = new HealthDataItem(date);
        item.setDId(did);
        item.setData(new byte[]{1, 2, 3});
        item.setSynced(HealthDataItem.SYNCED_WATCH);
        return item;
    }

    @Test
    public void savesGetsAndDeletesRows() {
        HealthManager manager = (HealthManager) BaseModelManager.getManager(HealthManager.class);
        // For a given class, getManager returns the same instance on every call.
        assertSame(manager, BaseModelManager.getManager(HealthManager.class));

        HealthDataItem item = health("2026-12-01", "watch-1");
        // save returns true on success and leaves the bean with the id that get uses below.
        assertTrue(manager.save(item));
        HealthDataItem loaded = manager.get(HealthDataItem.class, item.getId());
        assertEquals("2026-12-01", loaded.getDate());
        assertEquals("watch-1", loaded.getDId());
        assertArrayEquals(new byte[]{1, 2, 3}, loaded.getData());
        assertEquals(HealthDataItem.SYNCED_WATCH, loaded.getSynced());

        // Saving a row that is already stored updates it in place: the re-read under the same id
        // shows SYNCED_ALL.
        loaded.setSynced(HealthDataItem.SYNCED_ALL);
        assertTrue(manager.save(loaded));
        assertEquals(HealthDataItem.SYNCED_ALL, manager.get(HealthDataItem.class, item.getId()).getSynced());

        manager.delete(loaded);
        assertNull(manager.get(HealthDataItem.class, item.getId()));

        HealthDataItem other = health("2026-12-02", "watch-1");
        manager.save(other);
        // delete also works from a class and an id, without a loaded instance.
        manager.delete(HealthDataItem.class, other.getId());
        assertNull(manager.get(HealthDataItem.class, other.getId()));
    }

    @Test
    public void savesListInOneTransactionAndDeletesAll() {
        SportManager manager = (SportManager) BaseModelManager.getManager(SportManager.class);
        SportSummary run = new Gson().fromJson("{\"trackid\":1700000000,\"source\":\"watch\",\"type\":1}", SportSummary.class);
        SportSummary walk = new Gson().fromJson("{\"trackid\":1700003600,\"source\":\"watch\",\"type\":6}", SportSummary.class);

        // A list save reports one boolean for the whole batch, and both beans get ids that resolve
        // afterwards.
        assertTrue(manager.save(Arrays.asList(run, walk)));
        assertNotNull(manager.get(SportSummary.class, run.getId()));
        assertNotNull(manager.get(SportSummary.class, walk.getId()));

        manager.deleteAll(SportSummary.class);
        assertNull(manager.get(SportSummary.class, run.getId()));
        assertNull(manager.get(SportSummary.class, walk.getId()));
    }

    @Test
    public void uniqueGroupsAbortOrReplaceAsDeclared() {
        HealthManager health = (HealthManager) BaseModelManager.getManager(HealthManager.class);
        // Same date and device id: the second insert returns false, while a different device id on
        // the same date is accepted, so the conflict covers both columns and the new row is
        // refused.
        assertTrue(health.save(health("2026-12-01", "watch-1")));
        assertFalse(health.save(health("2026-12-01", "watch-1")));
        assertTrue(health.save(health("2026-12-01", "watch-2")));

        HRManager hr = (HRManager) BaseModelManager.getManager(HRManager.class);
        HealthHRDataItem sample = new HealthHRDataItem();
        sample.setTimestamp(1700000000L);
        sample.setDId("watch-1");
        HealthHRDataItem again = new HealthHRDataItem();
        again.setTimestamp(1700000000L);
        again.setDId("watch-1");
        assertTrue(hr.save(sample));
        // Heart-rate samples with the same timestamp and device id also refuse the second save.
        assertFalse(hr.save(again));

        VO2Manager vo2 = (VO2Manager) BaseModelManager.getManager(VO2Manager.class);
        VO2maxDataItem first = new Gson().fromJson("{\"dayId\":\"2026-12-01\",\"vo2_max_run\":41.5}", VO2maxDataItem.class);
        VO2maxDataItem second = new Gson().fromJson("{\"dayId\":\"2026-12-01\",\"vo2_max_run\":43.0}", VO2maxDataItem.class);
        assertTrue(vo2.save(first));
        // VO2 rows for the same day replace instead: both saves succeed, the first row's id no
        // longer resolves, and the stored value is 43.0 from the newer bean.
        assertTrue(vo2.save(second));
        assertNull(vo2.get(VO2maxDataItem.class, first.getId()));
        assertEquals(43.0f, vo2.get(VO2maxDataItem.class, second.getId()).getVo2maxRun(), 0f);
    }

    @Test
    public void watchJsonParsedByGsonIsStoredAsRead() {
        // Gson maps the watch's field names onto the bean, and the getters read them under their
        // own names; for example currnetDayTrainLoad 120 comes back from getDailyTL and wtlSum 700
        // from getWeeklyTLSum.
        String json = "{\"dayId\":\"2026-12-03\",\"currnetDayTrainLoad\":120,\"wtlSum\":700,"
                + "\"wtlSumOptimalMin\":400,\"wtlSumOptimalMax\":900,\"wtlSumOverreaching\":1100,\"updateTime\":1764700000000}";
        SportLoadDataItem load = new Gson().fromJson(json, SportLoadDataItem.class);
        LoadManager manager = (LoadManager) BaseModelManager.getManager(LoadManager.class);
        assertTrue(manager.save(load));

        SportLoadDataItem stored = manager.get(SportLoadDataItem.class, load.getId());
        assertEquals("2026-12-03", stored.getDate());
        assertEquals(120, stored.getDailyTL());
        assertEquals(700, stored.getWeeklyTLSum());
        assertEquals(400, stored.getWeeklyTLSumOptimalMin());
        assertEquals(900, stored.getWeeklyTLSumOptimalMax());
        assertEquals(1100, stored.getWeeklyTLSumOverreaching());
        assertEquals(1764700000000L, stored.getUpdateTime());

        VO2maxDataItem vo2 = new Gson().fromJson("{\"dayId\":\"2026-12-03\",\"vo2_max_walking\":30.5}", VO2maxDataItem.class);
        // A field absent from the JSON keeps the bean's own default, -1.0 for the run value, while
        // the walking value 30.5 is read from vo2_max_walking.
        assertEquals(-1.0f, vo2.getVo2maxRun(), 0f);
        assertEquals(30.5f, vo2.getVo2maxWalk(), 0f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void managerWithoutPublicConstructorIsRefused() {
        BaseModelManager.getManager(PrivateManager.class);
    }
}
