/*
 * The FROM clause of a query: a list of tables, or a join of two sources. parse reads the tables
 * and joins up to the end of the clause.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

public abstract class TableSource {
	static TableSource parse(StatementSource src) throws DataAccessException {
		TableSource source = new TableList(src, false);
		while (src.peek() != null && src.peek().in(StatementSource.JOINS)) {
			List<StatementSource.Token> join = new ArrayList<StatementSource.Token>();
			while (src.peek() != null && src.peek().in(StatementSource.JOINS)) {
				join.add(src.next());
			}
			TableList right = new TableList(src, true);
			List<StatementSource.Token> condition = new ArrayList<StatementSource.Token>();
			if (src.peek() != null && (src.peek().is("ON") || src.peek().is("USING"))) {
				condition.add(src.next());
				condition.addAll(src.collect(StatementSource.STOPS));
			}
			source = new JoinSource(source, join, right, condition);
		}
		if (src.peek() != null && !src.peek().in(StatementSource.ENDS)) {
			throw new DataAccessException("StatementSource", "Unexpected " + src.peek().text
					+ " in the FROM clause.");
		}
		return source;
	}
}
