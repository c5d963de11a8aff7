/*
 * Decodes a device configuration frame: three 64-byte text fields follow the 16-byte header, each
 * cut at its first zero byte, and then uuid and three 4-byte integers, all little-endian.
 * getconfigmsg fills the public fields in place and returns 0, or -1 when len is below 200.
 */
package com.zenbelio.bean;

public class ConfigInfo {
	public Head_S head ;
	public String ssid;
	public String pwd;
	public String devname;
	public long uuid ;//8位字节
	public int devtype ;
	public int vid ;///vendorid
	public int reservd ;
	public int time;
	
	public int headLEN = 16;
	public int SsidLEN = 64;
	public int PwdLEN = 64;
	public int devnameLEN = 64;
	/**
	 * 208 is where the binary fields start: uuid at 208, devtype at 216, vid at 220 and time at
	 * 224.
	 */
	public int NEWLEN = headLEN+SsidLEN+PwdLEN+devnameLEN;
	
	public int getconfigmsg(byte[] pbuf,int len){
		
		if(len >=200 ){
			byte [] tmpbyte1 = new byte [SsidLEN];
			for(int j =0;j<SsidLEN ;j++)
				tmpbyte1[j] = pbuf[j+headLEN ];
			ssid = new String(tmpbyte1).split("\0", 2)[0]; // up to the field's zero padding
			
			byte [] tmpbyte2 = new byte [PwdLEN];
			for(int j =0;j<PwdLEN ;j++)
				tmpbyte2[j] = pbuf[j+headLEN +SsidLEN ];
			pwd = new String(tmpbyte2).split("\0", 2)[0];
			
			byte [] tmpbyte3 = new byte [devnameLEN];
			for(int j =0;j<devnameLEN ;j++)
				tmpbyte3[j] = pbuf[j+headLEN +SsidLEN +PwdLEN];
			devname = new String(tmpbyte3).split("\0", 2)[0];
			
			uuid    = 0;
			for(int i = 7;i>=0;i--){
				uuid <<=8;
				uuid   +=  pbuf[i+NEWLEN ]&0xff;
			}
			
			devtype = 0;
			for(int i = 3;i>=0;i--){
				devtype <<=8;
				devtype  +=  pbuf[i+NEWLEN+8 ]&0xff;
			}

			vid = 0;
			for(int i = 3;i>=0;i--){
				vid <<=8;
				vid  +=  pbuf[i+NEWLEN+12 ]&0xff;
			}
			
			time = 0;
			for(int i = 3;i>=0;i--){
				time <<=8;
				time  +=  pbuf[i+NEWLEN+16 ]&0xff;
			}
			
			
			return 0;
		}else
		return -1;
	}
}
