/*
 * Runs the logged-in link's receive loop on its own thread, reading from the LAN TestSocket or
 * from TestTls as chosen by start; write sends on the same link. Bytes pile up in a buffer that
 * split cuts into whole packets, each posted to the main thread for DataRecSynchronism. A lost
 * link is reported to m_wifiHandler and, on LAN only, retried until it reconnects or exit stops
 * the loop.
 */
package com.evbevio.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evbevio.data.DataInfo;
import com.evbevio.util.DataRecSynchronism;
import com.evbevio.util.NetWorkUtil;
import com.hb.tls.TestTls;

import java.util.Arrays;

/**
 * 登录后的连接：收包线程分包交给DataRecSynchronism，发包走同一连接
 */
public class WifiLinking implements Runnable {

	private static final int RECONNECT_MS = 3000;
	private static WifiLinking instance;
	private DataRecSynchronism rveData;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because start and exit set them on the caller's thread while run reads them on the
	 * receiving thread.
	 */
	private volatile boolean lan, running;

	public static synchronized WifiLinking getInstance(Context context) {
		if (instance == null)
			instance = new WifiLinking();
		return instance;
	}

	public void setRveData(DataRecSynchronism rveData) {
		this.rveData = rveData;
	}

	public boolean isLan() {
		return lan;
	}

	public void start(boolean lan) {
		this.lan = lan;
		running = true;
		new Thread(this).start();
	}

	public void write(byte[] b) {
		if (lan)
			TestSocket.getIntance().write(b);
		else
			TestTls.getIntance().write(b);
	}

	public void exit() {
		running = false;
		close();
	}

	private void close() {
		if (lan) {
			TestSocket.getIntance().close();
		} else {
			TestTls tls = TestTls.getIntance();
			tls.DisConnection();
			tls.ExitTls();
			TestTls.emptyTls();
		}
	}

	public void run() {
		byte[] in = new byte[4096];
		byte[] buf = new byte[0];
		while (running) {
			int n = lan ? TestSocket.getIntance().read(in) : TestTls.getIntance().read(in);
			// After exit, running is already false and nothing is reported. Otherwise the loss is
			// reported and the loop ends unless a LAN reconnect succeeds. The partial buffer is
			// dropped either way, since a new link starts a new stream.
			if (n < 0) {
				if (running) {
					close();
					rveData.m_wifiHandler.sendEmptyMessage(0);
					if (!lan || !reconnect())
						running = false;
				}
				buf = new byte[0];
				continue;
			}
			byte[] t = Arrays.copyOf(buf, buf.length + n);
			System.arraycopy(in, 0, t, buf.length, n);
			buf = t;
			int k;
			// Keeps cutting while split uses bytes, so one read holding several packets delivers
			// them all.
			while ((k = split(buf)) > 0)
				buf = Arrays.copyOfRange(buf, k, buf.length);
		}
	}

	/**
	 * 内网断开后每隔几秒重新连接网关，用登录的密码验证，网关的0x50应答经checkError提示
	 * @return 连上为true，退出时为false
	 */
	private boolean reconnect() {
		while (running) {
			try {
				Thread.sleep(RECONNECT_MS);
			} catch (InterruptedException e) {
				return false;
			}
			if (running && TestSocket.getIntance().init()) {
				write(NetWorkUtil.userAuth(DataInfo.PASSWORD));
				return true;
			}
		}
		return false;
	}

	/**
	 * 取出一个完整包交给主线程
	 * @return 用掉的字节数，数据不够时为0
	 */
	private int split(byte[] b) {
		if (b.length < 3)
			return 0;
		if (b[0] != (byte) 0xFF)
			return 1;
		if (b[1] == (byte) 0xFE) {
			// Short packet: the third byte is the body length, so 5 means 8 bytes in all; it is
			// posted zero-padded to at least 24 bytes.
			int len = (b[2] & 0xFF) + 3;
			if (b.length < len)
				return 0;
			post(Arrays.copyOf(Arrays.copyOf(b, len), Math.max(len, 24)), false);
			return len;
		}
		if (b[1] == (byte) 0xFD) {
			if (b.length < 6)
				return 0;
			// Image packet: a four-byte big-endian length follows the two-byte header, so 00 00 03
			// E8 gives 1000 and 1006 bytes in all; only the bytes after the header are posted.
			int len = 6 + ((b[2] & 0xFF) << 24 | (b[3] & 0xFF) << 16 | (b[4] & 0xFF) << 8 | (b[5] & 0xFF));
			if (b.length < len)
				return 0;
			post(Arrays.copyOfRange(b, 6, len), true);
			return len;
		}
		return 1;
	}

	private void post(final byte[] data, final boolean image) {
		handler.post(new Runnable() {
			public void run() {
				if (image)
					rveData.getImage(data);
				else
					rveData.recOpinion(data);
			}
		});
	}
}
