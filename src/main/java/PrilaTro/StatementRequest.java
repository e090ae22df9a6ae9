/*
 * A statement handed to a data access: its command key, and the prepared command attached to it
 * once prepared, which execute then runs instead of sending the text again.
 */
package PrilaTro;

public class StatementRequest {
	private final CommandKey key;
	private CommandResult command;

	/**
	 * Parses the SQL text; ? marks a parameter.
	 */
	public StatementRequest(String sql) {
		this(new CommandKey(sql), 0);
	}

	/**
	 * The mode is 1 when the request is made to prepare a batch row, else 0; nothing reads it.
	 */
	public StatementRequest(CommandKey key, int mode) {
		this.key = key;
	}

	public CommandKey getKey() {
		return key;
	}

	public CommandResult getCommand() {
		return command;
	}

	/**
	 * Attaches the command that prepare returned, so that each execute runs it with its values.
	 */
	public void setCommand(CommandResult command) {
		this.command = command;
	}
}
