/*
 * Decodes the 16-byte packet header little-endian: version from bytes 0..1, cmd 2..3, len 4..5,
 * code 6..7 and checksum 8..11, with bytes 12..15 unread. Returns 1 when fewer than 16 bytes are
 * given, else 0.
 */
package com.zenbelio.bean;

public class Head_S {
	public short version = 0;
	public short cmd= 0;
	public short len = 0;
	public short code = 0;
	public int checksum = 0;
	public int align;
	public final int sizeofheader = 16;
	
	public int getheader(byte[] pbuf,int len){
		if(len >=sizeofheader ){

			version =(short)(pbuf[1]&0xff);
			version <<=8;
			version += pbuf[0]&0xff;
			
			cmd= (short)(pbuf[3]&0xff);
			cmd <<=8;
			// Results are cast back to short, so values above 0x7FFF turn negative: the bytes FF
			// FF give -1.
			cmd = (short)(cmd+ (pbuf[2]&0xff));
			
			this.len = (short)(pbuf[5]&0xff);
			this.len <<=8;
			this.len = (short)(this.len+(pbuf[4]&0xff));
			
			code = (short)(pbuf[7]&0xff);
			code <<=8;
			code = (short)(code+(pbuf[6]&0xff));
			
			checksum = pbuf[11]&0xff;
			checksum <<=8;
			checksum += pbuf[10]&0xff;
			checksum <<=8;
			checksum += pbuf[9]&0xff;
			checksum <<=8;
			checksum += pbuf[8]&0xff;
		}else
		return 1;
		return 0;
	}
	
}
