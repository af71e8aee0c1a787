/*
 * Network helpers for finding and logging in to the gateway or server. Connectivity checks read
 * ConnectivityManager. Discovery works by sending one UDP probe to the subnet broadcast address
 * from getLocalIpAddress and collecting every host that answers. The remote path copies a CA file
 * and opens a TLS session through TestTls, then sends a login frame. The LAN path opens TestSocket
 * in lanConnect and must run before checkUser, which writes an auth frame on that socket.
 */
package com.evbevio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evbevio.data.DataInfo;
import com.evbevio.evbevio_advanced.R;
import com.evbevio.socket.TestSocket;
import com.hb.tls.TestTls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class NetWorkUtil {
	public Context mContext;

	private TestSocket testSocket;

	public NetWorkUtil(Context context) {
		mContext = context;
	}

	/**
	 * 判断是否已经连上wifi
	 * 
	 * @return 判断是否已经连上wifi
	 */
	public boolean networkState() {
		// Returns true only when the active network is Wi-Fi, background data is enabled and the
		// network is connected.
		ConnectivityManager mConnectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info != null) {
			boolean iSWiFiConnected = mConnectivity.getBackgroundDataSetting();
			if (iSWiFiConnected && info.getType() == ConnectivityManager.TYPE_WIFI) {
				return info.isConnected();
			}
		}
		return false;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 取WIFI所在网段的广播地址(末段为255)
	 * 
	 * @return ip
	 */
	public String getLocalIpAddress() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		int ip_int = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		byte[] ipAddress = { (byte) (ip_int & 0xff),
				(byte) (ip_int >> 8 & 0xff), (byte) (ip_int >> 16 & 0xff),
				(byte) (ip_int >> 24 & 0xff) };

		try {
			String ipStr = InetAddress.getByAddress(ipAddress).getHostAddress();
			if (ipStr != null) {
				int j = 0;
				for (int i = 0; i < 3; i++) {
					j = ipStr.indexOf(".", j + 1);
				}
				return ipStr.substring(0, j + 1) + "255";
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();

		}
		return null;
	}

	public ArrayList<String> UDPSend(String address) {
		ArrayList<String> list = new ArrayList<String>();
		byte[] data = udpData();
		try {
			DatagramSocket datagramSocket = new DatagramSocket();
			DatagramPacket datagramPacket = new DatagramPacket(data,
					data.length, InetAddress.getByName(address), TestSocket.PORT);
			// The first reply may take up to 5 s. After that the timeout drops to 200 ms, and the
			// loop ends when a receive times out, since SocketTimeoutException is an IOException.
			// Every reply adds its sender, so duplicates stay in the list.
			datagramSocket.setSoTimeout(5000);
			datagramSocket.send(datagramPacket);
			String buffer = null;
			try {
				while (true) {
					// The packet still wraps the 24-byte probe buffer, so replies longer than 24
					// bytes are cut to that size.
					datagramSocket.receive(datagramPacket);
					datagramSocket.setSoTimeout(200);
					buffer = datagramPacket.getAddress().getHostAddress();
					byte[] bt = datagramPacket.getData();
					StringBuffer sb = new StringBuffer();
					for (byte b : bt) {
						String stmp = Integer.toHexString(b & 0xFF);
						sb.append(stmp);
					}
					Log.i("info", sb.toString());
					list.add(buffer);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			datagramSocket.close();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("IOexception", "" + e);
		}
		return list;

	}

	/**
	 * UDP发送数据
	 * 
	 * @return
	 */
	public byte[] udpData() {
		// A 24-byte frame with the 0xFF 0xFE header. Byte 2 is 21, the frame length minus 3, the
		// same rule userAuth uses.
		byte[] buffer = new byte[24];
		buffer[0] = (byte) 0xFF;
		buffer[1] = (byte) 0xFE;
		buffer[2] = (byte) 21;
		buffer[4] = 0x53;
		return buffer;
	}

	/**
	 * TLS连接
	 * 
	 * @return
	 */

	public int tlsConnect(String user, String pass) {
		TestTls tls = TestTls.getIntance();
		File f = mContext.getFilesDir();
		String filename = f.getAbsolutePath() + "/ca.crt";
		File file = new File(filename);
		try {
			Log.i("file.exists()", "" + file.exists());
			// The raw CA resource is copied into app storage only once, because TestTls.Init takes
			// a file path. The buffer is sized from available().
			if (!file.exists()) {
				InputStream in = mContext.getResources().openRawResource(
						R.raw.ca);
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				in.close();
				FileOutputStream fout = mContext.openFileOutput("ca.crt",
						Context.MODE_PRIVATE);
				fout.write(buffer);
				fout.close();
			}

			// Result codes: 5 for setup, connection or any exception, 6 for a rejected login, and
			// 0 for success. A failed connection tears down and clears the TestTls singleton so
			// the next attempt starts fresh.
			if (!tls.Init(filename)) {
				System.out.println("init error@@@@@@@@");
				return 5;
			} else if (!tls.BuildConnection(DataInfo.SERVER_IP, (short) 3455)) {
				System.out.println("BuildConnection error@@@@@@@@");
				tls.ExitTls();
				TestTls.emptyTls();
				return 5;
			} else if (!tlsSuccess(tls, user, pass)) {
				return 6;
			}

		} catch (Exception e) {
			System.out.println("Exception error@@@@@@@@");
			return 5;
		}
		return 0;
	}

	/**
	 * TLS
	 * 
	 * @param tls
	 * @return 登录是否成功
	 */
	private boolean tlsSuccess(TestTls tls, String user, String pass) {
		boolean b = true;
		byte[] sendBuf = init(user, pass);
		tls.write(sendBuf);
		// The request buffer is reused for the reply. No bytes read, or byte 9 equal to 3 together
		// with byte 11 equal to 1, counts as failure and closes the session.
		int size = tls.read(sendBuf);
		if (size <= 0 || (sendBuf[9] == 3 && sendBuf[11] == 1)) {
			tls.DisConnection();
			tls.ExitTls();
			TestTls.emptyTls();
			b = false;
		}
		return b;
	}

	/**
	 * 组装TLS登录数据
	 * 
	 * @param user
	 *            用户名
	 * @param pass
	 *            密码
	 * @return sendBuf 数组
	 */
	private byte[] init(String user, String pass) {
		byte[] userName = user.getBytes();
		byte[] passWord = pass.getBytes();
		int userSize = userName.length;
		int passSize = passWord.length;
		// Layout: "shp10" at 0..4, byte 5 is the total minus 9, byte 9 is 2, then the user length,
		// user bytes, password length and password bytes. For example, user "ab" and password
		// "xyz" give 17 bytes with byte 5 = 8, byte 10 = 2 and byte 13 = 3. Length bytes keep only
		// their low 8 bits.
		byte[] sendBuf = new byte[userSize + 12 + passSize];
		byte[] dataTop = "shp10".getBytes();
		System.arraycopy(dataTop, 0, sendBuf, 0, dataTop.length);
		sendBuf[5] = (byte) (sendBuf.length - 9);
		sendBuf[9] = 2;
		sendBuf[10] = (byte) userSize;
		System.arraycopy(userName, 0, sendBuf, 11, userSize);
		sendBuf[11 + userSize] = (byte) passSize;
		System.arraycopy(passWord, 0, sendBuf, 12 + userSize, passSize);
		return sendBuf;
	}

	/**
	 * 连接内网网关(DataInfo.TCP_IP)
	 * 
	 * @return boolean
	 */
	public boolean lanConnect() {
		testSocket = TestSocket.getIntance();
		return testSocket.init();
	}

	/**
	 * 服务器返回认证
	 * 
	 * @param password
	 *            密码
	 * @return 服务器返回值，应答无效时为-1
	 */
	public int checkUser(String password) {
		byte[] buf = userAuth(password);
		testSocket.write(buf);
		// The auth frame is reused as the read buffer, so the reply is judged by its bytes 3 and
		// 10.
		testSocket.read(buf);

		if (buf[3] == 0x50) {
			return buf[10];
		}
		return -1;
	}

	public static byte[] userAuth(String password) {
		byte[] bt = password.getBytes();
		int length = bt.length;
		// Never shorter than 24 bytes. A password of up to 13 bytes fits, and longer ones grow the
		// frame. For example, "123456" gives 24 bytes with byte 2 = 21, byte 10 = 6 and the
		// password at 11..16.
		byte[] buffer = new byte[Math.max(24, 11 + length)];
		buffer[0] = (byte) 0xFF;
		buffer[1] = (byte) 0xFE;
		buffer[2] = (byte) (buffer.length - 3);
		buffer[3] = 0x00;
		buffer[4] = 0x50;
		buffer[10] = (byte) length;
		System.arraycopy(bt, 0, buffer, 11, length);
		return buffer;
	}

	
}
