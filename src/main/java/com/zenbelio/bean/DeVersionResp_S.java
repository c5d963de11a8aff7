/*
 * Decodes a version reply, reading little-endian: userid at byte 16, uuid at 24, subcmd at 36 and
 * version at 40. Returns 1 when len is below 40, else 0 after filling the fields.
 */
package com.zenbelio.bean;

public class DeVersionResp_S {
	public long userid;
	public long uuid;
	public int subcmd;

	public String stringdata;
	public int version;
	public int align;
	public final int sizeofheader = 16;
	public int dataoffset = sizeofheader+8+8+4+4;
	
	public int getsubmsg(byte[] pbuf,int len){
		
		if(len >= 40 ){
		
			userid    = 0;
			for(int i = 7;i>=0;i--){
				userid   <<=8;
				userid  +=  pbuf[i+sizeofheader]&0xff;
			}
			 
			uuid    = 0;
			for(int i = 7;i>=0;i--){
				uuid    <<=8;
				uuid   +=  pbuf[i+sizeofheader+8]&0xff;
			}
			
		
			subcmd = 0;
			for(int i = 3;i>=0;i--){
				subcmd   <<=8;
				subcmd  +=  pbuf[i+sizeofheader+8+8+4]&0xff;
			}
			
			// version follows subcmd directly at byte 40, the same value dataoffset holds.
			version = 0;
			for(int i = 3;i>=0;i--){
				version  <<=8;
				version  +=  pbuf[i+sizeofheader+8+8+4+4]&0xff;
			}
			 
		}else
		return 1;
		
		return 0;
	}
}
