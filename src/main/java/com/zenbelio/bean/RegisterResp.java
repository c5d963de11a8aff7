/*
 * Decodes a register reply. After a 16-byte header come an 8-byte little-endian user id and two
 * 32-byte text fields, which are read into the public fields. A shorter buffer returns -1 and
 * leaves the fields unchanged.
 */
package com.zenbelio.bean;

public class RegisterResp {
	
	public int headLEN = 16;

	private int useridLEN = 8;
	private int usrnameLEN = 32;
	private int usrpwdLEN = 32;
	
	
	public long userid;
	public String usrname;
	public String usrpwd;
	
	public int getregistermsg(byte[] pbuf, int len)
	{
		int i;
		
		// 88 = 16 + 8 + 32 + 32, so it covers the last byte read.
		if(len >= 88)
		{
			userid = 0;
			for(i = 7; i >= 0; i--)
			{
				userid <<= 8;
				userid += (pbuf[headLEN + i] & 0xFF);
			}
			
			byte[] tmpbyte1 = new byte[usrnameLEN];
			for(i = 0; i < usrnameLEN; i++)
			{
				tmpbyte1[i] = pbuf[headLEN + useridLEN +  i];
			}
			usrname = new String(tmpbyte1);
			
			byte[] tmpbyte2 = new byte[usrpwdLEN];
			for(i = 0; i < usrpwdLEN; i++)
			{
				tmpbyte2[i] = pbuf[headLEN + useridLEN  + usrnameLEN + i];
			}
			usrpwd = new String(tmpbyte2);
		}
		else
		{
			return -1;
		}
		
		return 0;
	}
}
