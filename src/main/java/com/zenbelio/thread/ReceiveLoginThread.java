/*
 * Waits on the UDP socket for a single register or first-login reply, then stops. A register reply
 * yields the user id through the register callback. A login reply is parsed for its server list,
 * and the first entry becomes CmdSender's work address before StartProcessRecv runs and the login
 * callback fires. Unknown commands are skipped and the wait goes on, while a receive error ends
 * the thread. Every exit closes the socket.
 */
package com.zenbelio.thread;

import com.zenbelio.CmdSender;
import com.zenbelio.bean.ClientLoginFirstResp_S;
import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.bean.RegisterResp;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;

public class ReceiveLoginThread extends Thread {
	
	private final String Thread = null;
	private String str = null;
    
	DatagramSocket udpsocket = null;
	DatagramPacket udppackage = null;
	
	EnumCMD msdCMD = new EnumCMD(); 
	CmdSender msgsender = null;
	
	private Socket s2;
    private byte[] recvbyte = new byte[1024];
    private DataInflater dataInflater;
	
	public ReceiveLoginThread(CmdSender sender, DatagramSocket s, DatagramPacket spackage, DataInflater dataInflater)
	{

		msgsender = sender;
		udpsocket = s;
		udppackage = new DatagramPacket(recvbyte, recvbyte.length); // its own packet: the caller sends on spackage meanwhile
		this.dataInflater = dataInflater;
	}
	
	public void run() {
		int readLength;
		int resentcnt = 0;
		Head_S recvheadmsg = new Head_S();
	

	
		while(true)
		{
			try {
				
				if(resentcnt > 2)
				{
					LogOut.out("CmdSender", "timer out times = " + resentcnt);
				}
				
				resentcnt++;
				
				Arrays.fill(recvbyte, (byte) 0);
				udppackage.setData(recvbyte);
				udppackage.setLength(1024);
				udpsocket.receive(udppackage);
				readLength = udppackage.getLength();
				
				LogOut.out("CmdSender", "login recvdata len = " + readLength);		
				
				recvheadmsg.getheader(recvbyte, readLength);
				
				// A nonzero header code is reported as DEV_ERROR but does not stop handling; the
				// command is still dispatched below.
				if(recvheadmsg.code != 0)
				{
					dataInflater.inflateGetErrorDataCallback(msdCMD.DEV_ERROR,0,recvheadmsg.code);
				}
				
				resentcnt = 0;
				 if(recvheadmsg.cmd == msdCMD.CLIENT_REGISTER_RESP)
				 {
					 udpsocket.close(); // one reply per socket, closed before the callback: the caller's next call opens a new one
					 RegisterResp myregister = new RegisterResp();
					 
					 myregister.getregistermsg(recvbyte, readLength);
					 
					 dataInflater.inflateRegisterCallback(recvheadmsg.cmd,myregister.userid);
					 LogOut.out("CmdSender", "RegisterResp userid = " + myregister.userid);
				 }
				 else if(recvheadmsg.cmd == msdCMD.CLIENT_LOGIN_FIRST_RESP)
		         {	
						LogOut.out("CmdSender", "CLIENT_LOGIN_FIRST_RESP recv");
						udpsocket.close(); // as above
						int ret = 0;
						ClientLoginFirstResp_S loginresp = new ClientLoginFirstResp_S();
						
						ret = loginresp.getsubmsg( recvbyte,readLength);
						
						LogOut.out("CmdSender", "LoginFirst resp readLength =" + readLength);
						
						if(ret < 0)
						{
							LogOut.out("CmdSender", "LoginFirst resp parse err");
							// no server list to take: report the login with its server count and stop
							dataInflater.inflateLoginCallback(msdCMD.CLIENT_LOGIN_FIRST_RESP,loginresp.uuidAndservernum,loginresp.userid);
							break;
						}
						else
						{	
							LogOut.out("CmdSender", "LoginFirst servernum:" + loginresp.uuidAndservernum + loginresp.userid + loginresp.name+loginresp.pwd+"IP=" + loginresp.serverlist[0].serverip);
						}
						
						// Only the first server is used: its address and port go into slot 0 of
						// CmdSender's static arrays, and this happens before StartProcessRecv is
						// called.
						CmdSender.workIP[0] = loginresp.serverlist[0].serverip;
						CmdSender.workPORT[0] = loginresp.serverlist[0].port;
						
						msgsender.StartProcessRecv(dataInflater);
						// The login callback comes after StartProcessRecv, so the listener hears
						// of the login only once the receiving side has been started.
						dataInflater.inflateLoginCallback(msdCMD.CLIENT_LOGIN_FIRST_RESP,loginresp.uuidAndservernum,loginresp.userid);
		         }
				else
				{
					LogOut.out("CmdSender","exit recv err date :" + readLength);
					// unexpected packet: keep waiting for a register or login reply
					continue;
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
				LogOut.out("CmdSender", "timeout,exit register and login thread ");
			}
			// Reached after any handled reply and after an IOException. Only the unknown-command
			// branch continues, so exactly one register or login reply is processed per thread.
			break;
		}
		
		LogOut.out("CmdSender", "exit udp login recvthread#################################");
		
		udpsocket.close();
		
		
	}
}
