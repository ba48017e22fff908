package com.bridania.master.developer;

import com.raizlabs.android.dbflow.sql.language.j;
import com.raizlabs.android.dbflow.sql.language.k;
import com.raizlabs.android.dbflow.sql.language.n;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.h;
import com.raizlabs.android.dbflow.structure.a.i;

/**
 * Maps RecordedRuleObject to its table. The column order id, ruleId, name, type, timestamp must
 * agree across the SQL strings, the bind methods and allColumns.
 */
public final class RecordedRuleObjectAdapter extends com.raizlabs.android.dbflow.structure.d {
    public final Class<RecordedRuleObject> a() {
        return RecordedRuleObject.class;
    }

    public final String b() {
        return "`RecordedRuleObject`";
    }

    public final com.raizlabs.android.dbflow.sql.c.b<RecordedRuleObject> c() {
        return new com.raizlabs.android.dbflow.sql.c.a<>();
    }

    public final String d() {
        // id is left out so SQLite's AUTOINCREMENT assigns it.
        return "INSERT INTO `RecordedRuleObject`(`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?)";
    }

    public final String e() {
        return "INSERT INTO `RecordedRuleObject`(`id`,`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?,?)";
    }

    public final String f() {
        // There are six placeholders: the five SET values, then id again for the WHERE clause.
        return "UPDATE `RecordedRuleObject` SET `id`=?,`ruleId`=?,`name`=?,`type`=?,`timestamp`=? WHERE `id`=?";
    }

    public final String g() {
        return "CREATE TABLE IF NOT EXISTS `RecordedRuleObject`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ruleId` INTEGER, `name` TEXT, `type` TEXT, `timestamp` INTEGER)";
    }

    // Binds every column except id, at positions following the given offset
    private static void bindValues(g statement, RecordedRuleObject model, int start) {
        statement.a(start + 1, model.ruleId);
        statement.b(start + 2, model.name);
        // type is stored by enum constant name, such as "geo", not by its label, and is read back
        // with valueOf. Renaming a constant stops older rows from parsing.
        statement.b(start + 3, model.type == null ? null : model.type.name());
        statement.a(start + 4, model.timestamp);
    }

    /**
     * id is bound at 1 and the other columns at 2 to 5, matching the five-column insert that
     * includes id.
     */
    public final void a(g statement, Object modelTmp) {
        RecordedRuleObject model = (RecordedRuleObject) modelTmp;
        statement.a(1, model.id);
        bindValues(statement, model, 1);
    }

    /**
     * Offset 0 places ruleId at 1 through timestamp at 4, matching the four-column insert without
     * id.
     */
    public final void c(g statement, Object modelTmp) {
        bindValues(statement, (RecordedRuleObject) modelTmp, 0);
    }

    /**
     * id is bound twice, at 1 for SET and at 6 for WHERE.
     */
    public final void b(g statement, Object modelTmp) {
        RecordedRuleObject model = (RecordedRuleObject) modelTmp;
        statement.a(1, model.id);
        statement.a(2, model.ruleId);
        statement.b(3, model.name);
        statement.b(4, model.type == null ? null : model.type.name());
        statement.a(5, model.timestamp);
        statement.a(6, model.id);
    }

    public final void a(i cursor, Object theirs) {
        RecordedRuleObject recordedRuleObject = (RecordedRuleObject) theirs;
        recordedRuleObject.id = cursor.a("id");
        recordedRuleObject.ruleId = cursor.a("ruleId");

        // A missing column or a NULL value gives a null name.
        int indexname = cursor.a.getColumnIndex("name");
        if (indexname != -1 && !cursor.a.isNull(indexname)) {
            recordedRuleObject.name = cursor.a.getString(indexname);
        } else {
            recordedRuleObject.name = null;
        }

        // A NULL value or an unknown constant name leaves type null, so one bad row does not abort
        // the load.
        int indextype = cursor.getColumnIndex("type");
        if (indextype != -1 && !cursor.isNull(indextype)) {
            try {
                recordedRuleObject.type = RecordedRuleObject.Type.valueOf(cursor.getString(indextype));
            } catch (IllegalArgumentException e) {
                recordedRuleObject.type = null;
            }

        } else {
            recordedRuleObject.type = null;
        }

        recordedRuleObject.timestamp = cursor.a("timestamp");
    }

    /**
     * An id of 0 or less returns false before any database call.
     */
    public final boolean a(Object theirs, h wrapper) {
        RecordedRuleObject recordedRuleObject = (RecordedRuleObject) theirs;
        return recordedRuleObject.id > 0 && new n(com.raizlabs.android.dbflow.sql.language.h.a(new com.raizlabs.android.dbflow.sql.language.a.a[0])).a(RecordedRuleObject.class).a(buildIdCondition(recordedRuleObject)).a(wrapper) > 0;
    }

    /**
     * Builds the condition matching the id column against this model's id. Both the existence
     * check and b(Object) use it.
     */
    private static k buildIdCondition(RecordedRuleObject model) {
        k idCondition = k.h();
        com.raizlabs.android.dbflow.sql.language.a.b<Long> idProperty = RecordedRuleObjectAdapter.idProperty;
        Long id = model.id;
        idCondition.a(j.a(idProperty.b()).b(id));
        return idCondition;
    }

    public final Object h() {
        return new RecordedRuleObject();
    }

    public final Number a(Object model) {
        RecordedRuleObject recordedRuleObject = (RecordedRuleObject) model;
        return recordedRuleObject.id;
    }

    /**
     * Stores the given number as the row id, narrowed to long.
     */
    public final void a(Object model, Number number) {
        RecordedRuleObject recordedRuleObject = (RecordedRuleObject) model;
        recordedRuleObject.id = number.longValue();
    }

    public final k b(Object model) {
        return buildIdCondition((RecordedRuleObject) model);
    }

    public static final com.raizlabs.android.dbflow.sql.language.a.b<Long> idProperty = new com.raizlabs.android.dbflow.sql.language.a.b<>(RecordedRuleObject.class, "id");

    public static final com.raizlabs.android.dbflow.sql.language.a.b<Long> ruleIdProperty = new com.raizlabs.android.dbflow.sql.language.a.b<>(RecordedRuleObject.class, "ruleId");

    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> nameProperty = new com.raizlabs.android.dbflow.sql.language.a.b<>(RecordedRuleObject.class, "name");

    public static final com.raizlabs.android.dbflow.sql.language.a.c<String, RecordedRuleObject.Type> typeProperty = new com.raizlabs.android.dbflow.sql.language.a.c<>(RecordedRuleObject.class, "type");

    public static final com.raizlabs.android.dbflow.sql.language.a.b<Long> timestampProperty = new com.raizlabs.android.dbflow.sql.language.a.b<>(RecordedRuleObject.class, "timestamp");

    /**
     * The entries follow the table's column order.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.a[] allColumns = {idProperty, ruleIdProperty, nameProperty, typeProperty, timestampProperty};

    public RecordedRuleObjectAdapter(com.raizlabs.android.dbflow.config.b databaseHolder) {
        super(databaseHolder);
    }
}
