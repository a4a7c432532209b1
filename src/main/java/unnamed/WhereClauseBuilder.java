package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins non-empty clauses with AND, wrapping each in parentheses so an OR inside keeps its scope.
 * "a=1 OR b=2" plus "c=3" gives "(a=1 OR b=2) AND (c=3)".
 */
public class WhereClauseBuilder {
    private static final String[] EMPTY_ARRAY = new String[0];

    private final List<String> clauses = new ArrayList<String>();

    /**
     * Creates a new builder initialized to clause. If clause is null, the new builder will be
     * empty.
     */

    public WhereClauseBuilder(String clause) {
        this.addClause(clause);
    }

    /**
     * Adds a clause to the filter.
     */
    public WhereClauseBuilder addClause(String clause) {
        // Null or empty clauses are dropped. With none left, build returns null, which Android's
        // query methods treat as no filter.
        if (!TextUtils.isEmpty(clause)) {
            clauses.add(clause);
        }
        return this;
    }

    /**
     * Returns the WHERE clause.
     */
    public String build() {
        return clauses.size() == 0 ? null : join(clauses.toArray(EMPTY_ARRAY));
    }

    private static String join(String... clauses) {
        StringBuilder sb = new StringBuilder();

        for (String clause : clauses) {
            if (!TextUtils.isEmpty(clause)) {
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append("(").append(clause).append(")");
            }
        }

        return sb.toString();
    }
}
