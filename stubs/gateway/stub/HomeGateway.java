// Stand-in for the home gateway, the cloud server and the IP camera: devices/servers that command other machines, not rebuilt here.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.*;

/**
 * Simulates a home gateway on UDP discovery, plain TCP and TLS ports, plus a loopback HTTP camera
 * that serves generated PNG snapshots behind Basic auth. start seeds three rooms and one device of
 * each type 1 to 26, then binds every server; if binding fails it calls stop, which closes the
 * servers and clients, stops the camera and waits up to two seconds for each listener thread. Each
 * accepted connection runs a Client thread that reads packets framed by 0xFF 0xFE, records them in
 * received and passes them to the synchronized handle. handle answers only authed clients, except
 * for the password command 0x50. TLS clients must first pass login, while plain TCP clients start
 * unauthed. Console commands in main push alarm, low-voltage, door and join events to every authed
 * client.
 */
public class HomeGateway {
	public static final int PORT = 2658, TLS_PORT = 3455;
	public static String cameraUser = "admin", cameraPassword = "admin";
	public static String keyStore = "stubs/gateway/server.p12", keyStorePassword = "evbevio";

	/** A device: room, type number (DataInfo.DEVICE_TYPE), two state bytes. */
	public static final class Device {
		public volatile int room;
		public final int type;
		public final byte[] state;

		Device(int room, int type, byte[] state) {
			this.room = room;
			this.type = type;
			this.state = state;
		}
	}

	public final String user;
	public volatile String password, mail = "";
	public volatile long timeOffset;
	public volatile int timeMode = 1; // 1 network time, 2 set by hand
	public volatile int cameraCommand = -1;
	public final Map<Integer, String> rooms = new ConcurrentSkipListMap<>();
	public final Map<Integer, Device> devices = new ConcurrentSkipListMap<>();
	public final List<String> phones = new CopyOnWriteArrayList<>();
	/** scene id -> device id -> state (infrared: bit mask of keys 1..16) */
	public final Map<Integer, Map<Integer, byte[]>> scenes = new ConcurrentSkipListMap<>();
	/** sensor id * 256 + message -> device id -> state */
	public final Map<Integer, Map<Integer, byte[]>> links = new ConcurrentSkipListMap<>();
	public final Map<Integer, Integer> sensorEnabled = new ConcurrentSkipListMap<>();
	/** remote switch id -> key 1..3 -> {device id, device key} */
	public final Map<Integer, Map<Integer, int[]>> teleKeys = new ConcurrentSkipListMap<>();
	/** infrared device id -> learned keys */
	public final Map<Integer, Set<Integer>> learnedKeys = new ConcurrentSkipListMap<>();
	/** alarm records: {device id, type, room, year, month, day, hour, minute, second} */
	public final List<int[]> alarms = new CopyOnWriteArrayList<>();

	private final List<byte[]> received = new CopyOnWriteArrayList<>();
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private final List<Closeable> servers = new ArrayList<>();
	/** the threads that listen on the servers: stop() waits for them, so the ports are free when it returns */
	private final List<Thread> listeners = new ArrayList<>();
	private HttpServer camera;
	private int frame;

	private HomeGateway(String user, String password) {
		this.user = user;
		this.password = password;
		rooms.put(1, "客厅");
		rooms.put(2, "卧室");
		rooms.put(3, "厨房");
		for (int t = 1; t <= 26; t++) {
			devices.put(t, new Device((t - 1) % 3 + 1, t, initial(t)));
			if (t >= 18)
				sensorEnabled.put(t, 0); // 0 armed, 1 disarmed
		}
	}

	public List<byte[]> received() {
		return received;
	}

	// ---------------------------------------------------------------- servers

	public static HomeGateway start(String user, String password, int cameraPort) throws IOException {
		HomeGateway g = new HomeGateway(user, password);
		try {
			g.bind(cameraPort);
		} catch (IOException | RuntimeException e) {
			g.stop();
			throw e;
		}
		return g;
	}

