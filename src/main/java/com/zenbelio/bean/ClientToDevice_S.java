/*
 * Decodes a client-to-device packet, reading little-endian: userid at byte 16, uuid at 24 and
 * subcmd at 36, with bytes 32..35 skipped. One optional data byte is taken from byte 40. Returns 1
 * when len is below 40, else 0.
 */
package com.zenbelio.bean;

public class ClientToDevice_S {
	 public long userid;
	public long uuid;
	public int subcmd;
	public byte [] bytedata;
	public int align;
	public final int sizeofheader = 16;
	public int dataoffset = sizeofheader+8+8+4+4;
	
	public String stringdata;
	
	public int getsubmsg(byte[] pbuf,int len){
		
		if(len >= 40 ){
			userid   = 0;
			for(int i = 7;i>=0;i--){
				userid  <<=8;
				userid  +=  pbuf[i+sizeofheader]&0xff;
			}
			 
			uuid    = 0;
			for(int i = 7;i>=0;i--){
				uuid   <<=8;
				uuid   +=  pbuf[i+8+sizeofheader]&0xff;
			}
			
			subcmd = 0;
			for(int i = 3;i>=0;i--){
				subcmd   <<=8;
				subcmd  +=  pbuf[i+sizeofheader+8+8+4]&0xff;
			}
			
			if(len >=40+1){
				bytedata = new byte [1];
				bytedata[0]  = pbuf[dataoffset];
			}
			 
		}else
		return 1;
		return 0;
	}
}
