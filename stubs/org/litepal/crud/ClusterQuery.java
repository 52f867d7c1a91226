// Stand-in for LitePal's ClusterQuery: the query returned by DataSupport.where().
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    // An ArrayList of the matching rows
    public <T> List<T> find(Class<T> modelClass) {
        // Only the where clause is applied here; this stub has none of LitePal's select, order,
        // limit or offset for the query.
        Cursor cursor = Connector.getDatabase().query(Connector.tableName(modelClass), null,
                clause(conditions), args(conditions), null, null, null);
        return DataSupport.load(modelClass, cursor);
    }

    public int count(Class<?> modelClass) {
        String where = clause(conditions);
        Cursor cursor = Connector.getDatabase().rawQuery("SELECT COUNT(*) FROM "
                + Connector.tableName(modelClass) + (where == null ? "" : " WHERE " + where), args(conditions));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
