/*
 * The rows of one UPDATE in a batch, each run through the statement's prepared command with its own
 * values.
 */
package PrilaTro;

public class UpdateBatchItem extends BatchItem {
	private final PgCommand command;

	public UpdateBatchItem(CommandKey key, PgCommand command) {
		super(key);
		this.command = command;
	}

	@Override
	public void execute(PgConnection con) throws Exception {
		executeRows(con, command);
	}
}
