/*
 * Turns a failure of the PostgreSQL connection into the message a data access error carries: the
 * first message found along the chain of causes, else the name of the failure.
 */
package PrilaTro;

class PgExceptionTranslator {
	static String translate(Exception e) {
		Throwable t = e;
		while (t.getMessage() == null && t.getCause() != null) {
			t = t.getCause();
		}
		return t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
	}
}
