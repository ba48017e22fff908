/*
 * Maps RecordedRuleObject to the RecordedRuleObject table for DBFlow. It supplies the table
 * definition and the SQL text for insert, full insert and update, binds model fields to statement
 * positions, reads rows back from cursors, and exposes column properties for queries. The plain
 * insert omits id so that SQLite assigns it, and updateAutoIncrement writes the new key back into
 * the model. Bind positions must match the column order in each SQL string. The type column holds
 * the enum constant name, which loadFromCursor turns back into a Type.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class RecordedRuleObjectAdapter extends ModelAdapter {
    public final Class<RecordedRuleObject> getModelClass() {
        return RecordedRuleObject.class;
    }

    public final String getTableName() {
        return "`RecordedRuleObject`";
    }

    public final ModelSaver<RecordedRuleObject> createSingleModelSaver() {
        // Saver for a table whose id is autoincremented; it goes with the insert query that leaves
        // id out.
        return new AutoIncrementModelSaver<>();
    }

    public final String getInsertStatementQuery() {
        return "INSERT INTO `RecordedRuleObject`(`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?)";
    }

    /**
     * Same insert but with id as the first parameter, matching the order used by bindToStatement.
     */
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `RecordedRuleObject`(`id`,`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?,?)";
    }

    /**
     * Six parameters: the five SET values, then the id again for the WHERE clause, all bound by
     * bindToUpdateStatement.
     */
    public final String getUpdateStatementQuery() {
        return "UPDATE `RecordedRuleObject` SET `id`=?,`ruleId`=?,`name`=?,`type`=?,`timestamp`=? WHERE `id`=?";
    }

    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `RecordedRuleObject`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ruleId` INTEGER, `name` TEXT, `type` TEXT, `timestamp` INTEGER)";
    }

    // Binds every column except id, at positions following the given offset
    private static void bindValues(DatabaseStatement statement, RecordedRuleObject model, int start) {
        // With start 0 the values land at positions 1 to 4 of the plain insert; with start 1 they
        // land at 2 to 5, after id at position 1.
        statement.bindLong(start + 1, model.ruleId);
        statement.bindStringOrNull(start + 2, model.name);
        // The enum is stored by constant name, so geo becomes "geo" rather than its label; a null
        // type is stored as SQL NULL.
        statement.bindStringOrNull(start + 3, model.type == null ? null : model.type.name());
        statement.bindLong(start + 4, model.timestamp);
    }

    public final void bindToStatement(DatabaseStatement statement, Object modelTmp) {
        RecordedRuleObject model = (RecordedRuleObject) modelTmp;
        statement.bindLong(1, model.id);
        bindValues(statement, model, 1);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, Object modelTmp) {
        bindValues(statement, (RecordedRuleObject) modelTmp, 0);
    }

    public final void bindToUpdateStatement(DatabaseStatement statement, Object modelTmp) {
        RecordedRuleObject model = (RecordedRuleObject) modelTmp;
        statement.bindLong(1, model.id);
        statement.bindLong(2, model.ruleId);
        statement.bindStringOrNull(3, model.name);
        statement.bindStringOrNull(4, model.type == null ? null : model.type.name());
        statement.bindLong(5, model.timestamp);
        // Position 6 is the WHERE id, so the row is matched by the model's current id.
        statement.bindLong(6, model.id);
    }

    public final void loadFromCursor(FlowCursor cursor, Object theirs) {
        RecordedRuleObject recordedRuleObject = (RecordedRuleObject) theirs;
        recordedRuleObject.id = cursor.getLongOrDefault("id");
        recordedRuleObject.ruleId = cursor.getLongOrDefault("ruleId");

        recordedRuleObject.name = cursor.getStringOrDefault("name");

        // A missing column, SQL NULL, or text that names no Type constant all leave type null;
        // valueOf is case-sensitive, so "Geo" would also give null.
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

        recordedRuleObject.timestamp = cursor.getLongOrDefault("timestamp");
    }

    public final boolean exists(Object theirs, DatabaseWrapper wrapper) {
        RecordedRuleObject recordedRuleObject = (RecordedRuleObject) theirs;
        // An id of 0 or less means the row was never saved, so the count query is skipped and the
        // model is treated as new.
        return recordedRuleObject.id > 0 && new Select(Method.count(new IProperty[0])).from(RecordedRuleObject.class).where(buildIdCondition(recordedRuleObject)).count(wrapper) > 0;
    }

    /**
     * Builds the condition matching the id column against this model's id. Both the existence
     * check and getPrimaryConditionClause(Object) use it.
     */
    private static OperatorGroup buildIdCondition(RecordedRuleObject model) {
        OperatorGroup idCondition = OperatorGroup.clause();
        Property<Long> idProperty = RecordedRuleObjectAdapter.idProperty;
        Long id = model.id;
        idCondition.and(Operator.op(idProperty.getNameAlias()).eq(id));
        return idCondition;
    }

    public final Object newInstance() {
        return new RecordedRuleObject();
    }

    public final Number getAutoIncrementingId(Object model) {
        RecordedRuleObject recordedRuleObject = (RecordedRuleObject) model;
        return recordedRuleObject.id;
    }

    /**
     * Receives the key generated on insert, so later updates and exists checks target the new row.
     */
    public final void updateAutoIncrement(Object model, Number number) {
        RecordedRuleObject recordedRuleObject = (RecordedRuleObject) model;
        recordedRuleObject.id = number.longValue();
    }

    public final OperatorGroup getPrimaryConditionClause(Object model) {
        return buildIdCondition((RecordedRuleObject) model);
    }

    public static final Property<Long> idProperty = new Property<>(RecordedRuleObject.class, "id");

    public static final Property<Long> ruleIdProperty = new Property<>(RecordedRuleObject.class, "ruleId");

    public static final Property<String> nameProperty = new Property<>(RecordedRuleObject.class, "name");

    /**
     * Lets queries compare the text column with Type values, as RecordedRuleQuery.queryByType
     * does.
     */
    public static final TypeConvertedProperty<String, RecordedRuleObject.Type> typeProperty = new TypeConvertedProperty<>(RecordedRuleObject.class, "type");

    public static final Property<Long> timestampProperty = new Property<>(RecordedRuleObject.class, "timestamp");

    /**
     * Same order as the columns in the creation query and the compiled insert query.
     */
    public static final IProperty[] allColumns = {idProperty, ruleIdProperty, nameProperty, typeProperty, timestampProperty};

    public RecordedRuleObjectAdapter(DatabaseDefinition databaseHolder) {
        super(databaseHolder);
    }
}
