/*
 * Reads a 64-byte device name at bytes 40..103, so 104 is the minimum len; trim also drops leading
 * and trailing spaces.
 */
package com.zenbelio.bean;

public class DevNameResp_S {
	public long userid;
	public long uuid;
	public int subcmd;
	public int align;
	
	public String devname;

	private int headLEN = 16;
	private int offset = headLEN+24;
	public int getnamemsg(byte[] pbuf,int len){
		if(len >=104 ){
			byte [] tmpbyte1 = new byte [64];
			for(int j =0;j<64;j++)
				tmpbyte1[j] = pbuf[j+offset ];
			devname = new String(tmpbyte1).trim(); // drop the field's zero padding
			return 0;	
		}else
		return -1;
	}
}
