/*
 * Main receive loop after login. It starts the heartbeat, reads datagrams from the work socket,
 * decodes the 16-byte header with Head_S and dispatches on its cmd. Heartbeat replies, device
 * state pushes and replies to client-to-device commands (lock, on/off, timer, clock, name) are
 * decoded with their bean and passed to the matching DataInflater callback; some replies are only
 * logged. Receive errors are swallowed and the loop keeps going until the socket is closed, which
 * is how the thread is stopped.
 */
package com.zenbelio.thread;

import com.zenbelio.CmdSender;
import com.zenbelio.bean.ClientToDevice_S;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.DeVersionResp_S;
import com.zenbelio.bean.DevClockResp_S;
import com.zenbelio.bean.DevNameResp_S;
import com.zenbelio.bean.DevTimerResp_S;
import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;

public class ReceiveThread extends Thread {
	
	private final String Thread = null;
	private String str = null;
    
	DatagramSocket udpsocket = null;
	DatagramPacket udppackage = null;
	
	EnumCMD msdCMD = new EnumCMD(); 
	CmdSender msgsender = null;
	
	private Socket s2;
    private byte[] recvbyte = new byte[1024];
    private DataInflater dataInflater;
	
	public ReceiveThread(CmdSender sender, DatagramSocket s, DatagramPacket spackage,DataInflater dataInflater)
	{

		msgsender = sender;
		udpsocket = s;
		udppackage = new DatagramPacket(recvbyte, recvbyte.length); // its own packet: the caller sends on spackage meanwhile
		this.dataInflater = dataInflater;

	}
	
