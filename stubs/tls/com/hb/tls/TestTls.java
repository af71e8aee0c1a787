// Stand-in for the outside TLS library com.hb.tls (not shipped here), built on the JDK's javax.net.ssl.
package com.hb.tls;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Singleton JDK TLS client: Init trusts the single certificate in a PEM file, BuildConnection
 * layers TLS over a TCP socket with five-second timeouts, read returns 0 on timeout and -1 on
 * error or with no connection, and DisConnection closes the TCP socket.
 */
public class TestTls {

	private static TestTls instance;
	private SSLSocketFactory factory;
	private Socket plain;
	private SSLSocket socket;

	public static synchronized TestTls getIntance() {
		if (instance == null)
			instance = new TestTls();
		return instance;
	}

	public static synchronized void emptyTls() {
		instance = null;
	}

	/** Trusts only the PEM certificate in caFile. */
	public boolean Init(String caFile) {
		try {
			InputStream in = new FileInputStream(caFile);
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			ks.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
			in.close();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), null);
			factory = ctx.getSocketFactory();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean BuildConnection(String host, short port) {
		try {
			plain = new Socket();
			plain.connect(new InetSocketAddress(host, port & 0xFFFF), 5000);
			plain.setSoTimeout(5000);
			socket = (SSLSocket) factory.createSocket(plain, host, port & 0xFFFF, true);
			socket.startHandshake();
			return true;
		} catch (Exception e) {
			DisConnection();
			return false;
		}
	}

	public void write(byte[] b) {
		SSLSocket s = socket;
		try {
			if (s != null)
				s.getOutputStream().write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** @return bytes read, 0 on read timeout, -1 when closed */
	public int read(byte[] b) {
		SSLSocket s = socket;
		try {
			return s == null ? -1 : s.getInputStream().read(b);
		} catch (SocketTimeoutException e) {
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Closes the TCP socket under the TLS layer, so a blocked read ends at once. */
	public void DisConnection() {
		Socket p = plain;
		plain = null;
		socket = null;
		try {
			if (p != null)
				p.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void ExitTls() {
		factory = null;
	}
}
