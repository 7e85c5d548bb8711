/*
 * Checks CollectStore's save, updateByIndex and findAll on TVSCollect records under Robolectric,
 * each run against the current test application's database.
 */
package com.cyrano.tvlauncher;

import static org.junit.Assert.assertEquals;

import com.cyrano.tvlauncher.dao.bean.TVSCollect;
import com.cyrano.tvlauncher.db.CollectStore;

import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectStoreTest {

    /** CollectStore keeps its first database for good; each test gets the one of its own app. */
    static CollectStore freshStore() throws Exception {
        // The field name must match CollectStore's. If it is renamed, getDeclaredField throws
        // NoSuchFieldException and every caller fails.
        Field instance = CollectStore.class.getDeclaredField("dbInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return CollectStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private static TVSCollect collect(int tvindex, String name) {
        TVSCollect collect = new TVSCollect();
        collect.setTvindex(tvindex);
        collect.setName(name);
        return collect;
    }

    @Test
    public void savesUpdatesByIndexAndFindsAll() throws Exception {
        CollectStore store = freshStore();
        store.save(collect(3, "CCTV3"));
        store.save(collect(5, "CCTV5"));
        // updateByIndex finds the record by tvindex 3, not by name, and replaces its name.
        store.updateByIndex(3, collect(3, "CCTV3 高清"));
        List<TVSCollect> all = store.findAll();
        // Two records remain, in save order: the update changed the first record in place rather
        // than adding a third.
        assertEquals(2, all.size());
        assertEquals("CCTV3 高清", all.get(0).getName());
        assertEquals(3, all.get(0).getTvindex());
        assertEquals("CCTV5", all.get(1).getName());
    }
}
