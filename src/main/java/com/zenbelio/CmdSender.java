/*
 * Builds fixed-layout little-endian binary requests and sends them as UDP datagrams on four
 * channels: the APgateIP host (device configuration), the SearchIP host (device search), the login
 * server given to the constructor (register and first login), and the work server in
 * workIP[0]/workPORT[0] (heartbeat and per-device commands). Every message starts with the 16-byte
 * header that writeheadToSendbuffer copies from the shared msghead. Fields follow through the
 * write* helpers, each returning the next offset, which the caller stores back in sendlength. Each
 * channel creates its socket and packet on first use, and creating the packet also starts a
 * receive thread that is handed both. StartProcessRecv must run before StartHeart or any device
 * command, since only it creates workSocket and workPacket.
 */
package com.zenbelio;

import android.util.Log;

import com.zenbelio.bean.ClientToDevice_S;
import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigInfo;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.thread.ReceiveConfigThread;
import com.zenbelio.thread.ReceiveLoginThread;
import com.zenbelio.thread.ReceiveThread;
import com.zenbelio.thread.ReceiveUdpThread;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class CmdSender {

	/**
	 * Written into every heartbeat and device command after the header; only loginFirst assigns
	 * it, so those messages carry 0 until a first login has been sent.
	 */
	public long userid;
	public String userpwd;
	public String username;

	private Socket configclient;
	private InetAddress FirstLoginAddress = null;
	private InetAddress configsocketAddress = null;
	private InetAddress searchsocketAddress = null;
	private InetAddress worksocketAddress = null;
	private boolean configflag = false;
	private ConfigInfo myInfo;
	/**
	 * Destination host for setConfig, read once from a system property when the class loads; port
	 * APPORT is fixed.
	 */
	private static final String APgateIP = System.getProperty("zenbelio.apgate.ip", "192.168.17.254"); // a run may point it at 127.0.0.1
	private static final int APPORT = 4000;
	/**
	 * Shared scratch buffer for every message except the search request, so two requests must
	 * never be built at the same time or their bytes and sendlength overwrite each other. Its 1024
	 * bytes cap every message; a write past the end throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] sendbuffer = new byte[1024];

	/**
	 * Kept apart from sendbuffer so a search request built while the search packet is in use by
	 * its receive thread does not share bytes with the other channels.
	 */
	private byte[] searchbuffer = new byte[1024];
	/**
	 * Offset reached by the last message built; set back to 0 before each new message and finally
	 * used as the packet length.
	 */
	private int sendlength;

	private static final int timeout = 2;

	private static final String SearchIP = System.getProperty("zenbelio.search.ip", "255.255.255.255"); // a run may point it at 127.0.0.1
	private static final int SearchPORT = 6000;
	/**
	 * Static but overwritten by each constructor call, so the latest CmdSender decides the login
	 * destination for register and loginFirst.
	 */
	private static String FirstLoginIP = null;
	private static int FirstLoginPORT = 8000;

	/**
	 * Each receive thread is started once per socket/packet pair, when that channel's packet is
	 * first created or recreated after its socket was found closed.
	 */
	private ReceiveThread mReceiveThread = null;
	private ReceiveUdpThread mReceiveudpThread = null;
	private ReceiveConfigThread mReceiveConfigThread = null;
	private ReceiveLoginThread mReceiveLoginThread = null;
	
	
	/**
	 * One socket per channel, created lazily and replaced only when found closed; register and
	 * loginFirst share FirstLoginSocket and FirstLoginPacket.
	 */
	DatagramSocket FirstLoginSocket = null;

	DatagramSocket configSocket = null;
	DatagramSocket searchSocket = null;
	DatagramSocket workSocket = null;

	DatagramPacket FirstLoginPacket = null;
	DatagramPacket configPacket = null;
	DatagramPacket searchPacket = null;
	DatagramPacket workPacket = null;

	/**
	 * Becomes true only when StartProcessRecv starts a new ReceiveThread; nothing in this class
	 * sets it back to false.
	 */
	public boolean recvthreadrunningflag = false;
	public static int workServerNum = 1;
	/**
	 * Static arrays reallocated with 10 slots by every constructor call, which discards any
	 * earlier entries; StartProcessRecv reads only slot 0.
	 */
	public static String workIP[];
	public static int workPORT[];

	/**
	 * One header reused by all messages; each sender overwrites only cmd, so version 1 and the
	 * zero len, code and checksum set in the constructor go out unchanged on every request.
	 */
	Head_S msghead = new Head_S();
	/**
	 * Reused sub-message fields for device commands; its align value goes on the wire after the
	 * uuid in every device command.
	 */
	ClientToDevice_S submsg = new ClientToDevice_S();
	EnumCMD msdCMD = new EnumCMD();

	
	/**
	 * Stores the login destination and fixed credentials and fills the constant header fields; no
	 * socket is opened here. The DataInflater argument is not kept.
	 */
	public  CmdSender(String RemoteServerIP, int RemoteServerPORT,DataInflater dataInflater){

		workIP = new String[10];
		workPORT = new int[10];
		userpwd = System.getProperty("zenbelio.user.password", "USER_PASSWORD");
		username = "appuser";
		FirstLoginIP = RemoteServerIP;
		FirstLoginPORT = RemoteServerPORT;
		msghead.version = 1;
		msghead.code = 0;
		msghead.checksum = 0;
		msghead.len = 0;
		LogOut.out("CmdSender", "init ok ");

	}
	
	
	/**
	 * Sends the device configuration request to APgateIP:APPORT. Layout: 16-byte header, ssid, pwd
	 * and devname as fixed fields whose widths come from SsidLEN, PwdLEN and devnameLEN, then uuid
	 * (8 bytes) and devtype, vid, time and reservd (4 bytes each). Example: with widths 32, 64 and
	 * 64, the length is 16 + 160 + 8 + 16 = 200 bytes.
	 */
	public void setConfig(ConfigInfo myInfo,DataInflater dataInflater) {

		configflag = true;
		try {
			configsocketAddress = InetAddress.getByName(APgateIP);
			// A socket closed since the last call cannot be reused, so the socket and its packet
			// are dropped together; recreating the packet below then starts a fresh receive thread
			// on the new socket.
			if (configSocket != null && configSocket.isClosed()) {
				Log.d("mylog", "last time closed socket");
				configSocket = null;
				configPacket = null;
			}
			if (configSocket == null) {
				configSocket = new DatagramSocket();
				// Any receive on this socket gives up after 3000 ms instead of blocking forever.
				configSocket.setSoTimeout(3000);
			}

			Log.d("mylog", "configmyInfo  = " + myInfo.ssid + " "
					+ myInfo.devname);
			msghead.cmd = msdCMD.DEVICE_CONFIG;
			sendlength = 0;
			sendlength = writeheadToSendbuffer(sendbuffer, sendlength,
					msghead);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength,
					myInfo.ssid, myInfo.SsidLEN);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength,
					myInfo.pwd, myInfo.PwdLEN);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength,
					myInfo.devname, myInfo.devnameLEN);
			sendlength = writeLongToSendbuffer(sendbuffer, sendlength,
					myInfo.uuid);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength,
					myInfo.devtype);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength,
					myInfo.vid);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength,
					myInfo.time);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength,
					myInfo.reservd);
			
			// The packet and its receive thread are made only once per socket; later calls reuse
			// the packet and just refresh its contents.
			if (configPacket == null) {
				configPacket = new DatagramPacket(sendbuffer,
						sendlength, configsocketAddress, APPORT);
				mReceiveConfigThread = new ReceiveConfigThread(
						configSocket, configPacket, dataInflater);
				mReceiveConfigThread.start();
			}

			// setData resets the packet length to the full 1024-byte buffer, so setLength must
			// follow or the whole buffer would be sent.
			configPacket.setData(sendbuffer);
			configPacket.setLength(sendlength);
			configSocket.send(configPacket);

			LogOut.out("CmdSender", "config Socket send len！ = " + sendlength);

		} catch (IOException e) {
			LogOut.out("CmdSender", "config Socket connect error!!");
			e.printStackTrace();
		}

	}

	/**
	 * Sends a search request to SearchIP:SearchPORT from its own socket and buffer. The body is a
	 * zero uuid and zero device type and vid, so the datagram is 16 + 8 + 4 + 4 = 32 bytes.
	 */
	public void getdevlist(DataInflater dataInflater) {
		try {
			if (searchSocket != null && searchSocket.isClosed()) {
				Log.d("mylog", "last time closed socket  ");
				searchSocket = null;
				searchPacket = null;
			}
			if (searchSocket == null) {
				searchSocket = new DatagramSocket();
				// A shorter 1000 ms receive timeout than the config and login sockets.
				searchSocket.setSoTimeout(1000);
				Log.d("mylog", "create search socket  ");
			}

			long uuid = 0;
			int nDeviceType = 0;
			int vid = 0;

			InetAddress destAddress = InetAddress.getByName(SearchIP);
			msghead.cmd = msdCMD.DEVICE_SEARCH;
			sendlength = 0;
			sendlength = writeheadToSendbuffer(searchbuffer, sendlength,
					msghead);
			sendlength = writeLongToSendbuffer(searchbuffer, sendlength, uuid);
			sendlength = writeIntToSendbuffer(searchbuffer, sendlength,
					nDeviceType);
			sendlength = writeIntToSendbuffer(searchbuffer, sendlength, vid);
			// As in setConfig, the first packet for this socket also starts the ReceiveUdpThread
			// that owns the receiving side of this socket.
			if (searchPacket == null) {
				searchPacket = new DatagramPacket(searchbuffer,
						sendlength, destAddress, SearchPORT);
				mReceiveudpThread = new ReceiveUdpThread(searchSocket,
						searchPacket, dataInflater);
				mReceiveudpThread.start();
				Log.d("mylog", "create searchPacket ");
			}
			searchPacket.setData(searchbuffer);
			searchPacket.setLength(sendlength);
			searchSocket.send(searchPacket);
			
			LogOut.out("CmdSender", "send search socket !");

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends a register request to the login server: header, the given id (8 bytes), then username
	 * and userpwd as 32-byte zero-padded fields, for 16 + 8 + 32 + 32 = 88 bytes. The pwd argument
	 * is not written; the stored userpwd is.
	 */
	public void register(long id, String pwd, DataInflater dataInflater) {
		try {
			if (FirstLoginSocket != null && FirstLoginSocket.isClosed()) {
				Log.d("mylog", "last time closed socket  ");
				FirstLoginSocket = null;
				FirstLoginPacket = null;
			}
			if (FirstLoginSocket == null) {
				FirstLoginSocket = new DatagramSocket();
				FirstLoginSocket.setSoTimeout(3000);
			}

			InetAddress destAddress = InetAddress.getByName(FirstLoginIP);
			msghead.cmd = msdCMD.CLIENT_REGISTER;
			sendlength = 0;
			sendlength = writeheadToSendbuffer(sendbuffer, sendlength,
					msghead);
			sendlength = writeLongToSendbuffer(sendbuffer, sendlength, id);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength,
					username, 32);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength,
					userpwd, 32);

			// register and loginFirst share FirstLoginPacket, so whichever of them runs first on a
			// fresh socket starts the one ReceiveLoginThread for both.
			if (FirstLoginPacket == null) {
				FirstLoginPacket = new DatagramPacket(sendbuffer,
						sendlength, destAddress, FirstLoginPORT);
				mReceiveLoginThread = new ReceiveLoginThread(this,
						FirstLoginSocket, FirstLoginPacket, dataInflater);
				mReceiveLoginThread.start();
			}
			FirstLoginPacket.setData(sendbuffer);
			FirstLoginPacket.setLength(sendlength);
			FirstLoginSocket.send(FirstLoginPacket);

			LogOut.out("CmdSender", "send register socket sendlength="+sendlength);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the first-login request and records id as userid for all later work-channel messages.
	 * Layout: header, userid, username and userpwd (32 bytes each), uuidnum, a zero pad int, then
	 * uuidnum 8-byte ids, for 96 + 8·uuidnum bytes. Example: 3 ids give 120 bytes. The 1024-byte
	 * buffer fits at most 116 ids, and uuid must hold at least uuidnum entries.
	 */
	public void loginFirst(long id, String pwd,
			int uuidnum, long[] uuid, DataInflater dataInflater) {
		userid = id;
		int align = 0;
		if (FirstLoginSocket != null && FirstLoginSocket.isClosed()) {
			Log.d("mylog", "last time closed socket  ");
			FirstLoginSocket = null;
			FirstLoginPacket = null;
		}
		try {
			if (FirstLoginSocket == null ) {
				FirstLoginSocket = new DatagramSocket();
				FirstLoginSocket.setSoTimeout(3000);
			}
			InetAddress destAddress = InetAddress.getByName(FirstLoginIP);
			msghead.cmd = msdCMD.CLIENT_LOGIN_FIRST;
			sendlength = 0;
			sendlength = writeheadToSendbuffer(sendbuffer, sendlength,
					msghead);
			sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid);

			sendlength = writeStringToSendbuffer(sendbuffer, sendlength,
					username, 32);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength,
					userpwd, 32);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength,uuidnum);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength,align);

			// A zero or negative uuidnum writes no ids, though its value still goes out in the
			// count field.
			for (int t = 0; t < uuidnum; t++) {
				sendlength = writeLongToSendbuffer(sendbuffer, sendlength,
						uuid[t]);

			}

			if (FirstLoginPacket == null ) {
				FirstLoginPacket = new DatagramPacket(sendbuffer,
						sendlength, destAddress, FirstLoginPORT);
				FirstLoginPacket.setLength(1024);
				mReceiveLoginThread = new ReceiveLoginThread(this,
						FirstLoginSocket, FirstLoginPacket, dataInflater);
				mReceiveLoginThread.start();
			}
			// Refreshing data and length on every call overrides whatever length the packet held
			// before, including the one set when it was created.
			FirstLoginPacket.setData(sendbuffer);
			FirstLoginPacket.setLength(sendlength);
			FirstLoginSocket.send(FirstLoginPacket);
			LogOut.out("CmdSender", "send loginFirst socket !");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prepares the work channel: opens workSocket with a 300 ms receive timeout, builds workPacket
	 * aimed at workIP[0]:workPORT[0] and starts ReceiveThread with them. Nothing is sent here.
	 * workIP[0] must already hold a host, since the constructor leaves the slots null.
	 */
	public void StartProcessRecv(DataInflater dataInflater){
		if (workSocket != null &&workSocket.isClosed()) {
			Log.d("mylog", "last time closed socket  ");
			workSocket = null;
			workPacket = null;
		}
		try {
			if (workSocket == null) {
				workSocket = new DatagramSocket();
				workSocket.setSoTimeout(300);
			}

			InetAddress destAddress = InetAddress.getByName(workIP[0]);
			if (workPacket == null ) {
				// The packet starts out wrapping sendbuffer with whatever length the last message
				// left; every later send resets data and length before sending.
				workPacket = new DatagramPacket(sendbuffer,
						sendlength, destAddress, workPORT[0]);
				mReceiveThread = new ReceiveThread(this, workSocket,
						workPacket, dataInflater);
				mReceiveThread.start();
				recvthreadrunningflag = true;
			}
			LogOut.out("CmdSender", "start recv socket workPacket init ok !");
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a heartbeat of header, userid and userpwd (32 bytes), 16 + 8 + 32 = 56 bytes, on the
	 * work channel. workSocket must exist, so StartProcessRecv has to run first. When the socket
	 * is closed, nothing is sent or logged beyond the entry message.
	 */
	public void StartHeart() {

		LogOut.out("CmdSender", "come in heart!!");
		
		if (!workSocket.isClosed()) {
			try {
				msghead.cmd = msdCMD.CLIENT_HEART;

				sendlength = 0;
				sendlength = writeheadToSendbuffer(sendbuffer, sendlength,
						msghead);
				sendlength = writeLongToSendbuffer(sendbuffer, sendlength,
						userid);
				sendlength = writeStringToSendbuffer(sendbuffer, sendlength,
						userpwd, 32);

			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
				
			} catch (IOException e) {
				e.printStackTrace();
			}

			LogOut.out("CmdSender", "StartHeart!!!!");
		}

	}

	/**
	 * Device commands share a 40-byte prefix: header, userid, device uuid, submsg.align and the
	 * sub-command (4 bytes each). Here lockstatus and a zero pad int follow, for 48 bytes.
	 * submsg.userid is set, but the stored userid field is what gets written.
	 */
	public void setlock(long uuid, int lockstatus, DataInflater dataInflater) {
		int align;
		align = 0;
		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.userid = userid;
		submsg.uuid = uuid;
		submsg.subcmd = msdCMD.SET_DEVILOCK;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, lockstatus); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);

		LogOut.out("CmdSender", "setlock msdCMD.SET_DEVILOCK="+msdCMD.SET_DEVILOCK);
		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
			
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}	
	

	/**
	 * Asks for a device's lock state: the 40-byte prefix with GET_DEVILOCK, then two zero ints, 48
	 * bytes in all.
	 */
	public void getLock(long uuid, DataInflater dataInflater) {
		int reservd;
		reservd = 0;

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.GET_DEVILOCK;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);

		

		
		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);  
			workSocket.send(workPacket);

		} catch (IOException e) {

			e.printStackTrace();
		}


		 
	}

	/**
	 * Sets a device's on/off state. Unlike the other setters, the value is written as a 2-byte
	 * short after the 40-byte prefix, so the datagram is 42 bytes and values outside the short
	 * range are cut to their low 16 bits. On a send failure it returns before the final log line.
	 */
	public void setState(long uuid, int onoffstate, DataInflater dataInflater) {

		LogOut.out("CmdSender", "setonoff msdCMD.SET_DEVIONOFF="+ msdCMD.SET_DEVIONOFF);

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		LogOut.out("CmdSender", "setonoff ERROR1111111111");

		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.SET_DEVIONOFF;

		sendlength = 0;
		LogOut.out("CmdSender", "setonoff ERROR2222222222");
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		LogOut.out("CmdSender", "setonoff ERROR333333333333333333");
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		LogOut.out("CmdSender", "setonoff ERROR4444444444444444444");
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		LogOut.out("CmdSender", "setonoff ERROR55555555555555555555555555");
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeShortToSendbuffer(sendbuffer, sendlength,(short) onoffstate);
		LogOut.out("CmdSender", "setonoff ERROR6666666666666666666666");

		try {
			workPacket.setData(sendbuffer);
			LogOut.out("CmdSender", "setonoff ERROR77777777777777777777777777777");
			workPacket.setLength(sendlength);
			LogOut.out("CmdSender", "setonoff ERROR88888888888888888888888888888");
			workSocket.send(workPacket);
			LogOut.out("CmdSender", "setonoff ERROR9999999999999999999999999999");
		} catch (IOException e) {
			e.printStackTrace();
			LogOut.out("CmdSender", "setonoff ERROR!!!!!!!");
			return;
		}

		LogOut.out("CmdSender", "setonoff send ok");
	}

	/**
	 * Asks for a device's on/off state: the 40-byte prefix with GET_DEVIONOFF plus two zero ints,
	 * 48 bytes.
	 */
	public void getState(long uuid, DataInflater dataInflater) {
		int reservd;
		reservd = 0;

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.GET_DEVIONOFF;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);

		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}

	/**
	 * Sends a timer: the 40-byte prefix, then opmode, itimerMode, istatus and the seven time
	 * fields of mytimer as 4-byte ints in the order written, 40 + 40 = 80 bytes. The receiver
	 * reads fields by position, so this order must not change.
	 */
	public void setTimer(long uuid,
			ConfigTimer mytimer, DataInflater dataInflater) {

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.SET_DEVTIMER;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.opmode);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.itimerMode);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.istatus);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.tm_sec);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.tm_min);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.tm_hour);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.tm_mday);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.tm_mweek);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.tm_mon);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,mytimer.tm_year);

		

		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
			
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}

	/**
	 * Asks for a device timer; the short reservd is widened to int by the int writer, so the
	 * request is the usual 48 bytes.
	 */
	public void getTimer(long uuid, DataInflater dataInflater) {
		short reservd;
		reservd = 0;

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.GET_DEVTIMER;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);

		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
			
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}

	/**
	 * Sets the device clock: the 40-byte prefix plus six 4-byte fields from myclock (sec, min,
	 * hour, mday, mon, year), 64 bytes. Unlike setTimer there is no weekday field.
	 */
	public void setdevClock(long uuid,
			ConfigClock myclock, DataInflater dataInflater) {

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.SET_DEVCLOCK;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,myclock.tm_sec);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,myclock.tm_min);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,myclock.tm_hour);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,myclock.tm_mday);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,myclock.tm_mon);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,myclock.tm_year);

		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}

	/**
	 * Asks for a device clock: the 40-byte prefix with GET_DEVCLOCK plus two zero ints, 48 bytes.
	 */
	public void getClock(long uuid, DataInflater dataInflater) {
		int reservd;
		reservd = 0;

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.GET_DEVCLOCK;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);

		
		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
			
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}

	/**
	 * Renames a device: the 40-byte prefix plus devname as a 64-byte zero-padded UTF-8 field, 104
	 * bytes. Names longer than 64 bytes are cut.
	 */
	public void setDeviceName(long uuid,
			String devname, DataInflater dataInflater) {

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.SET_DEVNAME;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeStringToSendbuffer(sendbuffer, sendlength,devname, 64);

		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
		
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}

	/**
	 * Asks for a device name: the 40-byte prefix with GET_DEVNAME plus two zero ints, 48 bytes.
	 */
	public void getDeviceName(long uuid, DataInflater dataInflater) {
        int reservd;
        reservd = 0;
		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.GET_DEVNAME;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);

		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
		
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}

	/**
	 * Tells a device to upgrade. filesize travels in the slot that other commands fill from
	 * submsg.align, and fixed-width strings follow for the server host (16), user (16), password
	 * (16), path (32) and file name (16), 40 + 96 = 136 bytes. The password comes from a system
	 * property.
	 */
	public void devUpgrade(long uuid,
			int filesize, DataInflater dataInflater) {
		String serverip = "203.0.113.10";

		String ftpusername = "ftpuser";

		String ftppwd = System.getProperty("zenbelio.ftp.password", "FTP_PASSWORD");

		String ftppath = "ftpdir";
		String filename = "update.tar.gz";

		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.DEV_UPGRADE;
		// filesize is parked in submsg.align only so that the shared prefix code writes it in that
		// slot.
		submsg.align = filesize;

		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		submsg.align = 0; // the file size goes with this request only
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeStringToSendbuffer(sendbuffer, sendlength,serverip, 16);
		sendlength = writeStringToSendbuffer(sendbuffer, sendlength,ftpusername, 16);
		sendlength = writeStringToSendbuffer(sendbuffer, sendlength,ftppwd, 16);
		sendlength = writeStringToSendbuffer(sendbuffer, sendlength,ftppath, 32);
		sendlength = writeStringToSendbuffer(sendbuffer, sendlength,filename, 16);
		
		
		

		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
			
		} catch (IOException e) {

			e.printStackTrace();
		}

		
	}

	/**
	 * Asks for the device firmware version: the 40-byte prefix with GET_DEV_VERSION plus two zero
	 * ints, 48 bytes. The filesize argument is not written.
	 */
	public void getDeVersion(long uuid, int filesize, DataInflater dataInflater) {
        int reservd;
        reservd = 0;
        
		msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		submsg.uuid = uuid;

		submsg.subcmd = msdCMD.GET_DEV_VERSION;


		sendlength = 0;
		sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, userid); 
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength,reservd);
		
		
		

		try {
			workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			workSocket.send(workPacket);
			
		} catch (IOException e) {

			e.printStackTrace();
		}

		

	}


	// values are written little-endian
	private int writeIntToSendbuffer(byte[] dstbuf, int offset, int srcint) {
		// Stores the low byte first. Example: 0x12345678 at offset 20 writes 0x78, 0x56, 0x34,
		// 0x12 to positions 20–23 and returns 24.
		for (int i = 0; i < 4; i++) {
			dstbuf[i + offset] = (byte) (srcint >> (8 * i));
		}
		offset += 4;
		return offset;
	}

	private int writeLongToSendbuffer(byte[] dstbuf, int offset, long srclong) {
		// Same little-endian order over 8 bytes; the arithmetic shift only affects bits that are
		// never reached here, so negative values encode as their two's complement bytes.
		for (int i = 0; i < 8; i++) {
			dstbuf[i + offset] = (byte) (srclong >> (8 * i));
		}
		offset += 8;
		return offset;
	}

	/**
	 * Lays out the header as version, cmd, len and code (2 bytes each), then checksum and align (4
	 * bytes each), all little-endian. It always adds 16 to the offset, so a body written after a
	 * header starting at 0 begins at byte 16.
	 */
	private int writeheadToSendbuffer(byte[] dstbuf, int offset, Head_S mhead) {
		int i;
		for (i = 0; i < 2; i++) {
			dstbuf[i + offset] = (byte) (mhead.version >> (8 * i));

		}
		offset += 2;

		for (i = 0; i < 2; i++) {
			dstbuf[i + offset] = (byte) (mhead.cmd >> (8 * i));

		}
		offset += 2;

		for (i = 0; i < 2; i++) {
			dstbuf[i + offset] = (byte) (mhead.len >> (8 * i));

		}
		offset += 2;

		for (i = 0; i < 2; i++) {
			dstbuf[i + offset] = (byte) (mhead.code >> (8 * i));

		}
		offset += 2;
		for (i = 0; i < 4; i++) {
			dstbuf[i + offset] = (byte) (mhead.checksum >> (8 * i));

		}
		offset += 4;
		for (i = 0; i < 4; i++) {
			dstbuf[i + offset] = (byte) (mhead.align >> (8 * i));

		}
		offset += 4;
		return offset;
	}
	
	/**
	 * Writes only the low 16 bits, low byte first; setState relies on this for its 2-byte value.
	 */
	private int writeShortToSendbuffer(byte[] dstbuf, int offset, short srcint) {
		for (int i = 0; i < 2; i++) {
			dstbuf[i + offset] = (byte) (srcint >> (8 * i));
		}
		offset += 2;
		return offset;
	}

	// writes the string as a fixed-length field of len bytes, zero padded
	private int writeStringToSendbuffer(byte[] dstbuf, int offset, String srcstr,
			int len) {

		int copylen;
		byte tmpbyte[] = null;
		try {
			// UTF-8 bytes are used, so the width counts bytes, not characters, and a cut can fall
			// inside a multi-byte character. A null srcstr throws NullPointerException here.
			tmpbyte = srcstr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		copylen = tmpbyte.length;
		Log.v("mylog", "String len= " + copylen);
		// Example: "abc" with len 32 copies 3 bytes and zero-fills the other 29. A 40-byte string
		// with len 32 keeps its first 32 bytes with no terminating zero.
		if (len < copylen) {
			copylen = len;
		}
		for (int i = 0; i < copylen; i++) {
			dstbuf[i + offset] = tmpbyte[i];
		}

		if (len > copylen) {
			for (int i = copylen; i < len; i++) {
				dstbuf[i + offset] = 0;
			}
		
		}
		// The offset always moves by the full field width, whatever the string length, so the
		// fields after it stay at fixed positions.
		offset += len;
		return offset;
	}

}
