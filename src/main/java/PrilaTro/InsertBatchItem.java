/*
 * The rows of one INSERT in a batch, sent together as one INSERT with a VALUES row per batch row;
 * the ? markers of each row are numbered on from the row before and all rows' values are bound as
 * parameters. An INSERT that the model does not hold as one VALUES row, or with ? markers after
 * that row (their values would not follow each row's), runs row by row.
 */
package PrilaTro;

import java.sql.Statement;
import java.util.List;

public class InsertBatchItem extends BatchItem {
	/**
	 * The most parameters the server binds in one statement.
	 */
	private static final int MAX_PARAMETERS = 65535;

	public InsertBatchItem(CommandKey key) {
		super(key);
	}

	@Override
	public void execute(PgConnection con) throws Exception {
		if (key.getInsertValues() == null || hasParameter(key.getStatement().tail)) {
			executeRows(con, null);
			return;
		}
		start();
		SqlCommand insert = (SqlCommand) key.getStatement();
		int width = parameters.get(0) == null ? 0 : parameters.get(0).size();
		int step = width == 0 ? getCount() : Math.max(1, MAX_PARAMETERS / width);
		for (int from = 0; from < getCount(); from += step) {
			int to = Math.min(getCount(), from + step);
			SqlCommand rows = new SqlCommand(insert.table);
			rows.verb = insert.verb;
			rows.tail.addAll(insert.tail);
			ParameterValues values = new ParameterValues();
			for (int i = from; i < to; i++) {
				rows.rows.add(sets.get(i));
				for (int p = 0; parameters.get(i) != null && p < parameters.get(i).size(); p++) {
					values.add(parameters.get(i).get(p));
				}
			}
			try {
				PgCommand command = new PgCommand(render(rows), con);
				command.prepare();
				command.execute(values, false);
				int total = countOf(command.getRowSource());
				// Each VALUES row inserts one row; another total tells nothing per row.
				setCounts(from, to, total == to - from ? 1 : Statement.SUCCESS_NO_INFO, null);
			} catch (Exception e) {
				setCounts(from, to, 0, e);
				return;
			}
		}
	}

	private static boolean hasParameter(List<StatementSource.Token> tokens) {
		for (StatementSource.Token t : tokens) {
			if (t.type == StatementSource.PARAM) {
				return true;
			}
		}
		return false;
	}
}
