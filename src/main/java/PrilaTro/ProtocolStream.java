/*
 * The socket of one PostgreSQL-protocol connection. setConnecting(true) opens it to host:port,
 * directly or through a firewall (1 TUNNEL by HTTP CONNECT, 2 SOCKS4, 3 SOCKS5), with the
 * timeout for both the connect and every read. In EXPLICIT SSL mode the handshake calls startSsl,
 * which sends PostgreSQL's SSLRequest and then runs TLS on the same socket: an empty server
 * certificate trusts the default store, "*" trusts any, anything else is a PEM certificate given
 * inline or as a file; a client certificate store is loaded through java.security.KeyStore. Messages
 * are framed as a type byte and a length: begin/put.../send build one, nextMessage reads one and
 * the get... calls read its body. A lost connection is reported to the listener; each
 * ReadyForQuery ends the busy time of the stream and is reported to the cancel listener.
 */
package PrilaTro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ProtocolStream {
	private final String host;
	private final int port;
	/**
	 * Seconds, used for both the connect and every read; 0 makes Socket wait without limit for
	 * both.
	 */
	private int timeout;
	/**
	 * 0 connects directly; 1 tunnels by HTTP CONNECT, 2 by SOCKS4, 3 by SOCKS5, and only when
	 * firewallHost is also set.
	 */
	private int firewallType;
	private String firewallHost;
	private int firewallPort;
	private String firewallUser;
	private String firewallPassword;
	private int clientCertType;
	private String clientCert;
	private String clientCertPassword;
	private String clientCertSubject;
	private String serverCert;
	private String sslMode = "NONE";
	private String connectionName;
	private TraceLogger logger;
	private ProtocolListener listener;
	private volatile CancelListener cancelListener;
	/**
	 * Set while the handshake runs; terminate sends no Terminate message while it is set.
	 */
	private boolean connecting;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	/**
	 * Volatile, like busy and cancelListener, so that a thread that does not own the socket can
	 * read them.
	 */
	private volatile boolean open;
	private volatile boolean busy;
	/**
	 * Holds the messages built by begin and the put calls until send writes them all in one write.
	 */
	private final ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
	/**
	 * Where the length field of the message being built starts in outBuffer; -1 until the first
	 * begin.
	 */
	private int messageStart = -1;
	/**
	 * The body of the last message read by nextMessage, after its type and length; the get calls
	 * read it in order.
	 */
	private ByteBuffer body = ByteBuffer.allocate(0);

	public ProtocolStream(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setTimeout(int seconds) { this.timeout = seconds; }
	public void setFirewallType(int type) { this.firewallType = type; }
	public void setFirewallHost(String host) { this.firewallHost = host; }
	public void setFirewallPort(int port) { this.firewallPort = port; }
	public void setFirewallUser(String user) { this.firewallUser = user; }
	public void setFirewallPassword(String password) { this.firewallPassword = password; }
	public void setServerCertificate(String cert) { this.serverCert = cert; }
	public void setSslMode(String mode) { this.sslMode = mode; }
	public void setConnectionName(String name) { this.connectionName = name; }
	public void setLogger(TraceLogger logger) { this.logger = logger; }
	public void setListener(ProtocolListener listener) { this.listener = listener; }
	public void setCancelListener(CancelListener listener) { this.cancelListener = listener; }

	/** The type codes are PgConnection's: 2 PFXFILE, 3 PFXBLOB, 4 JKSFILE, 5 JKSBLOB. */
	public void setClientCertificate(int type, String cert, String password, String subject) {
		this.clientCertType = type;
		this.clientCert = cert;
		this.clientCertPassword = password;
		this.clientCertSubject = subject;
	}

	public boolean isOpen() {
		return open;
	}

	/** True from a message sent until the server reports it is ready again. */
	public boolean isBusy() {
		// A stream that has been closed is never busy, even when no ReadyForQuery came before it
		// closed.
		return busy && open;
	}

	/** Setting the flag opens the socket when it is not open yet; clearing it only clears it. */
	public void setConnecting(boolean value) throws Exception {
		this.connecting = value;
		// Only an unopened stream connects, so setting the flag again on an open stream does not
		// open a second socket.
		if (value && !open) {
			connect();
		}
	}

	private void log(int level, String format, String... args) {
		if (logger != null) {
			logger.log("[Connection: " + connectionName + "] " + format, level, args);
		}
	}

	private void connect() throws Exception {
		// An empty firewall host falls back to a direct connection even when a firewall type is
		// set.
		boolean viaFirewall = firewallType > 0 && !StringUtil.isNullOrEmpty(firewallHost);
		String target = viaFirewall ? firewallHost : host;
		int targetPort = viaFirewall ? firewallPort : port;
		log(2, "Connecting to %s:%s", target, String.valueOf(targetPort));
		Socket s = new Socket();
		try {
			SocketBufferConfigurator buffers = new SocketBufferConfigurator();
			// The buffer sizes are set on the socket before connect, which is the only point where
			// they are set.
			buffers.setReceiveBuffer(s, 65536);
			buffers.setSendBuffer(s, 65536);
			s.connect(new InetSocketAddress(target, targetPort), timeout * 1000);
			s.setSoTimeout(timeout * 1000);
			s.setTcpNoDelay(true);
			// attach marks the stream open before the tunnel is built, so the catch below resets
			// open when the tunnel fails.
			attach(s);
			if (viaFirewall) {
				// The tunnel is asked for host:port on the connection already opened to the
				// firewall, so once it is up the rest of the protocol runs through it unchanged.
				openTunnel();
			}
		} catch (IOException e) {
			// A socket that failed to connect or tunnel is closed here, and the error names the
			// address actually dialled.
			s.close();
			open = false;
			throw new Exception("Could not connect to " + target + ":" + targetPort
					+ (viaFirewall ? " (firewall)" : "") + ": " + e.getMessage(), e);
		}
	}

	private void attach(Socket s) throws IOException {
		this.socket = s;
		// The input is buffered and read through DataInputStream for readInt and readFully; output
		// is not buffered because send writes each batch in one write and flushes.
		this.in = new DataInputStream(new java.io.BufferedInputStream(s.getInputStream()));
		this.out = s.getOutputStream();
		this.open = true;
	}

	private void openTunnel() throws IOException {
		byte[] user = firewallUser == null ? new byte[0] : firewallUser.getBytes(StandardCharsets.UTF_8);
		byte[] pass = firewallPassword == null ? new byte[0] : firewallPassword.getBytes(StandardCharsets.UTF_8);
		if (firewallType == 1) {
			// The request names the database host and port, not the firewall; for example "CONNECT
			// db:5439 HTTP/1.1" with a Host header of the same value.
			StringBuilder req = new StringBuilder("CONNECT ").append(host).append(':').append(port)
					.append(" HTTP/1.1\r\nHost: ").append(host).append(':').append(port).append("\r\n");
			// Basic credentials are sent only when a user name is set, as Base64 of
			// "user:password", with a null password sent as empty.
			if (user.length > 0) {
				String token = Base64.getEncoder().encodeToString(
						(firewallUser + ":" + (firewallPassword == null ? "" : firewallPassword)).getBytes(StandardCharsets.UTF_8));
				req.append("Proxy-Authorization: Basic ").append(token).append("\r\n");
			}
			out.write(req.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			String status = readLine();
			// Reads and drops the response headers up to the blank line that ends them, so the
			// next byte read is the tunnel's first data.
			while (readLine().length() > 0) {
			}
			String[] parts = status.split(" ");
			// The second word of the status line must be 200; "HTTP/1.1 200 Connection
			// established" passes, "HTTP/1.1 407 Proxy Authentication Required" throws with the
			// whole line.
			if (parts.length < 2 || !parts[1].equals("200")) {
				throw new IOException("The firewall refused the tunnel: " + status);
			}
		} else if (firewallType == 2) {
			ByteArrayOutputStream req = new ByteArrayOutputStream();
			// SOCKS4 CONNECT request: version 4, command 1, the port big-endian, then the host
			// resolved here to its address, the user id and a zero byte ending it.
			req.write(new byte[] { 4, 1, (byte) (port >> 8), (byte) port });
			req.write(InetAddress.getByName(host).getAddress());
			req.write(user);
			req.write(0);
			out.write(req.toByteArray());
			out.flush();
			byte[] reply = new byte[8];
			in.readFully(reply);
			// The reply is always 8 bytes; only 90 in its second byte grants the connection, any
			// other code is reported unsigned.
			if (reply[1] != 90) {
				throw new IOException("The SOCKS4 firewall refused the connection (code " + (reply[1] & 0xff) + ")");
			}
		} else if (firewallType == 3) {
			// Offers either no authentication (0) alone, or both no authentication and user name
			// with password (2) when a user name is set.
			out.write(user.length > 0 ? new byte[] { 5, 2, 0, 2 } : new byte[] { 5, 1, 0 });
			out.flush();
			int method = readSocksReply(2)[1] & 0xff;
			// The server's chosen method decides the next step: 2 sends the user name and
			// password, each prefixed by its length, in a version 1 subnegotiation whose second
			// reply byte must be 0.
			if (method == 2) {
				ByteArrayOutputStream auth = new ByteArrayOutputStream();
				auth.write(1);
				auth.write(user.length);
				auth.write(user);
				auth.write(pass.length);
				auth.write(pass);
				out.write(auth.toByteArray());
				out.flush();
				if (readSocksReply(2)[1] != 0) {
					throw new IOException("The SOCKS5 firewall refused the user name or password");
				}
			} else if (method != 0) {
				throw new IOException("The SOCKS5 firewall accepts none of the offered authentication methods");
			}
			byte[] name = host.getBytes(StandardCharsets.US_ASCII);
			ByteArrayOutputStream req = new ByteArrayOutputStream();
			// SOCKS5 CONNECT by domain name (address type 3), so the firewall resolves the host;
			// the name is prefixed by its length byte and followed by the big-endian port.
			req.write(new byte[] { 5, 1, 0, 3, (byte) name.length });
			req.write(name);
			req.write(new byte[] { (byte) (port >> 8), (byte) port });
			out.write(req.toByteArray());
			out.flush();
			byte[] head = readSocksReply(4);
			if (head[1] != 0) {
				throw new IOException("The SOCKS5 firewall refused the connection (code " + head[1] + ")");
			}
			// The bound address in the reply is skipped by its type: 1 is 4 bytes, 4 is 16 bytes,
			// otherwise a length byte gives the name's length; the 2 extra bytes are the bound
			// port.
			int skip = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
			in.readFully(new byte[skip + 2]);
		}
	}

	private byte[] readSocksReply(int length) throws IOException {
		byte[] reply = new byte[length];
		in.readFully(reply);
		return reply;
	}

	private String readLine() throws IOException {
		StringBuilder line = new StringBuilder();
		// Reads one byte at a time straight from the stream, so no byte after the line is taken; a
		// carriage return is dropped and end of stream throws.
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new EOFException("The firewall closed the connection");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	/** Sends PostgreSQL's SSLRequest and, when the server agrees, runs TLS over the socket. */
	public void startSsl() throws Exception {
		if (!"EXPLICIT".equalsIgnoreCase(sslMode)) {
			throw new Exception("SSL mode " + sslMode + " does not start SSL on the connection.");
		}
		// The SSLRequest has no type byte, so begin('\0') writes only the length; send fills it in
		// as 8, the length plus the request code.
		begin('\0');
		putInt(80877103);
		send();
		// The server answers with a single byte, 'S' to go on with TLS; any other byte, or end of
		// stream, stops here before a handshake.
		int answer = in.read();
		if (answer != 'S') {
			throw new Exception("The server does not accept SSL connections.");
		}
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers(), trustManagers(), null);
		// TLS is layered on the already connected socket; the final true lets closing the TLS
		// socket close the plain one as well.
		SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true);
		// Host name checking is turned on only when the default trust store is used; a given
		// certificate or "*" leaves it off.
		if (StringUtil.isNullOrEmpty(serverCert)) {
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
		}
		ssl.startHandshake();
		// Reattaching makes every later read and write, and the open flag, go through the TLS
		// socket.
		attach(ssl);
		log(3, "SSL negotiated: %s", ssl.getSession().getProtocol());
	}

	private TrustManager[] trustManagers() throws Exception {
		if (StringUtil.isNullOrEmpty(serverCert)) {
			// Null lets SSLContext.init use the platform's default trust managers.
			return null;
		}
		if (serverCert.equals("*")) {
			// For "*" the manager's checks do nothing, so every server chain is accepted.
			return new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
		}
		// Text holding a PEM header is read as the certificates themselves; anything else is taken
		// as the path of a file to read.
		byte[] pem = serverCert.contains("-----BEGIN") ? serverCert.getBytes(StandardCharsets.US_ASCII)
				: Files.readAllBytes(Paths.get(serverCert));
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		int i = 0;
		for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(pem))) {
			// Each certificate in the PEM text gets its own alias, server0, server1 and so on, so
			// a whole chain can be trusted.
			store.setCertificateEntry("server" + i++, cert);
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(store);
		return factory.getTrustManagers();
	}

	private KeyManager[] keyManagers() throws Exception {
		// Null lets SSLContext.init proceed with no client key managers from this stream.
		if (StringUtil.isNullOrEmpty(clientCert)) {
			return null;
		}
		String type;
		boolean blob;
		switch (clientCertType) {
		case 2: type = "PKCS12"; blob = false; break;
		case 3: type = "PKCS12"; blob = true; break;
		case 4: type = "JKS"; blob = false; break;
		case 5: type = "JKS"; blob = true; break;
		default:
			throw new Exception("The client certificate store type " + clientCertType + " is not supported.");
		}
		char[] password = clientCertPassword == null ? new char[0] : clientCertPassword.toCharArray();
		KeyStore store = KeyStore.getInstance(type);
		// A blob is Base64 read with the MIME decoder, so line breaks in it are allowed; otherwise
		// clientCert is a file path; either way the stream is closed after loading.
		try (InputStream data = blob ? new ByteArrayInputStream(Base64.getMimeDecoder().decode(clientCert))
				: new FileInputStream(clientCert)) {
			store.load(data, password);
		}
		// A subject filter keeps only entries whose X.509 subject name contains the given text;
		// empty or "*" keeps the whole store.
		if (!StringUtil.isNullOrEmpty(clientCertSubject) && !clientCertSubject.equals("*")) {
			// The aliases are copied into a list first, so entries can be deleted while looping
			// over them.
			for (String alias : Collections.list(store.aliases())) {
				Certificate cert = store.getCertificate(alias);
				if (!(cert instanceof X509Certificate)
						|| !((X509Certificate) cert).getSubjectX500Principal().getName().contains(clientCertSubject)) {
					store.deleteEntry(alias);
				}
			}
			if (store.size() == 0) {
				throw new Exception("No client certificate matches the subject " + clientCertSubject + ".");
			}
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, password);
		return factory.getKeyManagers();
	}

	/** Starts an outgoing message; type 0 starts one without a type byte, as the startup packets are. */
	public void begin(char type) {
		// The type byte is written before messageStart is taken, so the length that end fills in
		// counts itself and the body but not the type byte.
		if (type != '\0') {
			outBuffer.write(type);
		}
		messageStart = outBuffer.size();
		// A zero placeholder that end replaces with the real length.
		putInt(0);
	}

	public void putInt(int value) {
		outBuffer.write(value >>> 24);
		outBuffer.write(value >>> 16);
		outBuffer.write(value >>> 8);
		outBuffer.write(value);
	}

	public void putShort(int value) {
		outBuffer.write(value >>> 8);
		outBuffer.write(value);
	}

	public void putBytes(byte[] value) {
		outBuffer.write(value, 0, value.length);
	}

	/** Writes a text ended by a zero byte. */
	public void putString(String value) {
		putBytes(value.getBytes(StandardCharsets.UTF_8));
		outBuffer.write(0);
	}

	/** Ends the current message by filling in its length; send writes all ended messages. */
	public void end() {
		// For example begin('P') on an empty buffer puts 'P' at 0 and messageStart at 1; with 10
		// body bytes the buffer holds 15 bytes and the length is 15 - 1 = 14.
		byte[] data = outBuffer.toByteArray();
		int length = data.length - messageStart;
		// The buffer is rebuilt because ByteArrayOutputStream cannot overwrite in place: the bytes
		// before the placeholder, the real length, then the body.
		outBuffer.reset();
		outBuffer.write(data, 0, messageStart);
		putInt(length);
		outBuffer.write(data, messageStart + 4, length - 4);
	}

	public void send() throws IOException {
		// send ends the message begun last, so callers end only the earlier messages of a batch
		// themselves.
		end();
		try {
			// The stream counts as busy from this write until a ReadyForQuery is read.
			busy = true;
			out.write(outBuffer.toByteArray());
			out.flush();
		} catch (IOException e) {
			lost(e);
			throw e;
		} finally {
			// The buffer is emptied even when the write fails, so a failed batch is never sent
			// again with the next one.
			outBuffer.reset();
		}
	}

	/** Reads the next message and returns its type; a read timeout leaves the stream usable. */
	public char nextMessage() throws IOException {
		try {
			char type = (char) in.readUnsignedByte();
			int length = in.readInt();
			// The length counts its own 4 bytes, so the body is 4 bytes shorter; a length of 4
			// gives an empty body.
			byte[] data = new byte[length - 4];
			in.readFully(data);
			body = ByteBuffer.wrap(data);
			log(5, "Received message %s of %s bytes", String.valueOf(type), String.valueOf(length));
			// 'Z' is ReadyForQuery, the server's sign that it is idle again.
			if (type == 'Z') {
				busy = false;
				if (cancelListener != null) {
					cancelListener.onReady();
				}
			}
			return type;
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			lost(e);
			throw e;
		}
	}

	private void lost(IOException e) {
		// Taking the open flag before close means only the first failure of an open stream reports
		// onDisconnected, with code 1.
		boolean wasOpen = open;
		close();
		if (wasOpen && listener != null) {
			listener.onDisconnected(1, e.getMessage());
		}
	}

	/** Blocks until the server closes the connection or it breaks. */
	public void awaitEnd() {
		try {
			// The read timeout is removed so the wait lasts until the server closes the connection
			// or it breaks.
			socket.setSoTimeout(0);
			while (in.read() >= 0) {
			}
		} catch (IOException e) {
			// the end of the connection either way
		}
		close();
	}

	public int getInt() {
		return body.getInt();
	}

	public int getShort() {
		return body.getShort();
	}

	public byte getByte() {
		return body.get();
	}

	public byte[] getBytes(int count) {
		byte[] data = new byte[count];
		body.get(data);
		return data;
	}

	public String getText(int count) {
		return StringUtil.toText(getBytes(count));
	}

	/** Reads a text ended by a zero byte. */
	public String getString() {
		int start = body.position();
		int end = start;
		// Scans with absolute gets, which leave the position alone; for body bytes 'a','b',0 at
		// position 0 the text is "ab" and the position moves to 3, past the zero byte.
		while (body.get(end) != 0) {
			end++;
		}
		String text = new String(body.array(), start, end - start, StandardCharsets.UTF_8);
		body.position(end + 1);
		return text;
	}

	/**
	 * Reads the fields of an ErrorResponse or NoticeResponse body: the severity and the message as
	 * one text, and the SQLSTATE code.
	 */
	public String[] getError() {
		String severity = "ERROR", code = null, message = "", detail = null;
		// Each field is a type byte and a zero-ended text, and a zero type byte ends the list;
		// fields of other types are read and ignored.
		for (byte field = body.get(); field != 0; field = body.get()) {
			String value = getString();
			switch (field) {
			case 'S': severity = value; break;
			case 'C': code = value; break;
			case 'M': message = value; break;
			case 'D': detail = value; break;
			}
		}
		// For example S ERROR, M "syntax error" and D "near x" give "ERROR: syntax error (near
		// x)"; the code is null when no C field came.
		return new String[] { severity + ": " + message + (detail == null ? "" : " (" + detail + ")"), code };
	}

	/** Sends Terminate when a session runs, then closes the socket. */
	public void terminate() {
		// Terminate is sent only on an open stream whose handshake is over; a failed send does not
		// stop the close.
		if (open && !connecting) {
			try {
				begin('X');
				send();
			} catch (IOException e) {
				// closing anyway
			}
		}
		close();
	}

	public void close() {
		// open is cleared before the socket closes, so isOpen and isBusy report false while the
		// close runs.
		open = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
