/*
 * Builds the reader of a catalog query: runs its ResultSource on the connection and gives the
 * RowSource that comes back.
 */
package PrilaTro;

final class RowReaders {
	static RowSource create(ResultSource source) throws Exception {
		return source.connection.executeQuery(source.sql, source.closeOnEnd, source.parameters, false);
	}
}
