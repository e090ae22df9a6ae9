/*
 * Told by a ProtocolStream each time the server reports it is ready for a new query, that is,
 * when the running query has ended.
 */
package PrilaTro;

public interface CancelListener {
	void onReady();
}
