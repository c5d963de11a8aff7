/*
 * A daemon thread on each of the three loopback sockets copies every datagram into handle().
 * handle() is synchronized, as is push(), so all traffic is served one message at a time. It
 * dispatches on the command at offset 2 and records the request in got, keyed by sub-command for
 * 0x2009 traffic; send() records answers in sent the same way. msg() writes version 1, the command
 * and the error code into a 1024-byte little-endian buffer, and out() stamps the length and cuts
 * the buffer to it. device() answers each set by updating the Dev and falling through to the
 * matching get, with the sub-command raised by one.
 */
package com.zenbelio.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 * A stand-in for the peers of com.zenbelio.CmdSender: the server and the devices. It is not the
 * real server nor a real device, only enough of them, on loopback, to drive the library.
 * - The devices answer the search on 127.0.0.1:6000; the device being set up answers the Wi-Fi
 *   setup on its access point, 127.0.0.1:4000 (the library's ports are fixed; its addresses are
 *   pointed here by the properties zenbelio.search.ip and zenbelio.apgate.ip).
 * - The server (a free port, or the one given) answers register, first login (its server list
 *   names the server itself), heartbeat and each client-to-device request.
 * - Each device keeps its state (on/off, lock, timers, clock, name, version); every answer is made
 *   from the request and that state. push() sends a state sync to the clients that beat.
 * - A request for an unknown device, or a login of an unknown user or with a wrong password, is
 *   answered with an error code in the header (NO_DEVICE, BAD_LOGIN).
 * Layouts follow the beans of com.zenbelio.bean: a 16-byte header (version, cmd, len, code: 2 bytes
 * each; checksum, align: 4 each), little-endian fields, fixed-width zero-padded strings.
 */
public class PeerStub implements AutoCloseable {
	public static final int NO_DEVICE = 1, BAD_LOGIN = 2;

	public static class Dev {
		public long uuid;
		public int type, vid, on, lock, version = 1;
		public String name;
		// 8 slots in the request's order: opmode, mode, status, sec, min, hour, mday, mweek, mon, year
		public final int[][] timers = new int[8][];
		public final int[] clock = new int[6]; // sec, min, hour, mday, mon, year
	}

	public final Map<Long, Dev> devices = new ConcurrentHashMap<>();
	public final Map<Long, String> users = new ConcurrentHashMap<>(); // user id -> password
	// the last request taken and answer sent, by cmd (by sub-command for client-to-device traffic)
	public final Map<Integer, byte[]> got = new ConcurrentHashMap<>(), sent = new ConcurrentHashMap<>();
	private final Set<SocketAddress> clients = ConcurrentHashMap.newKeySet();
	private final DatagramSocket search, ap, server;
	private long nextUser = 10001, nextUuid = 0x5A00000001L;

	public PeerStub(int serverPort) throws IOException {
		search = open(6000);
		ap = open(4000);
		server = open(serverPort);
	}

	public int port() {
		return server.getLocalPort();
	}

	public Dev addDevice(long uuid, int type, int vid, String name) {
		Dev d = new Dev();
		d.uuid = uuid;
		d.type = type;
		d.vid = vid;
		d.name = name;
		devices.put(uuid, d);
		return d;
	}

	/** The device is switched at the device: it sends its new state to every client that beat. */
	public synchronized void push(long uuid, int on) throws IOException {
		devices.get(uuid).on = on;
		byte[] m = out(msg(0x200B, 0).putLong(24, uuid).putInt(36, 1013).putInt(40, on), 48);
		for (SocketAddress a : clients)
			send(server, m, a);
	}

	public void close() {
		search.close();
		ap.close();
		server.close();
	}

