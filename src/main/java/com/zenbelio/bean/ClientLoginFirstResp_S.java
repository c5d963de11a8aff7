/*
 * Decodes a first-login response buffer into user fields and a server list, reading every integer
 * little-endian from fixed offsets after the 16-byte header. getsubmsg is the only entry point and
 * fills the public fields in place. It returns 0 on success and -1 on a short buffer or on a zero,
 * negative or oversized server count.
 */
package com.zenbelio.bean;

import com.zenbelio.util.LogOut;

// Layout after the 16-byte header: userid (8), name (32), pwd (32), uuidAndservernum (4),
// padding (4), then a list of 32-byte server entries.
public class ClientLoginFirstResp_S {
	public long userid;
	public String name;
	public String pwd;
	public int uuidAndservernum;
	public int align;
	 
	public ServerInfo_S[] serverlist;
	
	private int nameLEN = 32;
	private int pwdLEN = 32;
	private int headlen = 16;
	/**
	 * 96 = 16 header + 32 name + 32 pwd + 8 userid + 4 count + 4 padding, which is where the first
	 * server entry starts.
	 */
	private int offset = headlen +nameLEN+pwdLEN+8+4+4;//这个必须有,有sizeoftypeof 所以会有4字节的空间
	private int ServerInfolen = 32;
	
	public int getsubmsg(byte[] pbuf,int len){
		// 128 is the 96-byte fixed part plus one 32-byte entry, so at least one server entry must
		// fit.
		if(len >=128){
			int iplength =0;
			userid  = 0;
			for(int i = 7;i>=0;i--){
				userid <<=8;
				userid += pbuf[i+headlen]&0xff;
			}
			byte [] tmpbyte1 = new byte [nameLEN];
			for(int j =0;j<nameLEN ;j++)
				tmpbyte1[j] = pbuf[j+headlen+8];
			 name = new String(tmpbyte1);
			 
			 byte [] tmpbyte = new byte [pwdLEN];
			 for(int j =0;j<pwdLEN ;j++)
				 tmpbyte[j] = pbuf[j+headlen+nameLEN+8];
			 pwd = new String(tmpbyte);
  
			uuidAndservernum = 0;
			// The count sits at byte 88 (16 + 8 + 32 + 32); the bytes 01 00 00 00 give 1.
			for(int i = 3;i>=0;i--){
				uuidAndservernum <<=8;
				uuidAndservernum +=  pbuf[i+88]&0xff;
			}
			LogOut.out("CmdSender","uuidAndservernum  ="+uuidAndservernum);
			if(uuidAndservernum <= 0)
				return -1;
			else{
				if(uuidAndservernum >0){
					// Rejects counts that would read past len: with len 160, (160 - 96) / 32
					// allows 2 entries at most.
					if(uuidAndservernum > (len - offset) / ServerInfolen){
						LogOut.out("CmdSender","mem not enough  !!");
						return -1;
					}
					serverlist = new ServerInfo_S[uuidAndservernum];

					for(int i = 0;i<uuidAndservernum;i++){
						serverlist[i] = new ServerInfo_S();
					
						for(int j = 7;j>=0;j--){
							serverlist[i].port  <<=8;
							serverlist[i].port  +=  pbuf[offset+ServerInfolen*i+j]&0xff;
						}
						int j;
						// The IP text takes at most 16 bytes from entry byte 8 and ends at the
						// first zero byte.
						for(j = 0;j<16   ;j++){
							if(pbuf[offset+ServerInfolen*i+8+j] == 0)
								break;
							}
						iplength = j;
						byte [] tmpbyte2 = new byte [iplength];
					    for(j = 0;j<iplength;j++)
					    	tmpbyte2[j] = pbuf[offset+ServerInfolen*i+8+j];
						serverlist[i].serverip = new String(tmpbyte2);
						
						// The port kept is built from entry bytes 24..27, and istcp from bytes
						// 28..31.
						serverlist[i].port = 0;
						for(int k = 3;k>=0;k--){
							serverlist[i].port <<=8;
							serverlist[i].port +=  pbuf[offset+ServerInfolen*i+24+k]&0xff;
						}
						serverlist[i].istcp = 0;
						for(int k = 3;k>=0;k--){
							serverlist[i].istcp <<=8;
							serverlist[i].istcp +=  pbuf[offset+ServerInfolen*i+28+k]&0xff;
						}
					}
					return 0;
				}else{
					 return 0;
				}
			}
		}else{
		LogOut.out("CmdSender","ClientLoginFirstResp_S len ="+len);
		return -1;
		}
	}
}
