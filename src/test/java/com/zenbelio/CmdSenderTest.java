/*
 * Exercises CmdSender against a PeerStub on loopback. up() starts the peers with two devices and
 * registers and logs in one user, and every test after that shares cs, rec and user. Each answer
 * comes back on CmdSender's receive thread as a DataInflater callback, which Rec stores as {name,
 * args...} for next() to wait on. The PeerStub keeps the last request and answer per command or
 * sub-command in got and sent, so a test checks both the callback and the bytes at fixed
 * little-endian offsets. clear() empties all three records before each test so that one test's
 * leftovers cannot satisfy another.
 */
package com.zenbelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigInfo;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.DeVersionResp_S;
import com.zenbelio.bean.Head_S;
import com.zenbelio.bean.SearchResp;
import com.zenbelio.stub.PeerStub;
import com.zenbelio.util.DataInflater;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The library's calls against the stand-in peers on 127.0.0.1. */
public class CmdSenderTest {
	/**
	 * PLUG and HEATER are added to the peers in up(). UNKNOWN never is, so requests for it get the
	 * NO_DEVICE error.
	 */
	static final long PLUG = 0x1122334455667788L, HEATER = 0x99AABBCCDDL, UNKNOWN = 0xDEADL;
	static PeerStub stub;
	static Rec rec = new Rec();
	static CmdSender cs; // logged in, for the device requests
	/**
	 * The id that register() returned in up(). request() checks that every device request carries
	 * it at offset 16.
	 */
	static long user;

	/** Records every callback as {name, args...}; next() waits (bounded) for one by name. */
	static class Rec implements DataInflater {
		final List<Object[]> got = new ArrayList<>();

		synchronized void add(Object... a) { got.add(a); notifyAll(); }

		/**
		 * Takes the first recorded callback with that name and removes it, so a later next() sees
		 * the following one. Callbacks with other names stay queued. Otherwise it waits on the
		 * monitor, which add() wakes, and fails once 4 s from the call have passed.
		 */
		synchronized Object[] next(String name) throws InterruptedException {
			long end = System.currentTimeMillis() + 4000;
			while (true) {
				for (Object[] a : got)
					if (a[0].equals(name)) { got.remove(a); return a; }
				long left = end - System.currentTimeMillis();
				if (left <= 0) throw new AssertionError("no " + name + " callback");
				wait(left);
			}
		}

		/**
		 * Each record keeps the callback's own argument order, so a[1] is r. The tests compare r
		 * with the answer's command or sub-command, or with -100 for errors.
		 */
		public void inflateGetErrorDataCallback(int r, long id, int code) { add("error", r, id, code); }
		public void inflateLoginCallback(int r, int n, long id) { add("login", r, n, id); }
		public void inflateHeartCallback(int r) { add("heart", r); }
		public void inflateRegisterCallback(int r, long id) { add("register", r, id); }
		public void inflateGetDevListCallback(int r, int n, SearchResp[] l) { add("list", r, n, l); }
		public void inflateGetDevnameCallback(int r, long id, String name) { add("name", r, id, name); }
		public void inflateGetOnoffStateCallback(int r, long id, int on) { add("onoff", r, id, on); }
		public void inflateGetTimerCallback(int r, long id, long n, ConfigTimer[] t) { add("timers", r, id, n, t); }
		public void inflateSetTimerCallback(int r, long id, ConfigTimer t) { add("timer", r, id, t); }
		public void inflateGetlockCallback(int r, long id, int lock) { add("lock", r, id, lock); }
		public void inflateGetClockCallback(int r, long id, ConfigClock c) { add("clock", r, id, c); }
		public void inflateGetDevidCallback(int r, long id, int type) { add("devid", r, id, type); }
	}

	@BeforeClass
	public static void up() throws Exception {
		// Points search and Wi-Fi setup at loopback, where the PeerStub's sockets listen. Both are
		// set before any CmdSender is built here.
		System.setProperty("zenbelio.search.ip", "127.0.0.1");
		System.setProperty("zenbelio.apgate.ip", "127.0.0.1");
		// Port 0 lets the system choose the server port, which is read back through stub.port().
		stub = new PeerStub(0);
		stub.addDevice(PLUG, 1, 7, "plug");
		stub.addDevice(HEATER, 3, 7, "heater");
		cs = new CmdSender("127.0.0.1", stub.port(), rec);
		user = register(cs, rec);
		login(cs, rec, user);
	}