	private DatagramSocket open(int port) throws IOException {
		DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1024];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					handle(s, Arrays.copyOf(buf, p.getLength()), p.getSocketAddress());
				}
			} catch (IOException e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();
		return s;
	}

	private synchronized void handle(DatagramSocket s, byte[] req, SocketAddress from) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(Arrays.copyOf(req, 1024)).order(ByteOrder.LITTLE_ENDIAN);
		int cmd = in.getShort(2) & 0xffff;
		got.put(cmd == 0x2009 ? in.getInt(36) : cmd, req);
		if (cmd == 1001) { // search: each device answers with its uuid, type and vid
			for (Dev d : devices.values())
				send(s, out(msg(1002, 0).putLong(16, d.uuid).putInt(24, d.type).putInt(28, d.vid), 32), from);
		} else if (cmd == 1003) { // Wi-Fi setup: the device joins the network under the name given
			long uuid = in.getLong(208);
			int type = in.getInt(216);
			Dev d = addDevice(uuid != 0 ? uuid : nextUuid++, type != 0 ? type : 1, in.getInt(220), str(in, 144, 64));
			ByteBuffer b = msg(1004, 0).put(16, in.array(), 16, 192); // ssid, password, name as given
			send(s, out(b.putLong(208, d.uuid).putInt(216, d.type).putInt(220, d.vid).putInt(224, in.getInt(224)), 232), from);
		} else if (cmd == 0x1001) { // register: a new user id for the name and password given
			long id = nextUser++;
			users.put(id, str(in, 56, 32));
			send(s, out(msg(0x1002, 0).putLong(16, id).put(24, in.array(), 24, 64), 88), from);
		} else if (cmd == 0x1005) { // first login: the server list names this server
			long id = in.getLong(16);
			boolean ok = str(in, 56, 32).equals(users.get(id));
			ByteBuffer b = msg(0x1006, ok ? 0 : BAD_LOGIN).putLong(16, id).put(24, in.array(), 24, 64);
			if (ok) { // one 32-byte entry at 96: 8 bytes, ip (16), port (4), istcp (4)
				b.putInt(88, 1).putInt(120, s.getLocalPort());
				put(b, 104, s.getLocalAddress().getHostAddress(), 16);
			}
			send(s, out(b, 128), from);
		} else if (cmd == 0x2005) { // heartbeat: the client is kept for pushes
			clients.add(from);
			send(s, out(msg(0x2006, 0).putLong(16, in.getLong(16)), 24), from);
		} else if (cmd == 0x2009) {
			send(s, device(in), from);
		}
	}

	// a client-to-device request: userid (8), uuid (8), align (4), sub-command (4) at 16, data at 40
	private byte[] device(ByteBuffer in) {
		Dev d = devices.get(in.getLong(24));
		int sub = in.getInt(36);
		ByteBuffer b = msg(0x200A, d == null ? NO_DEVICE : 0).put(16, in.array(), 16, 24);
		if (d == null)
			return out(b, 40);
		b.putInt(36, sub + 1);
		switch (sub) {
		case 1005: // set lock, answered as a get
			d.lock = in.getInt(40);
		case 1007:
			return out(b.putInt(40, d.lock), 48);
		case 1009: // set on/off: a 2-byte value
			d.on = in.getShort(40);
		case 1011:
			return out(b.putInt(40, d.on), 48);
		case 1014: { // set timer: the slot of the same status (open 1, close 0); opmode 0 frees it
			int[] t = new int[10];
			for (int i = 0; i < 10; i++)
				t[i] = in.getInt(40 + 4 * i);
			int k = -1, free = -1;
			for (int i = 7; i >= 0; i--)
				if (d.timers[i] == null)
					free = i;
				else if (d.timers[i][2] == t[2])
					k = i;
			if (t[0] == 0 && k >= 0)
				d.timers[k] = null;
			else if (t[0] != 0 && (k >= 0 || free >= 0))
				d.timers[k >= 0 ? k : free] = t;
			// answered in the order ConfigTimer.gettimermsg reads: mode, opmode, then the rest
			b.putInt(40, t[1]).putInt(44, t[0]);
			for (int i = 2; i < 10; i++)
				b.putInt(40 + 4 * i, t[i]);
			return out(b, 80);
		}
		case 1016: { // the timers in use, then all 8 slots of 40 bytes from 48 (a free one is zeros)
			int n = 0;
			for (int k = 0; k < 8; k++)
				if (d.timers[k] != null) {
					n++;
					for (int i = 0; i < 10; i++)
						b.putInt(48 + 40 * k + 4 * i, d.timers[k][i]);
				}
			return out(b.putInt(40, n), 368);
		}
		case 1018:
			for (int i = 0; i < 6; i++)
				d.clock[i] = in.getInt(40 + 4 * i);
		case 1020:
			for (int i = 0; i < 6; i++)
				b.putInt(40 + 4 * i, d.clock[i]);
			return out(b, 64);
		case 1022:
			d.name = str(in, 40, 64);
		case 1024:
			put(b, 40, d.name, 64);
			return out(b, 104);
		case 1028: // upgrade: the device takes the file named and runs its next version
			d.version++;
		case 1032:
			return out(b.putInt(40, d.version), 48);
		default:
			return out(b, 40);
		}
	}

	private static ByteBuffer msg(int cmd, int code) {
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		return b.putShort(0, (short) 1).putShort(2, (short) cmd).putShort(6, (short) code);
	}

	private static byte[] out(ByteBuffer b, int len) {
		return Arrays.copyOf(b.putShort(4, (short) len).array(), len);
	}

	private static String str(ByteBuffer b, int off, int len) {
		int n = 0;
		while (n < len && b.get(off + n) != 0)
			n++;
		return new String(b.array(), off, n, StandardCharsets.UTF_8);
	}

	private static void put(ByteBuffer b, int off, String s, int len) {
		byte[] a = s.getBytes(StandardCharsets.UTF_8);
		b.put(off, a, 0, Math.min(a.length, len));
	}

	private void send(DatagramSocket s, byte[] m, SocketAddress to) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
		int cmd = b.getShort(2);
		sent.put(cmd == 0x200A || cmd == 0x200B ? b.getInt(36) : cmd, m);
		s.send(new DatagramPacket(m, m.length, to));
	}
}
