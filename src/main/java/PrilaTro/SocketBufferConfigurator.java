/*
 * Applies requested receive and send buffer sizes to a socket only when they exceed 2048; sizes of
 * 2048 or less, including zero or negatives, leave the socket unchanged.
 */
package PrilaTro;

import java.net.Socket;
import java.net.SocketException;

class SocketBufferConfigurator implements SocketOptions {
    public void setReceiveBuffer(Socket socket, int receiveBuffSize)
            throws SocketException {
        if (receiveBuffSize > 2048) {
            socket.setReceiveBufferSize(receiveBuffSize);
        }
    }

    public void setSendBuffer(Socket socket, int sendBuffSize)
            throws SocketException {
        if (sendBuffSize > 2048) {
            socket.setSendBufferSize(sendBuffSize);
        }
    }
}
