/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: a comparison of one column
 * with a value (=, >=, <=). The value is bound as a parameter: an enum by its constant name, a
 * boolean as 1 or 0.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final NameAlias nameAlias;
    private String operation = "=";
    private Object value;

    private Operator(NameAlias nameAlias) {
        this.nameAlias = nameAlias;
    }

    public static <T> Operator<T> op(NameAlias alias) {
        return new Operator<>(alias);
    }

    public Operator<T> eq(T value) {
        return set("=", value);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return set(">=", value);
    }

    public Operator<T> lessThanOrEq(T value) {
        return set("<=", value);
    }

    private Operator<T> set(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(nameAlias.getQuery());
        if (value == null) {
            query.append("=".equals(operation) ? " IS NULL" : " " + operation + " NULL");
            return;
        }
        query.append(' ').append(operation).append(" ?");
        if (value instanceof Enum) {
            args.add(((Enum<?>) value).name());
        } else if (value instanceof Boolean) {
            args.add((Boolean) value ? "1" : "0");
        } else {
            args.add(String.valueOf(value));
        }
    }
}
