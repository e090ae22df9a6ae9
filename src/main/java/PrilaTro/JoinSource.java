/*
 * A join in a FROM clause: the source on its left, the join words, the table on its right and the
 * ON or USING condition as written.
 */
package PrilaTro;

import java.util.List;

public class JoinSource extends TableSource {
	private final TableSource left;
	private final TableSource right;
	final List<StatementSource.Token> join;
	final List<StatementSource.Token> condition;

	JoinSource(TableSource left, List<StatementSource.Token> join, TableSource right,
			List<StatementSource.Token> condition) {
		this.left = left;
		this.join = join;
		this.right = right;
		this.condition = condition;
	}

	public TableSource getLeft() {
		return left;
	}

	public TableSource getRight() {
		return right;
	}
}
