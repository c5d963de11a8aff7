/*
 * Background loop that waits for config replies on a caller-supplied UDP socket. It decodes each
 * DEVICE_CONFIG_RESP with ConfigInfo and hands its uuid and devtype to the DataInflater. Other
 * commands are read and dropped. The loop runs until receive throws, for example on a timeout or a
 * closed socket, then closes the socket and ends.
 */
package com.zenbelio.thread;

import com.zenbelio.bean.ConfigInfo;
import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class ReceiveConfigThread extends Thread {
	
	private final String Thread = null;

	
	DatagramSocket socket;
	DatagramPacket udppackage;
	
    private byte[] recvbyte = new byte[1024];
    private DataInflater dataInflater;
	
	public ReceiveConfigThread(DatagramSocket s, DatagramPacket spackage, DataInflater dataInflater)
	{
		socket = s;
		udppackage = new DatagramPacket(recvbyte, recvbyte.length); // its own packet: the caller sends on spackage meanwhile
		this.dataInflater = dataInflater;

	}
	
	public void run() {
		int readLength;
		Head_S recvheadmsg = new Head_S();
		EnumCMD msdCMD = new EnumCMD(); 
	
		try {
			while (true) {
				
				// Zeroing the buffer and resetting the length on each pass matters: receive
				// shrinks the packet length to the last datagram, and a shorter packet would
				// otherwise leave old bytes behind for the parsers.
				Arrays.fill(recvbyte, (byte) 0);
				udppackage.setData(recvbyte);
				udppackage.setLength(1024);
				socket.receive(udppackage);
				readLength = udppackage.getLength();
				
				String str = new String(recvbyte);
				LogOut.out("ReceiveConfigThread", "recvdata : " + str);	

				LogOut.out("ReceiveConfigThread", "recvdata len = " + readLength);		
				
				recvheadmsg.getheader(recvbyte, readLength);
				 
				 if(recvheadmsg.cmd == msdCMD.DEVICE_CONFIG_RESP)
				 {
					 ConfigInfo myconfig = new ConfigInfo();
					 
					 myconfig.getconfigmsg(recvbyte, readLength);
					 
					 
					 
					 LogOut.out("CmdSender","CONFIG_RESP uuid= " + myconfig.uuid);
					 
					 dataInflater.inflateGetDevidCallback(recvheadmsg.cmd,myconfig.uuid,myconfig.devtype);
				 }
			}
		}       
		catch (IOException e) {
			e.printStackTrace();
			socket.close();
			
			LogOut.out("ConfigThread", "exit config recvthread#################################");
		}				
	}
}