	public void run() {
		int readLength;
		// Counts passes since the last datagram. It is cleared after every successful receive, so
		// only failed receives, such as timeouts, let it grow.
		int resentcnt = 0;
		Head_S recvheadmsg = new Head_S();
		ClientToDevice_S recvsubmsg = new ClientToDevice_S();
		
		msgsender.StartHeart();
		while (true) {			
			try {
				
				resentcnt++;

				// Seventeen passes in a row without a datagram (count 17 > 16) restart the
				// heartbeat and clear the count; with one timeout per pass that is 17 timeouts.
				if(resentcnt > 16)
				{
					resentcnt = 0;
					
					msgsender.StartHeart();				
				}
				
				Arrays.fill(recvbyte, (byte) 0);
				udppackage.setData(recvbyte);
				udppackage.setLength(1024);
				udpsocket.receive(udppackage);
				readLength = udppackage.getLength();

				LogOut.out("CmdSender", "recvdata len = " + readLength);		
				
				recvheadmsg.getheader(recvbyte, readLength);
				
				// A nonzero code is reported as DEV_ERROR, yet dispatch still goes on with the
				// same packet.
				if(recvheadmsg.code != 0)
				{
					dataInflater.inflateGetErrorDataCallback(msdCMD.DEV_ERROR,0,recvheadmsg.code);
				}
				
				resentcnt = 0;
				
				LogOut.out("CmdSender", "recvheadmsg.cmd = " + recvheadmsg.cmd);			
				
				// Any cmd not matched here falls to the final else and is only logged.
				if(recvheadmsg.cmd == msdCMD.CLIENT_HEART_RESP)
				{
					LogOut.out("CmdSender", "CLIENT_HEART_RESP:" + readLength);
					
					dataInflater.inflateHeartCallback(msdCMD.CLIENT_HEART_RESP);
				}
				else if(recvheadmsg.cmd == msdCMD.DEVICE_TO_CLIENT)
		        {
					LogOut.out("CmdSender", "DEVICE_TO_CLIENT:");
							
					// 40 bytes are required before getsubmsg is called. Because recvsubmsg is
					// reused between packets, setting subcmd to 0 on a short packet keeps the
					// previous packet's subcmd from being acted on again.
					if(readLength >= 40)
					{
						recvsubmsg.getsubmsg( recvbyte,readLength);
					}
					else
				    {
				    	LogOut.out("CmdSender","DEVICE_TO_CLIENT data err: len=" + readLength);
				    	recvsubmsg.subcmd = 0;
				    }
													
					 // Only the state-sync subcommand is forwarded, and its first data byte is
					 // passed as the on/off state.
					 if(recvsubmsg.subcmd == msdCMD.DEVICE_STATE_SYNC)
					 {
						LogOut.out("CmdSender","DEVICE_STATE_SYNC LEDSTATE:" + recvsubmsg.bytedata[0]);
						
						
						
						dataInflater.inflateGetOnoffStateCallback(recvsubmsg.subcmd,recvsubmsg.uuid,recvsubmsg.bytedata[0]);
					 }
		        }
				else if(recvheadmsg.cmd == msdCMD.CLIENT_TO_DEVICE_RESP)
				{
					LogOut.out("CmdSender","CLIENT_TO_DEVICE_RESP:" + readLength);
					
					
					if(readLength >= 40)
					{
						recvsubmsg.getsubmsg( recvbyte,readLength);
						LogOut.out("CmdSender","subcmd:" + recvsubmsg.subcmd);
					}
					else
				    {
				    	LogOut.out("CmdSender","data err: len=" + readLength);
				    	recvsubmsg.subcmd = 0;
				    }
					
					if(recvsubmsg.subcmd == msdCMD.SET_DEVILOCK_RESP)
					{
						LogOut.out("CmdSender"," SET_DEVILOCK_RESP "+ recvsubmsg.bytedata[0]);
						
						// Set and get lock replies share one callback; the listener tells them
						// apart by the subcmd passed in.
						dataInflater.inflateGetlockCallback(recvsubmsg.subcmd,recvsubmsg.uuid,recvsubmsg.bytedata[0]);
					}
					else if(recvsubmsg.subcmd == msdCMD.GET_DEVILOCK_RESP)
					{
						LogOut.out("CmdSender","GET_DEVILOCK_RESP "+ recvsubmsg.bytedata[0]);
						
						dataInflater.inflateGetlockCallback(recvsubmsg.subcmd,recvsubmsg.uuid,recvsubmsg.bytedata[0]);
					}else if(recvsubmsg.subcmd == msdCMD.SET_DEVIONOFF_RESP)
					{
						dataInflater.inflateGetOnoffStateCallback(recvsubmsg.subcmd,recvsubmsg.uuid,recvsubmsg.bytedata[0]);
						LogOut.out("CmdSender","SET_DEVIONOFF_RESP "+ recvsubmsg.bytedata[0]);
					}else if(recvsubmsg.subcmd == msdCMD.GET_DEVIONOFF_RESP)
					{
						dataInflater.inflateGetOnoffStateCallback(recvsubmsg.subcmd,recvsubmsg.uuid,recvsubmsg.bytedata[0]);
						LogOut.out("CmdSender","GET_DEVIONOFF_RESP "+ recvsubmsg.bytedata[0]);
					}else if(recvsubmsg.subcmd == msdCMD.SET_DEVTIMER_RESP)
					{
						
						ConfigTimer stimer = new ConfigTimer();
						
						// The timer is read starting at dataoffset, which getsubmsg set above,
						// rather than at a fixed position.
						stimer.gettimermsg(recvbyte, recvsubmsg.dataoffset, readLength);
						
						dataInflater.inflateSetTimerCallback(recvsubmsg.subcmd,recvsubmsg.uuid,stimer);
						LogOut.out("CmdSender","SET_DEVTIMER_RESP "+  recvheadmsg.code);
					}else if(recvsubmsg.subcmd == msdCMD.GET_DEVTIMER_RESP)
					{
						
						DevTimerResp_S timerResp = new DevTimerResp_S();
						
						timerResp.gettimerlistmsg(recvbyte, readLength);
						
						LogOut.out("CmdSender","GET_DEVTIMER_RESP timernum= "+  timerResp.timervalidnum + " " + readLength);
						
						// timervalidnum bounds this log loop and is passed along with timerlist,
						// so the listener should read only that many entries.
						for(int i = 0; i <timerResp.timervalidnum;i++)
						{
							LogOut.out("CmdSender", "T" + i + ":"+timerResp.timerlist[i].itimerMode 
									+ " " + timerResp.timerlist[i].opmode
									+ " " + timerResp.timerlist[i].istatus
									+ " " + timerResp.timerlist[i].tm_year
							+ " " + timerResp.timerlist[i].tm_mon + " " + timerResp.timerlist[i].tm_mweek);
						}
						
						dataInflater.inflateGetTimerCallback(recvsubmsg.subcmd,recvsubmsg.uuid,
								timerResp.timervalidnum,timerResp.timerlist);
						
					}else if(recvsubmsg.subcmd == msdCMD.SET_DEVCLOCK_RESP)
					{
						// Clock set replies are only logged with the header code; no callback
						// fires.
						LogOut.out("CmdSender","SET_DEVCLOCK_RESP "+  recvheadmsg.code);
					}
					else if(recvsubmsg.subcmd == msdCMD.GET_DEVCLOCK_RESP)
					{
						DevClockResp_S myclockResp = new DevClockResp_S();
						
						myclockResp.getclockmsg(recvbyte, readLength);
						
						LogOut.out("CmdSender","CLOCK_RESP:" + recvsubmsg.uuid + " "+ myclockResp.myclock.tm_year
								+":" + myclockResp.myclock.tm_mon + ":" +myclockResp.myclock.tm_mday
								+":" + myclockResp.myclock.tm_hour + ":" + myclockResp.myclock.tm_min + ":" + myclockResp.myclock.tm_sec);
						
						
						dataInflater.inflateGetClockCallback(recvsubmsg.subcmd,recvsubmsg.uuid,myclockResp.myclock);
					}
					else if(recvsubmsg.subcmd == msdCMD.SET_DEVNAME_RESP)
					{
						LogOut.out("CmdSender","SET_DEVNAME_RESP ");
						
						DevNameResp_S mydevname = new DevNameResp_S();
						
						mydevname.getnamemsg(recvbyte, readLength);
										
						dataInflater.inflateGetDevnameCallback(recvsubmsg.subcmd,recvsubmsg.uuid,mydevname.devname);
					}
					else if(recvsubmsg.subcmd == msdCMD.GET_DEVNAME_RESP)
					{
						DevNameResp_S mydevname = new DevNameResp_S();
						
						mydevname.getnamemsg(recvbyte, readLength);
						
						LogOut.out("CmdSender","GET_DEVNAME_RESP: " + mydevname.devname);
						
						dataInflater.inflateGetDevnameCallback(recvsubmsg.subcmd,recvsubmsg.uuid,mydevname.devname);
					}
					else if(recvsubmsg.subcmd == msdCMD.DEV_UPGRADE_RESP)
					{
						// Upgrade replies are only logged.
						LogOut.out("CmdSender","DEV_UPGRADE_RESP: ");
					}
					else if(recvsubmsg.subcmd == msdCMD.GET_DEV_VERSION_RESP)
					{
						LogOut.out("CmdSender","GET_DEV_VERSION_RESP: ");
						
						DeVersionResp_S deversion = new DeVersionResp_S();
						
						deversion.getsubmsg(recvbyte, readLength);
					}

				}
				else
				{
					LogOut.out("CmdSender","exit recv err date :" + readLength);
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
				if (udpsocket.isClosed())
					break;
			}
		}
	}
}
