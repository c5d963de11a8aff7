/*
 * Runs search, register, first login, set on and read back against a PeerStub on loopback and
 * prints each reply. Replies turns each callback into a line and hands it over a SynchronousQueue,
 * so main blocks in take() until the answer arrives, then parses the uuid and user id from the
 * lines.
 */
package com.zenbelio.stub;

import com.zenbelio.CmdSender;
import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.SearchResp;
import com.zenbelio.util.DataInflater;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.SynchronousQueue;

/**
 * The library's short example (README): search, register, log in, switch a device on and read it
 * back, against the stand-in peers on 127.0.0.1. Run:
 * mvn -q test-compile exec:java -Dexec.mainClass=com.zenbelio.stub.Example
 */
public class Example {
	public static void main(String[] args) throws Exception {
		System.setProperty("zenbelio.search.ip", "127.0.0.1"); // instead of 255.255.255.255
		System.setProperty("zenbelio.apgate.ip", "127.0.0.1"); // instead of 192.168.17.254
		System.setErr(new PrintStream(OutputStream.nullOutputStream())); // the library prints every receive timeout
		PeerStub peers = new PeerStub(0);
		peers.addDevice(0x1122334455667788L, 1, 7, "plug");
		SynchronousQueue<String> q = new SynchronousQueue<>();
		DataInflater replies = new Replies(q);
		CmdSender sender = new CmdSender("127.0.0.1", peers.port(), replies);

		sender.getdevlist(replies);
		String found = q.take();
		System.out.println(found);
		long uuid = Long.parseLong(found.split(" ")[2], 16);
		sender.register(0, "", replies);
		String registered = q.take();
		System.out.println(registered);
		sender.loginFirst(Long.parseLong(registered.split(" ")[1]), "", 1, new long[] {uuid}, replies);
		System.out.println(q.take()); // the login and the work server's first heartbeat, in either order
		System.out.println(q.take());
		sender.setState(uuid, 1, replies);
		System.out.println(q.take());
		sender.getState(uuid, replies);
		System.out.println(q.take());
		System.exit(0); // the library's receive threads never end
	}

	/** Puts each reply, as a line, where main takes it. */
	static class Replies implements DataInflater {
		final SynchronousQueue<String> q;

		Replies(SynchronousQueue<String> q) { this.q = q; }

		void put(String s) { try { q.put(s); } catch (InterruptedException e) { throw new RuntimeException(e); } }

		public void inflateGetDevListCallback(int r, int n, SearchResp[] l) { put("found " + n + " " + Long.toHexString(l[0].uuid) + " type " + l[0].devtype); }
		public void inflateRegisterCallback(int r, long id) { put("user " + id); }
		public void inflateLoginCallback(int r, int servers, long id) { put("logged in as " + id + ", " + servers + " server(s)"); }
		public void inflateHeartCallback(int r) { put("heartbeat answered"); }
		public void inflateGetOnoffStateCallback(int r, long id, int on) { put("sub-command " + r + ": device " + Long.toHexString(id) + " is " + (on == 1 ? "on" : "off")); }
		public void inflateGetErrorDataCallback(int r, long id, int code) { put("error " + code); }
		public void inflateGetDevnameCallback(int r, long id, String name) {}
		public void inflateGetTimerCallback(int r, long id, long n, ConfigTimer[] t) {}
		public void inflateSetTimerCallback(int r, long id, ConfigTimer t) {}
		public void inflateGetlockCallback(int r, long id, int lock) {}
		public void inflateGetClockCallback(int r, long id, ConfigClock c) {}
		public void inflateGetDevidCallback(int r, long id, int type) {}
	}
}