	@AfterClass
	public static void down() { stub.close(); }

	@Before
	public void clear() {
		// Locks rec as add() and next() do, since the receive thread may be adding to got.
		synchronized (rec) { rec.got.clear(); }
		stub.got.clear();
		stub.sent.clear();
	}

	static long register(CmdSender c, Rec r) throws Exception {
		c.register(0, "", r);
		// The register answer arrives with command 0x1002 and the new user id.
		Object[] a = r.next("register");
		assertEquals(0x1002, a[1]);
		return (Long) a[2];
	}

	static Object[] login(CmdSender c, Rec r, long id) throws Exception {
		// Waits for both the login and the first heartbeat callback. The heartbeat has then put
		// this client on the PeerStub's push list before the caller goes on.
		c.loginFirst(id, "", 2, new long[] {PLUG, HEATER}, r);
		Object[] a = r.next("login");
		r.next("heart");
		return a;
	}

	/** the little-endian value of n bytes at off */
	static long le(byte[] b, int off, int n) {
		// Reads from the last byte back, shifting each earlier byte in below it. For bytes 0x09
		// 0x20 with n 2 it gives 0x2009.
		long v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = v << 8 | (b[off + i] & 0xff);
		return v;
	}

	/** a fixed-width string field: the text, then zeros to the field's end */
	static void field(byte[] b, int off, int len, String s) {
		// Pads or cuts the UTF-8 text to len bytes, so the field must hold the text followed only
		// by zeros.
		byte[] want = Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), len);
		assertArrayEquals(s, want, Arrays.copyOfRange(b, off, off + len));
	}

	/** a request or answer the stand-in records, waited for briefly */
	static byte[] await(Map<Integer, byte[]> m, int key) throws InterruptedException {
		// Polls every 10 ms for up to 300 rounds, about 3 s, since the PeerStub records on its own
		// thread.
		for (int i = 0; i < 300 && !m.containsKey(key); i++)
			Thread.sleep(10);
		assertTrue("no message " + key, m.containsKey(key));
		return m.get(key);
	}

	/** a client-to-device request: header with cmd 0x2009, userid, uuid, sub-command at 36 */
	static byte[] request(int sub, long uuid, int len) throws InterruptedException {
		// Looks the request up by sub-command, as the PeerStub stores client-to-device traffic.
		// The length check pins the layout, for example 42 bytes for set on/off with its 2-byte
		// value at 40.
		byte[] b = await(stub.got, sub);
		assertEquals(len, b.length);
		assertEquals(1, le(b, 0, 2));
		assertEquals(0x2009, le(b, 2, 2));
		assertEquals(user, le(b, 16, 8));
		assertEquals(uuid, le(b, 24, 8));
		return b;
	}

	@Test
	public void searchListsEveryAnsweringDevice() throws Exception {
		cs.getdevlist(rec);
		Object[] a = rec.next("list");
		// n counts the answers. Setup in another test can add devices, so only n >= 2 is certain,
		// and the array is cut to n before PLUG is looked for.
		int n = (Integer) a[2];
		assertTrue(n >= 2);
		boolean plug = false;
		for (SearchResp s : Arrays.copyOf((SearchResp[]) a[3], n))
			plug |= s.uuid == PLUG && s.devtype == 1 && s.vid == 7;
		assertTrue(plug);
		// The search request is 32 bytes, with command 1001 at offset 2.
		byte[] b = stub.got.get(1001);
		assertEquals(32, b.length);
		assertEquals(1001, le(b, 2, 2));
	}

	@Test
	public void setupGoesToTheAccessPointAndTheDeviceJoins() throws Exception {
		ConfigInfo info = new ConfigInfo();
		info.ssid = "home";
		info.pwd = "secret";
		info.devname = "lamp";
		info.vid = 9;
		cs.setConfig(info, rec);
		Object[] a = rec.next("devid");
		// a[2] is the new device's uuid and a[3] its type. The PeerStub now keeps the name and vid
		// sent under that uuid.
		long uuid = (Long) a[2];
		assertEquals(1004, a[1]);
		assertEquals(1, a[3]);
		assertEquals("lamp", stub.devices.get(uuid).name);
		assertEquals(9, stub.devices.get(uuid).vid);
		// The setup request is 232 bytes: three 64-byte text fields from 16 (ssid, password, name)
		// and the vid at 220.
		byte[] b = stub.got.get(1003);
		assertEquals(232, b.length);
		field(b, 16, 64, "home");
		field(b, 80, 64, "secret");
		field(b, 144, 64, "lamp");
		assertEquals(9, le(b, 220, 4));
	}

	@Test
	public void registerGivesTheServersUserId() throws Exception {
		Rec r = new Rec();
		// A fresh CmdSender and Rec keep this register callback apart from the shared one.
		long id = register(new CmdSender("127.0.0.1", stub.port(), r), r);
		assertTrue(stub.users.containsKey(id));
		byte[] b = stub.got.get(0x1001);
		assertEquals(88, b.length);
		// The request carries a fixed user name at 24 and the password from the settings at 56, 32
		// bytes each, whatever register() was given.
		field(b, 24, 32, "appuser");
		field(b, 56, 32, "USER_PASSWORD");
	}

	@Test
	public void loginTakesTheServerListAndBeats() throws Exception {
		Rec r = new Rec();
		CmdSender c = new CmdSender("127.0.0.1", stub.port(), r);
		long id = register(c, r);
		Object[] a = login(c, r, id);
		// The callback gives the answer command 0x1006, one server and the user id. That server
		// list's entry sets CmdSender's static workIP and workPORT to the PeerStub's own loopback
		// address and port.
		assertArrayEquals(new Object[] {"login", 0x1006, 1, id}, a);
		assertEquals("127.0.0.1", CmdSender.workIP[0]);
		assertEquals(stub.port(), CmdSender.workPORT[0]);
		// The first login request is 112 bytes: user id, name and password, then the device count
		// at 88 and the uuids from 96. The 56-byte heartbeat carries the password at 24.
		byte[] b = stub.got.get(0x1005);
		assertEquals(112, b.length);
		assertEquals(id, le(b, 16, 8));
		field(b, 24, 32, "appuser");
		field(b, 56, 32, "USER_PASSWORD");
		assertEquals(2, le(b, 88, 4));
		assertEquals(PLUG, le(b, 96, 8));
		assertEquals(HEATER, le(b, 104, 8));
		b = stub.got.get(0x2005);
		assertEquals(56, b.length);
		field(b, 24, 32, "USER_PASSWORD");
	}

	@Test
	public void onOffIsSetReadAndPushed() throws Exception {
		// Set is answered as sub-command 1010, one above the request, and read as 1012. push()
		// sends 1013 unasked. All three reach the on/off callback.
		cs.setState(PLUG, 1, rec);
		assertArrayEquals(new Object[] {"onoff", 1010, PLUG, 1}, rec.next("onoff"));
		assertEquals(1, le(request(1009, PLUG, 42), 40, 2));
		cs.getState(PLUG, rec);
		assertArrayEquals(new Object[] {"onoff", 1012, PLUG, 1}, rec.next("onoff"));
		request(1011, PLUG, 48);
		stub.push(PLUG, 0);
		assertArrayEquals(new Object[] {"onoff", 1013, PLUG, 0}, rec.next("onoff"));
	}

	@Test
	public void lockIsSetAndRead() throws Exception {
		// Set lock (1005) is answered as 1006 with the stored state, and read (1007) as 1008.
		cs.setlock(HEATER, 1, rec);
		assertArrayEquals(new Object[] {"lock", 1006, HEATER, 1}, rec.next("lock"));
		assertEquals(1, le(request(1005, HEATER, 48), 40, 4));
		cs.getLock(HEATER, rec);
		assertArrayEquals(new Object[] {"lock", 1008, HEATER, 1}, rec.next("lock"));
	}

	/**
	 * Builds a timer with mode 3 and tm_mweek 0x3e, which prints as 62 in str(). The other fields
	 * stay 0.
	 */
	static ConfigTimer timer(int op, int status, int hour, int min) {
		ConfigTimer t = new ConfigTimer();
		t.opmode = op;
		t.itimerMode = 3;
		t.istatus = status;
		t.tm_hour = hour;
		t.tm_min = min;
		t.tm_mweek = 0x3e;
		t.tm_year = 2024;
		return t;
	}

	/**
	 * Joins the fields in the request's layout order, so a whole timer compares as one string.
	 */
	static String str(ConfigTimer t) {
		return t.opmode + " " + t.itimerMode + " " + t.istatus + " " + t.tm_sec + " " + t.tm_min + " " + t.tm_hour
				+ " " + t.tm_mday + " " + t.tm_mweek + " " + t.tm_mon + " " + t.tm_year;
	}

	@Test
	public void timersSetAndListOnlyThoseInUse() throws Exception {
		// The PeerStub matches slots by status. The open timer (status 1) at 7:30 takes the first
		// free slot and the close timer (status 0) at 22:00 the next. Opmode 0 with status 1 then
		// frees the open one, so the list holds just the 22:00 timer, with the next entry null.
		cs.setTimer(PLUG, timer(1, 1, 7, 30), rec);
		Object[] a = rec.next("timer");
		assertEquals(1015, a[1]);
		assertEquals("1 3 1 0 30 7 0 62 0 2024", str((ConfigTimer) a[3]));
		byte[] b = request(1014, PLUG, 80);
		assertEquals(1, le(b, 40, 4)); // opmode, mode, status, sec, min, hour, mday, mweek, mon, year
		assertEquals(3, le(b, 44, 4));
		assertEquals(7, le(b, 60, 4));
		assertEquals(2024, le(b, 76, 4));
		cs.setTimer(PLUG, timer(1, 0, 22, 0), rec);
		rec.next("timer");
		cs.setTimer(PLUG, timer(0, 1, 0, 0), rec); // opmode 0 frees the open timer's slot, the first
		rec.next("timer");
		cs.getTimer(PLUG, rec);
		a = rec.next("timers");
		assertEquals(1017, a[1]);
		assertEquals(1L, a[3]);
		ConfigTimer[] list = (ConfigTimer[]) a[4];
		assertEquals("1 3 0 0 0 22 0 62 0 2024", str(list[0]));
		assertNull(list[1]);
		request(1016, PLUG, 48);
	}

	@Test
	public void clockIsSetAndRead() throws Exception {
		ConfigClock c = new ConfigClock();
		c.tm_sec = 5;
		c.tm_min = 4;
		c.tm_hour = 3;
		c.tm_mday = 2;
		c.tm_mon = 1;
		c.tm_year = 2025;
		cs.setdevClock(HEATER, c, rec);
		// The 64-byte clock request holds six 4-byte fields from 40: sec, min, hour, mday, mon,
		// year. The read answer 1021 returns them unchanged.
		byte[] b = request(1018, HEATER, 64);
		assertEquals(5, le(b, 40, 4));
		assertEquals(2025, le(b, 60, 4));
		cs.getClock(HEATER, rec);
		Object[] a = rec.next("clock");
		assertEquals(1021, a[1]);
		ConfigClock r = (ConfigClock) a[3];
		assertEquals("5 4 3 2 1 2025", r.tm_sec + " " + r.tm_min + " " + r.tm_hour + " " + r.tm_mday + " " + r.tm_mon + " " + r.tm_year);
	}

	@Test
	public void nameIsSetAndRead() throws Exception {
		cs.setDeviceName(HEATER, "floor", rec);
		assertArrayEquals(new Object[] {"name", 1023, HEATER, "floor"}, rec.next("name"));
		// The name goes in a 64-byte field at 40 of a 104-byte request. Set (1023) and read (1025)
		// both answer with it.
		field(request(1022, HEATER, 104), 40, 64, "floor");
		cs.getDeviceName(HEATER, rec);
		assertArrayEquals(new Object[] {"name", 1025, HEATER, "floor"}, rec.next("name"));
	}

	@Test
	public void upgradeThenVersion() throws Exception {
		// Another test also upgrades PLUG, so the starting version is read here, and each upgrade
		// request adds one.
		int before = stub.devices.get(PLUG).version;
		cs.devUpgrade(PLUG, 5000, rec);
		byte[] b = request(1028, PLUG, 136);
		// The upgrade request carries 5000 at offset 32. Fixed fields follow from 40: server,
		// user, password, directory and file name.
		assertEquals(5000, le(b, 32, 4));
		field(b, 40, 16, "203.0.113.10");
		field(b, 56, 16, "ftpuser");
		field(b, 72, 16, "FTP_PASSWORD");
		field(b, 88, 32, "ftpdir");
		field(b, 120, 16, "update.tar.gz");
		cs.getDeVersion(PLUG, 0, rec);
		request(1032, PLUG, 48);
		byte[] r = await(stub.sent, 1033);
		// Decoded straight from the bytes the PeerStub sent, so this checks DeVersionResp_S's
		// parse rather than a callback.
		DeVersionResp_S v = new DeVersionResp_S();
		assertEquals(0, v.getsubmsg(r, r.length));
		assertEquals(PLUG, v.uuid);
		assertEquals(1033, v.subcmd);
		assertEquals(before + 1, v.version);
	}

	@Test
	public void errorCodesReachTheErrorCallback() throws Exception {
		cs.getState(UNKNOWN, rec);
		// An unknown device gets NO_DEVICE in the header code, and the error callback reports it
		// with r -100 and id 0.
		assertArrayEquals(new Object[] {"error", -100, 0L, PeerStub.NO_DEVICE}, rec.next("error"));
		// a refused login has no server list: reported, and no work server taken
		Rec r = new Rec();
		// Id 424242 was never registered, so the login is refused, yet the login callback still
		// comes, with 0 servers.
		new CmdSender("127.0.0.1", stub.port(), r).loginFirst(424242, "", 0, new long[0], r);
		assertArrayEquals(new Object[] {"error", -100, 0L, PeerStub.BAD_LOGIN}, r.next("error"));
		assertArrayEquals(new Object[] {"login", 0x1006, 0, 424242L}, r.next("login"));
	}

	@Test
	public void headerGivesTheMessageLength() throws Exception {
		cs.getState(PLUG, rec);
		rec.next("onoff");
		Head_S h = new Head_S();
		// Head_S reads the header of the 48-byte read answer. len is its length field at offset 4.
		assertEquals(0, h.getheader(await(stub.sent, 1012), 48));
		assertEquals(48, h.len);
	}

	@Test
	public void passwordsComeFromTheSettings() throws Exception {
		// These properties replace the default passwords. They are cleared in finally so later
		// tests see the defaults again.
		System.setProperty("zenbelio.user.password", "user-pw");
		System.setProperty("zenbelio.ftp.password", "ftp-pw");
		try {
			Rec r = new Rec();
			register(new CmdSender("127.0.0.1", stub.port(), r), r);
			field(stub.got.get(0x1001), 56, 32, "user-pw");
			cs.devUpgrade(PLUG, 5000, rec);
			field(request(1028, PLUG, 136), 72, 16, "ftp-pw");
		} finally {
			System.clearProperty("zenbelio.user.password");
			System.clearProperty("zenbelio.ftp.password");
		}
	}

	@Test
	public void receivingEndsWhenTheWorkSocketIsClosed() throws Exception {
		Rec r = new Rec();
		CmdSender c = new CmdSender("127.0.0.1", stub.port(), r);
		login(c, r, register(c, r));
		// mReceiveThread is private, so it is read by reflection. Closing workSocket must end the
		// thread's receive and the thread itself within 2 s.
		Field f = CmdSender.class.getDeclaredField("mReceiveThread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(c);
		c.workSocket.close();
		t.join(2000);
		assertFalse(t.isAlive());
	}
}
