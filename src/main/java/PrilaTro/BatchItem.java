/*
 * The rows added to a batch for one statement: each row's column values and parameter values, and
 * after execute each row's update count and error. A failing row gets
 * Statement.EXECUTE_FAILED and its error; the rows after it do not run.
 */
package PrilaTro;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BatchItem {
	protected final CommandKey key;
	protected final List<ColumnValues> sets = new ArrayList<ColumnValues>();
	protected final List<ParameterValues> parameters = new ArrayList<ParameterValues>();
	private int[] counts = new int[0];
	private Exception[] errors = new Exception[0];

	protected BatchItem(CommandKey key) {
		this.key = key;
	}

	public boolean matches(CommandKey other) {
		return key.equals(other);
	}

	public void add(ColumnValues set, ParameterValues values) {
		sets.add(set);
		parameters.add(values);
	}

	public int getCount() {
		return parameters.size();
	}

	/**
	 * Gets the update count of a row; 0 before the item has run.
	 */
	public int getUpdateCount(int row) {
		return row < counts.length ? counts[row] : 0;
	}

	public Exception getError(int row) {
		return row < errors.length ? errors[row] : null;
	}

	public ParameterValues getParameters(int row) {
		return parameters.get(row);
	}

	public abstract void execute(PgConnection con) throws Exception;

	/**
	 * Clears the results of an earlier run.
	 */
	protected void start() {
		counts = new int[getCount()];
		errors = new Exception[getCount()];
	}

	protected void setCounts(int from, int to, int count, Exception error) {
		Arrays.fill(counts, from, to, error == null ? count : Statement.EXECUTE_FAILED);
		Arrays.fill(errors, from, to, error);
	}

	/**
	 * Runs the rows one by one through the command, or through one prepared here from the
	 * statement when none is given.
	 */
	protected void executeRows(PgConnection con, PgCommand command) {
		start();
		for (int i = 0; i < getCount(); i++) {
			try {
				if (command == null) {
					command = new PgCommand(render(key.getStatement()), con);
					command.prepare();
				}
				command.execute(parameters.get(i), false);
				setCounts(i, i + 1, countOf(command.getRowSource()), null);
			} catch (Exception e) {
				setCounts(i, i + 1, 0, e);
				return;
			}
		}
	}

	/**
	 * Reads the rows of a result to its end and returns its update count.
	 */
	static int countOf(RowSource rows) throws Exception {
		try {
			while (rows.next()) {
				// a RETURNING row; only the count is kept
			}
			return rows.getUpdateCount();
		} finally {
			rows.close();
		}
	}

	static String render(SqlStatement statement) throws DataAccessException {
		SqlRenderer renderer = SqlRenderer.create("PgSQL");
		renderer.render(statement);
		return renderer.getText();
	}
}
