/*
 * Keeps one plain TCP connection to the gateway at DataInfo.TCP_IP and PORT. Every method works on
 * a local copy of the socket field, and close clears the field before closing. After a close,
 * write does nothing and read returns -1.
 */
package com.evbevio.socket;

import com.evbevio.data.DataInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 内网TCP连接
 */
public class TestSocket {

	public static final int PORT = 2658;

	private static TestSocket instance;
	private Socket socket;

	public static synchronized TestSocket getIntance() {
		if (instance == null)
			instance = new TestSocket();
		return instance;
	}

	public boolean init() {
		// Any earlier connection is dropped first. Connecting and each later read wait at most
		// 5000 ms, which is why read can report 0.
		close();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(DataInfo.TCP_IP, PORT), 5000);
			s.setSoTimeout(5000);
			socket = s;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isConnected() {
		// Only tells whether a socket is held, not whether the peer is still there.
		return socket != null;
	}

	public void write(byte[] b) {
		Socket s = socket;
		try {
			if (s != null)
				s.getOutputStream().write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 读到的字节数，超时为0，断开为-1
	 */
	public int read(byte[] b) {
		Socket s = socket;
		try {
			return s == null ? -1 : s.getInputStream().read(b);
		} catch (SocketTimeoutException e) {
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public void close() {
		Socket s = socket;
		socket = null;
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
