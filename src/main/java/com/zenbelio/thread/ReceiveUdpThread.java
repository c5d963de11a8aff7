/*
 * Collects device search replies from a UDP socket until receive throws, usually on a timeout. It
 * then delivers the whole batch at once through the device-list callback and closes the socket.
 * Each DEVICE_SEARCH_RESP is decoded into a new SearchResp.
 */
package com.zenbelio.thread;

import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.bean.SearchResp;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class ReceiveUdpThread extends Thread {
	
	private final String Thread = null;
	private InputStream inStream = null;
    private byte[] recvbyte = new byte[1024];
    private String str = null;
    
    int localPort = 7838;
    
    public boolean udprecvrunningflag = false;
    
    
	DatagramSocket udpsocket = null;
	DatagramPacket udppackage = null;
	
	EnumCMD msdCMD = new EnumCMD(); 
	Head_S recvheadmsg = new Head_S();
	
	/**
	 * Holds at most 40 results; because of the devnum check below, further replies are read but
	 * not stored.
	 */
	SearchResp[] mysearch = new SearchResp[40];
	int devnum = 0; 
	
	private DataInflater mdataInflater;
	
	public ReceiveUdpThread(DatagramSocket s, DatagramPacket spackage,DataInflater dataInflater)
	{
		this.mdataInflater = dataInflater;
		udpsocket = s;
		udppackage = new DatagramPacket(recvbyte, recvbyte.length); // its own packet: the caller sends on spackage meanwhile
	}
	
	public void run() {
		int readLength;
		// The count starts at zero on each run, so the array is filled from index 0.
		devnum = 0;
		
		try 
		{			
			
			while (true) 
			{		
				Arrays.fill(recvbyte, (byte) 0);
				udppackage.setData(recvbyte);
				udppackage.setLength(1024);
				udpsocket.receive(udppackage);
				readLength = udppackage.getLength();
				
				LogOut.out("CmdSender", "recvdata len = " + readLength);		
				
				recvheadmsg.getheader(recvbyte, readLength);
				
				if(recvheadmsg.cmd == msdCMD.DEVICE_SEARCH_RESP && devnum < mysearch.length)
				{		
					mysearch[devnum] = new SearchResp();
					mysearch[devnum].getsearchmsg(recvbyte, readLength);
					
					devnum++;
				}	
			}		
		} 
		catch (IOException e) {
			LogOut.out("ReceiveUdpThread", "receive timeout err!");
			e.printStackTrace();
			LogOut.out("Receive broadcast recv Thread", "exit recv thread!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			
			// The callback gets the count and the whole array. Only indexes below devnum were
			// filled by this run; the rest may be null.
			mdataInflater.inflateGetDevListCallback(msdCMD.DEVICE_SEARCH_RESP, devnum, mysearch);
			udpsocket.close();
		}
	} 	
}
