/*
 * One table named in a statement: its catalog, schema and name parts as written, and the alias
 * that follows it, if any.
 */
package PrilaTro;

import java.util.ArrayList;
import java.util.List;

public class TableReference {
	/**
	 * The name tokens with the dots between them.
	 */
	final List<StatementSource.Token> parts = new ArrayList<StatementSource.Token>();
	final List<StatementSource.Token> alias = new ArrayList<StatementSource.Token>();

	TableReference(StatementSource src) throws DataAccessException {
		parts.add(src.name());
		while (src.peek() != null && src.peek().is(".") && parts.size() < 5) {
			parts.add(src.next());
			parts.add(src.name());
		}
		if (src.peek() != null && src.peek().is("AS")) {
			alias.add(src.next());
			alias.add(src.name());
		} else if (src.peek() != null && src.peek().isName()) {
			alias.add(src.next());
		}
	}

	/**
	 * Gets the schema part, or null when the name has none.
	 */
	public String getSchema() {
		return parts.size() > 1 ? parts.get(parts.size() - 3).name() : null;
	}
}
