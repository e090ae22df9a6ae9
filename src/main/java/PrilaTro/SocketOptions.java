/*
 * Sets the receive and send buffer sizes of a socket before it connects.
 */
package PrilaTro;

import java.net.Socket;
import java.net.SocketException;

interface SocketOptions {
	void setReceiveBuffer(Socket socket, int receiveBuffSize) throws SocketException;

	void setSendBuffer(Socket socket, int sendBuffSize) throws SocketException;
}
