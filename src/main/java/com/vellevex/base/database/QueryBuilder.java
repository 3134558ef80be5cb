/*
 * Accumulates a WHERE clause of conditions joined by AND, binding each value through a ?
 * placeholder kept in a parallel argument list. Field names go into the SQL text as given. An
 * empty builder returns null for both the clause and the arguments, which the DAOs pass on as no
 * filter.
 */
package com.vellevex.base.database;

import android.util.Log;

import java.util.ArrayList;

public class QueryBuilder {
    private static final String TAG = "sqltag";
    private StringBuilder clause = new StringBuilder();
    private ArrayList<String> args = new ArrayList<>();

    public QueryBuilder() {
    }

    /**
     * The copy gets its own clause text and argument list, so conditions added to it leave the
     * original unchanged.
     */
    QueryBuilder(QueryBuilder other) {
        clause.append(other.clause);
        args.addAll(other.args);
    }

    /**
     * 等于
     *
     * @return 返回QueryBuilder，支持链式编程
     */
    public QueryBuilder whereEquals(String field, String value) {
        // The first condition gets no AND prefix. "First" is judged by whether any clause text has
        // been added yet.
        if (clause.length() == 0)
            clause.append(field + " = ? ");
        else
            clause.append(" AND " + field + " = ? ");
        args.add(value);
        return this;
    }

    /**
     * 某个值是否在范围之内，用法：QueryBuilder.whereIn("name", {"视网膜", "眼睛", "帅哥"})
     *
     * @return 返回QueryBuilder，支持链式编程
     */
    public QueryBuilder whereIn(String field, ArrayList<String> ids) {
        StringBuilder placeholders = new StringBuilder("(");
        // For example, ids a, b and c give "(?, ?, ?)" and bind a, b and c in that order.
        for (int i = 0; i < ids.size(); i++) {
            if (i == ids.size() - 1) {
                placeholders.append("?");
            } else {
                placeholders.append("?, ");
            }
        }
        placeholders.append(")");

        if (clause.length() == 0)
            clause.append(field + " IN " + placeholders.toString());
        else
            clause.append(" AND " + field + " IN " + placeholders.toString());
        args.addAll(ids);
        return this;
    }

    /**
     * 小于
     *
     * @return 返回QueryBuilder，支持链式编程
     */
    public QueryBuilder whereLess(String field, String value) {
        if (clause.length() == 0)
            clause.append(field + " < ? ");
        else
            clause.append(" AND " + field + " < ? ");
        args.add(value);
        return this;
    }

    /**
     * 大于
     *
     * @return 返回QueryBuilder，支持链式编程
     */
    public QueryBuilder whereGreater(String field, String value) {
        if (clause.length() == 0)
            clause.append(field + " > ? ");
        else
            clause.append(" AND " + field + " > ? ");
        args.add(value);
        return this;
    }

    /**
     * The value is the LIKE pattern itself, so callers add their own % or _ wildcards, as in
     * "%abc%".
     */
    public QueryBuilder whereLike(String field, String value) {
        if (clause.length() == 0)
            clause.append(field + " like ? ");
        else
            clause.append(" AND " + field + " like ? ");
        args.add(value);
        return this;
    }
    String getWhereClause() {
        String whereClause;
        if (clause.length() == 0) {
            whereClause=null;
        } else {
            whereClause=clause.toString();
            // Each non-empty clause is logged at debug level under the sqltag tag.
            Log.d(TAG,whereClause);
        }
        return whereClause;
    }
    String[] getWhereArgs() {
        // Returns null rather than an empty array when nothing was added.
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}
