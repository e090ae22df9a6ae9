/*
 * Defines a callback that receives one SqlStatement and may reject it with DataAccessException.
 */
package PrilaTro;

public interface StatementVisitor {
	/**
	 * Visits a specified SQL statement.
	 * 
	 * @param statement
	 *            An SQL statements.
	 * @throws DataAccessException
	 *             Cannot process the specified statement.
	 */
	void visit(SqlStatement statement) throws DataAccessException;
}
