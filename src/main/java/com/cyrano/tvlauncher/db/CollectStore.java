/*
 * Stores TVSCollect records in the database file Nshenma.db through a single afinal FinalDb handle
 * that is shared by all callers through getInstance. Callers use it to save records, list every
 * record, or update the records that match a tvindex value.
 */
package com.cyrano.tvlauncher.db;

import android.content.Context;

import com.cyrano.tvlauncher.dao.bean.TVSCollect;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class CollectStore {
    private static CollectStore dbInstance;
    private FinalDb db;

    private CollectStore(Context context) {
        db = FinalDb.create(context, "Nshenma.db");
    }

    public static CollectStore getInstance(Context context) {
        // The store is created on the first call only. Later calls return that same instance and
        // ignore their context argument.
        if (dbInstance == null)
            dbInstance = new CollectStore(context);
        return dbInstance;
    }

    /**
     * Updates rows whose tvindex equals index; index 3 gives the clause "tvindex=3".
     */
    public void updateByIndex(int index, TVSCollect collect) {
        db.update(collect, "tvindex=" + index);
    }

    public void save(TVSCollect object) {
        db.save(object);
    }

    public List<TVSCollect> findAll() {
        return db.findAll(TVSCollect.class);
    }
}