	private void bind(int cameraPort) throws IOException {
		DatagramSocket udp = new DatagramSocket(new InetSocketAddress(PORT));
		servers.add(udp);
		ServerSocket lan = new ServerSocket();
		servers.add(lan);
		lan.setReuseAddress(true);
		lan.bind(new InetSocketAddress(PORT));
		SSLServerSocket tls;
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				ks.load(in, keyStorePassword.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, keyStorePassword.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("key store " + keyStore + ": " + e, e);
		}
		servers.add(tls);
		tls.setReuseAddress(true);
		tls.bind(new InetSocketAddress(TLS_PORT));
		camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), cameraPort), 0);
		camera.createContext("/", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String want = "Basic " + Base64.getEncoder().encodeToString((cameraUser + ":" + cameraPassword).getBytes(StandardCharsets.UTF_8));
			String path = ex.getRequestURI().getPath();
			String q = ex.getRequestURI().getQuery();
			byte[] body = new byte[0];
			int code = 200;
			if (!want.equals(auth)) {
				code = 401;
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"camera\"");
			} else if (path.equals("/snapshot.cgi")) {
				body = png(frame++);
				ex.getResponseHeaders().add("Content-Type", "image/png");
			} else if (path.equals("/decoder_control.cgi") && q != null && q.matches(".*command=\\d+.*")) {
				cameraCommand = Integer.parseInt(q.replaceAll(".*command=(\\d+).*", "$1"));
			} else
				code = 404;
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			if (body.length > 0)
				ex.getResponseBody().write(body);
			ex.close();
		});
		camera.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "camera")));
		camera.start();
		listen(() -> {
			byte[] buf = new byte[512];
			while (!udp.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					if (p.getLength() > 4 && buf[4] == 0x53) {
						byte[] r = pkt(24, 0, 0x53, 0);
						udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "udp");
		accept(lan, false);
		accept(tls, true);
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, "gateway-" + name);
		t.setDaemon(true);
		return t;
	}

	private void listen(Runnable r, String name) {
		Thread t = daemon(r, name);
		listeners.add(t);
		t.start();
	}

	private void accept(ServerSocket ss, boolean remote) {
		listen(() -> {
			while (!ss.isClosed()) {
				try {
					Client c = new Client(ss.accept(), remote);
					clients.add(c);
					daemon(c::run, "client").start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "accept");
	}

	public void stop() {
		for (Closeable c : servers)
			close(c);
		for (Client c : clients)
			close(c.socket);
		if (camera != null)
			camera.stop(0);
		for (Thread t : listeners)
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}

	private class Client {
		final Socket socket;
		final boolean remote;
		OutputStream out;
		volatile boolean authed;
		volatile Thread video;

		Client(Socket socket, boolean remote) {
			this.socket = socket;
			this.remote = remote;
		}

		synchronized void send(byte[] b) {
			try {
				out.write(b);
				out.flush();
			} catch (IOException e) {
				close(socket);
			}
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = socket.getOutputStream();
				if (remote && !login(in))
					return;
				authed = remote;
				while (true) {
					byte[] p = readPacket(in);
					received.add(p);
					handle(this, Arrays.copyOf(p, Math.max(p.length, 24)));
				}
			} catch (IOException e) {
				// connection ended
			} finally {
				clients.remove(this);
				video = null;
				close(socket);
			}
		}

		private boolean login(DataInputStream in) throws IOException {
			byte[] h = new byte[6];
			in.readFully(h);
			byte[] f = Arrays.copyOf(h, (h[5] & 0xFF) + 9);
			in.readFully(f, 6, f.length - 6);
			int ul = f[10] & 0xFF;
			String u = new String(f, 11, ul, StandardCharsets.UTF_8);
			String p = new String(f, 12 + ul, f[11 + ul] & 0xFF, StandardCharsets.UTF_8);
			boolean ok = f[9] == 2 && u.equals(user) && p.equals(password);
			byte[] r = new byte[12];
			System.arraycopy("shp10".getBytes(StandardCharsets.US_ASCII), 0, r, 0, 5);
			r[5] = 3;
			r[9] = 3;
			r[11] = (byte) (ok ? 0 : 1);
			send(r);
			return ok;
		}
	}

	static byte[] readPacket(DataInputStream in) throws IOException {
		int a = 0, b;
		while ((b = in.read()) >= 0) {
			if (a == 0xFF && b == 0xFE) {
				int n = in.readUnsignedByte();
				byte[] p = new byte[n + 3];
				p[0] = (byte) 0xFF;
				p[1] = (byte) 0xFE;
				p[2] = (byte) n;
				in.readFully(p, 3, n);
				return p;
			}
			a = b;
		}
		throw new EOFException();
	}

	/** A gateway packet of len bytes (at least 24) with its header filled in. */
	static byte[] pkt(int len, int device, int cmd, int room) {
		byte[] b = new byte[Math.max(len, 24)];
		b[0] = (byte) 0xFF;
		b[1] = (byte) 0xFE;
		b[2] = (byte) (b.length - 3);
		b[3] = (byte) device;
		b[4] = (byte) cmd;
		b[6] = (byte) room;
		return b;
	}

	// ---------------------------------------------------------------- pushes

	public void push(byte[] packet) {
		for (Client c : clients)
			if (c.authed)
				c.send(packet);
	}

	public void pushAlarm(int deviceId) {
		pushEvent(deviceId, 48);
	}

	public void pushLowVoltage(int deviceId) {
		pushEvent(deviceId, 57);
	}

	private synchronized void pushEvent(int id, int cmd) {
		Device d = devices.get(id);
		if (d == null)
			return;
		push(reply(id, cmd, d.room, d.type, 1));
		if (cmd == 48) {
			Calendar c = now();
			alarms.add(new int[] { id, d.type, d.room, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) });
			if (Integer.valueOf(0).equals(sensorEnabled.get(id)))
				for (Map.Entry<Integer, byte[]> e : links.getOrDefault(id * 256 + 1, Collections.emptyMap()).entrySet())
					setState(e.getKey(), e.getValue());
		}
	}

	/** A new device of this type joins: device info (64) with a made-up MAC and short address. */
	public void pushDeviceInfo(int type) {
		byte[] b = pkt(24, 0, 64, 0);
		b[10] = (byte) type;
		for (int i = 11; i < 21; i++)
			b[i] = (byte) (type * 16 + i);
		push(b);
	}

	/** Door event: command 33 with b[11] = state (3 asks to open). */
	public synchronized void pushDoor(int deviceId, byte state) {
		Device d = devices.get(deviceId);
		if (d == null)
			return;
		push(reply(deviceId, 33, d.room, d.state[0], state));
	}

	/** Sets a device's state (not an infrared one's) and pushes it as command 33; a door's b11 is the event: 1 opened, 0 closed. */
	private void setState(int id, byte[] s) {
		Device d = devices.get(id);
		if (d == null || d.type == 11)
			return;
		d.state[0] = s[0];
		d.state[1] = d.type == 3 ? s[0] : s[1];
		push(reply(id, 33, d.room, d.state[0], d.state[1]));
	}

	private Calendar now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + timeOffset);
		return c;
	}

	// ---------------------------------------------------------------- commands

	private synchronized void handle(Client c, byte[] p) {
		int cmd = p[4] & 0xFF, dev = p[3] & 0xFF, room = p[6] & 0xFF;
		if (cmd == 0x50) {
			c.authed = text(p, 10).equals(password);
			c.send(reply(0x50, 4, 0, c.authed ? 0 : 1));
			return;
		}
		if (!c.authed)
			return;
		Device d = devices.get(dev);
		Map<Integer, byte[]> m;
		switch (cmd) {
		case 0x20: case 0x24: case 0x25: case 0x26: case 0x27: case 0x28: case 0x2E: case 0x48: // device control
			setState(dev, new byte[] { p[10], p[11] });
			break;
		case 35: // all lights of a room
			for (Map.Entry<Integer, Device> e : devices.entrySet())
				if (e.getValue().room == room && e.getValue().type == 1)
					setState(e.getKey(), new byte[] { e.getValue().state[0], p[10] });
			break;
		case 33: // one device's state (remote switch: b11 bit k-1 = key k bound)
			if (d != null)
				c.send(reply(dev, 33, d.room, d.state[0], d.state[1]));
			break;
		case 2:
			int i = 0;
			for (Map.Entry<Integer, String> e : rooms.entrySet()) {
				byte[] r = reply(0, 2, e.getKey(), rooms.size());
				byte[] n = e.getValue().getBytes(StandardCharsets.UTF_8);
				System.arraycopy(n, 0, r, 11, Math.min(n.length, 12));
				c.send(r);
			}
			c.send(reply(0, 2, 0, 0));
			break;
		case 1: case 3:
			rooms.put(room, text(p, 10));
			break;
		case 5:
			rooms.remove(room);
			break;
		case 65: case 66:
			devices(c, cmd, room);
			break;
		case 7:
			devices.put(dev, new Device(room, p[10] & 0xFF, initial(p[10])));
			break;
		case 8:
			if (d != null)
				d.room = room;
			break;
		case 9:
			devices.remove(dev);
			break;
		case 16: // run a scene
			for (Map.Entry<Integer, byte[]> e : scenes.getOrDefault(room, Collections.emptyMap()).entrySet())
				setState(e.getKey(), e.getValue());
			break;
		case 17:
			scenes.remove(room);
			break;
		case 18:
			put(scenes, room, p[12] & 0xFF, p[16], p[17]);
			break;
		case 19:
			m = scenes.getOrDefault(room, Collections.emptyMap());
			i = 0;
			for (Map.Entry<Integer, byte[]> e : m.entrySet()) {
				Device sd = devices.get(e.getKey());
				c.send(reply(e.getKey(), 19, room, m.size(), ++i, e.getKey(), sd == null ? 0 : sd.room, 0, 0, e.getValue()[0], e.getValue()[1]));
			}
			break;
		case 20: // add a sensor link
			boolean ok = devices.containsKey(p[16] & 0xFF);
			if (ok)
				put(links, (p[12] & 0xFF) * 256 + (p[13] & 0xFF), p[16] & 0xFF, p[20], p[21]);
			c.send(reply(dev, 20, room, ok ? 0 : 1));
			break;
		case 21:
			links.remove((p[12] & 0xFF) * 256 + (p[13] & 0xFF));
			break;
		case 22:
			m = links.getOrDefault((p[12] & 0xFF) * 256 + (p[13] & 0xFF), Collections.emptyMap());
			i = 0;
			for (Map.Entry<Integer, byte[]> e : m.entrySet()) {
				Device ld = devices.get(e.getKey());
				c.send(reply(dev, 22, room, m.size(), ++i, p[12], p[13], 0, 0, e.getKey(), ld == null ? 0 : ld.room, 0, 0, e.getValue()[0],
						e.getValue()[1]));
			}
			break;
		case 23:
			phones.add(phone(p));
			break;
		case 24:
			phones.remove(phone(p));
			break;
		case 25:
			for (String ph : phones) {
				byte[] r = reply(0, 25, 0, phones.size(), 0, ph.length());
				for (int k = 0; k < ph.length() && 13 + k / 2 < r.length; k++)
					r[13 + k / 2] |= (ph.charAt(k) - '0') << (k % 2 == 0 ? 4 : 0);
				c.send(r);
			}
			break;
		case 29: // time: 0 query, 1 network time, 2 set by hand; the reply tells the mode
			if (p[10] != 0)
				timeMode = p[10];
			if (p[10] == 1)
				timeOffset = 0;
			else if (p[10] == 2) {
				Calendar t = Calendar.getInstance();
				t.set((p[11] & 0xFF) + ((p[12] & 0xFF) << 8), p[13] - 1, p[14], p[15], p[16], p[17]);
				timeOffset = t.getTimeInMillis() - System.currentTimeMillis();
			}
			Calendar t = now();
			int y = t.get(Calendar.YEAR);
			c.send(reply(0, 29, 0, timeMode, y, y >> 8, t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH), t.get(Calendar.HOUR_OF_DAY),
					t.get(Calendar.MINUTE), t.get(Calendar.SECOND)));
			break;
		case 51:
			sensorEnabled.put(dev, (int) p[10]);
			break;
		case 52:
			c.send(reply(dev, 52, d == null ? room : d.room, sensorEnabled.getOrDefault(dev, 0)));
			break;
		case 54:
			for (int[] r : alarms)
				c.send(reply(0, 54, 0, 0, 0, 0, 0, r[0], r[1], r[2], r[3], r[3] >> 8, r[4], r[5], r[6], r[7], r[8]));
			break;
		case 55:
			alarms.clear();
			break;
		case 0x51:
			password = text(p, 10);
			break;
		case 0x52:
			mail = text(p, 10);
			break;
		case 59: // enter infrared learning
			c.send(reply(dev, 59, room, d != null && d.type == 11 ? 1 : 0));
			break;
		case 61:
			learnedKeys.computeIfAbsent(dev, k -> new ConcurrentSkipListSet<>()).add((int) p[10]);
			if (d != null) // key k learned: bit k-1 of the state (b0 keys 1-8, b1 keys 9-16)
				d.state[(p[10] - 1) / 8] |= 1 << ((p[10] - 1) % 8);
			c.send(reply(dev, 61, room, 0, p[10]));
			break;
		case 91: // bind key b10 of remote switch b3 to switch b11 channel b13
			teleKeys.computeIfAbsent(dev, k -> new ConcurrentSkipListMap<>()).put((int) p[10], new int[] { p[11] & 0xFF, p[13] });
			if (d != null)
				d.state[1] |= 1 << (p[10] - 1);
			c.send(reply(dev, 91, room, 0, p[10]));
			break;
		case 92:
			teleKeys.remove(dev);
			if (d != null)
				d.state[1] = 0;
			break;
		case 0x70:
			int al = p[10] & 0xFF, ul = p[11 + al] & 0xFF;
			relayVideo(c, text(p, 10), text(p, 11 + al), text(p, 12 + al + ul));
			break;
		default: // 60 leave infrared learning, 0x3E infrared key: nothing to answer
			break;
		}
	}

	/** A 24-byte reply with payload bytes from b[10]. */
	private static byte[] reply(int device, int cmd, int room, int... data) {
		byte[] b = pkt(24, device, cmd, room);
		for (int i = 0; i < data.length; i++)
			b[10 + i] = (byte) data[i];
		return b;
	}

	/** Length-prefixed UTF-8 text at b[at]. */
	private static String text(byte[] p, int at) {
		return new String(p, at + 1, Math.min(p[at] & 0xFF, p.length - at - 1), StandardCharsets.UTF_8);
	}

	private static String phone(byte[] p) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < (p[12] & 0xFF) && 13 + k / 2 < p.length; k++)
			sb.append((p[13 + k / 2] >> (k % 2 == 0 ? 4 : 0)) & 0xF);
		return sb.toString();
	}

	/** Stores a state; infrared keys of one device are ORed together. */
	private void put(Map<Integer, Map<Integer, byte[]>> map, int key, int dev, byte s0, byte s1) {
		Map<Integer, byte[]> m = map.computeIfAbsent(key, k -> new ConcurrentSkipListMap<>());
		Device d = devices.get(dev);
		byte[] old = m.get(dev);
		if (d != null && d.type == 11 && old != null)
			m.put(dev, new byte[] { (byte) (old[0] | s0), (byte) (old[1] | s1) });
		else
			m.put(dev, new byte[] { s0, s1 });
	}

	private static byte[] initial(int type) {
		return type == 6 || type == 7 ? new byte[] { 1, 0 } : type == 16 ? new byte[] { 25, 1 } : type == 17 ? new byte[] { 25, 60 } : new byte[2];
	}

	/** Device list (65) or states (66) of a room: 4 bytes a device (id, type, state) from byte 13, 4 devices a packet. */
	private void devices(Client c, int cmd, int room) {
		List<Integer> ids = new ArrayList<>();
		for (Map.Entry<Integer, Device> e : devices.entrySet())
			if (e.getValue().room == room)
				ids.add(e.getKey());
		int pages = (ids.size() + 3) / 4;
		if (pages == 0)
			c.send(pkt(24, 0, cmd, room));
		for (int pg = 0; pg < pages; pg++) {
			int n = Math.min(4, ids.size() - pg * 4);
			byte[] b = pkt(13 + 4 * n, 0, cmd, room);
			b[10] = (byte) pages;
			b[11] = (byte) (pg + 1);
			b[12] = (byte) (4 * n);
			for (int i = 0; i < n; i++) {
				int id = ids.get(pg * 4 + i);
				Device d = devices.get(id);
				b[13 + 4 * i] = (byte) id;
				b[14 + 4 * i] = (byte) d.type;
				b[15 + 4 * i] = d.state[0];
				b[16 + 4 * i] = d.state[1];
			}
			c.send(b);
		}
	}

	// ---------------------------------------------------------------- camera

	static byte[] png(int n) {
		int w = 160, h = 120;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + w * 3];
				for (int x = 0; x < w; x++) {
					row[1 + x * 3] = (byte) (n * 40);
					row[2 + x * 3] = (byte) (n * 90 + 80);
					row[3 + x * 3] = (byte) 160;
				}
				for (int y = 0; y < h; y++)
					z.write(row);
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(o);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			ByteArrayOutputStream ih = new ByteArrayOutputStream();
			DataOutputStream id = new DataOutputStream(ih);
			id.writeInt(w);
			id.writeInt(h);
			id.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(d, "IHDR", ih.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return o.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** Relays snapshots of the camera at address to the client until another 0x70 or close. */
	private void relayVideo(Client c, String address, String u, String pw) {
		String auth = "Basic " + Base64.getEncoder().encodeToString((u + ":" + pw).getBytes(StandardCharsets.UTF_8));
		Thread t = daemon(() -> {
			while (c.video == Thread.currentThread() && !c.socket.isClosed()) {
				try {
					HttpURLConnection h = (HttpURLConnection) new URL("http://" + address + "/snapshot.cgi").openConnection();
					h.setRequestProperty("Authorization", auth);
					h.setConnectTimeout(2000);
					h.setReadTimeout(2000);
					if (h.getResponseCode() == 200) {
						byte[] img;
						try (InputStream in = h.getInputStream()) {
							img = in.readAllBytes();
						}
						ByteArrayOutputStream f = new ByteArrayOutputStream();
						DataOutputStream d = new DataOutputStream(f);
						d.write(new byte[] { (byte) 0xFF, (byte) 0xFD });
						d.writeInt(img.length);
						d.write(img);
						if (c.video == Thread.currentThread())
							c.send(f.toByteArray());
					}
					h.disconnect();
				} catch (IOException e) {
					// camera not reachable: try again
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "video");
		c.video = t;
		t.start();
	}

	// ---------------------------------------------------------------- main

	public static void main(String[] args) throws IOException {
		String user = "user", password = "123456";
		int cameraPort = 8090;
		for (int i = 0; i < args.length; i++) {
			String a = args[i], v = i + 1 < args.length ? args[i + 1] : null;
			switch (a) {
			case "--user": user = v; i++; break;
			case "--password": password = v; i++; break;
			case "--camera-port": cameraPort = Integer.parseInt(v); i++; break;
			case "--camera-user": cameraUser = v; i++; break;
			case "--camera-password": cameraPassword = v; i++; break;
			case "--keystore": keyStore = v; i++; break;
			case "--keystore-password": keyStorePassword = v; i++; break;
			default:
				System.out.println("usage: java stubs/gateway/stub/HomeGateway.java [--user U] [--password P] [--camera-port 8090]\n"
						+ "  [--camera-user admin] [--camera-password admin] [--keystore stubs/gateway/server.p12] [--keystore-password PW]\n"
						+ "console: alarm ID | low ID | door ID STATE | join TYPE | quit");
				return;
			}
		}
		HomeGateway g = start(user, password, cameraPort);
		System.out.println("gateway: udp/tcp " + PORT + ", tls " + TLS_PORT + ", camera http://127.0.0.1:" + cameraPort + "/snapshot.cgi");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			try {
				if (w[0].equals("quit"))
					break;
				else if (w[0].equals("alarm"))
					g.pushAlarm(Integer.parseInt(w[1]));
				else if (w[0].equals("low"))
					g.pushLowVoltage(Integer.parseInt(w[1]));
				else if (w[0].equals("join"))
					g.pushDeviceInfo(Integer.parseInt(w[1]));
				else if (w[0].equals("door"))
					g.pushDoor(Integer.parseInt(w[1]), (byte) Integer.parseInt(w[2]));
				else if (!w[0].isEmpty())
					System.out.println("alarm ID | low ID | door ID STATE | join TYPE | quit");
			} catch (RuntimeException e) {
				System.out.println("? " + e);
			}
		}
		g.stop();
	}
}
