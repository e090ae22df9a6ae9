/*
 * Tables listed in a FROM clause, separated by commas.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

/**
 * A comma-separated list of table references. The single flag stops after the first table, which
 * is how TableSource reads the right-hand side of a join.
 */
public class TableList extends TableSource {
	private final List<TableReference> tables = new ArrayList<TableReference>();
	final List<StatementSource.Token> commas = new ArrayList<StatementSource.Token>();

	TableList(StatementSource src, boolean single) throws DataAccessException {
		tables.add(new TableReference(src));
		// Each comma token is kept, so that commas.size() is always tables.size() - 1.
		while (!single && src.peek() != null && src.peek().is(",")) {
			commas.add(src.next());
			tables.add(new TableReference(src));
		}
	}

	public List<TableReference> getTables() {
		return tables;
	}
}
