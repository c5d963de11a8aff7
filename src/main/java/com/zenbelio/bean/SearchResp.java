/*
 * Decodes a search reply into uuid, devtype and vid, each little-endian after the 16-byte header.
 * It returns -1 when fewer than 32 bytes arrived and leaves the fields as they were.
 */
package com.zenbelio.bean;

public class SearchResp {
	
	public int headLEN = 16;

	public long uuid;
	public int devtype;
	public int vid;
	
	public int getsearchmsg(byte[] pbuf, int len)
	{
		int i;
		
		if(len < 32)
		{
			return -1;
		}
		
		uuid = 0;
		for(i = 7; i >= 0; i--)
		{
			uuid <<= 8;
			uuid += (pbuf[headLEN + i] & 0xFF);
		}
		
		devtype = 0;
		for(i = 3; i >= 0; i--)
		{
			devtype <<= 8;
			devtype += (pbuf[headLEN + 8 + i] & 0xFF);
		}
		
		vid = 0;
		for(i = 3; i >= 0; i--)
		{
			vid <<= 8;
			vid += (pbuf[headLEN + 12 + i] & 0xFF);
		}
		
		return 0;
	}
}
