/* Stand-in for a Sigmob ad SDK database helper (not on Maven Central): runs one insert and reports the row id. */
package com.sigmob.sdk.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.czhj.sdk.common.Database;

public class a_2 {
    /** Told the new row id (-1 on failure). */
    public interface a_3 {
        void a(long rowId);
    }

    public static void c(SQLiteDatabase db, Database.SQLiteBuider.Insert insert, a_3 callback) {
        callback.a(db.insert(insert.table, null, insert.values));
    }
}
