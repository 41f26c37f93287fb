/* Stand-in for the Sigmob common SDK's SQL builder (not on Maven Central): an insert is a table and its values (bound as parameters). */
package com.czhj.sdk.common;

import android.content.ContentValues;

public class Database {
    public static class SQLiteBuider {
        public static class Insert {
            public final String table;
            public final ContentValues values;

            public Insert(String table, ContentValues values) {
                this.table = table;
                this.values = values;
            }
        }
    }
}
