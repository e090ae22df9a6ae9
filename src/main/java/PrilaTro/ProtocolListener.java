/*
 * Receives the events of a ProtocolStream: errors, a lost connection, notices, completed
 * statements, data, authentication challenges, messages and the end of the stream.
 */
package PrilaTro;

public interface ProtocolListener {
	void onError(int errorCode, String error);

	void onDisconnected(int errorCode, String error);

	void onNotice(int errorCode, String error);

	void onStatementComplete(String rowsAffected, int errorCode, String sqlStatement);

	void onData(byte[] data, boolean continuation);

	void onAuthenticationChallenge(byte[] response, String challenge, String issuer, String encryptionType,
			boolean[] disableEncryption);

	void onMessage(String message);

	void onEnd();
}
