/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the conditions and order of
 * a SELECT query, and its run: the rows as models (queryList) or their number (count). Values are
 * bound as parameters.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final Class<T> table;
    private final OperatorGroup operatorGroup = OperatorGroup.clause();
    private final List<String> orderBy = new ArrayList<>();

    Where(Class<T> table) {
        this.table = table;
    }

    public Where<T> and(SQLOperator condition) {
        operatorGroup.and(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getNameAlias().getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<String> args = new ArrayList<>();
        // Always selects every column with *, whatever the Select named; DBFlow builds the column
        // list from the Select.
        String query = "SELECT * FROM " + adapter.getTableName() + whereClause(args) + orderByClause();
        FlowCursor cursor = FlowManager.getWritableDatabaseForTable(table).rawQuery(query, args.toArray(new String[0]));
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public long count(DatabaseWrapper wrapper) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<String> args = new ArrayList<>();
        // Counts with COUNT(*) here whatever the Select named.
        String query = "SELECT COUNT(*) FROM " + adapter.getTableName() + whereClause(args);
        FlowCursor cursor = wrapper.rawQuery(query, args.toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String whereClause(List<String> args) {
        if (operatorGroup.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder(" WHERE ");
        // Values go in as ? bind arguments in this stub; DBFlow writes them into the SQL text.
        operatorGroup.appendConditionToQuery(query, args);
        return query.toString();
    }

    private String orderByClause() {
        if (orderBy.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder(" ORDER BY ");
        for (int i = 0; i < orderBy.size(); i++) {
            query.append(i > 0 ? "," : "").append(orderBy.get(i));
        }
        return query.toString();
    }
}
