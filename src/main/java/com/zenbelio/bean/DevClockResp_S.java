/*
 * Decodes a clock reply into a new ConfigClock. It reads six little-endian 4-byte integers
 * (second, minute, hour, day, month, year) starting at byte 40, after the 16-byte header and 24
 * further bytes.
 */
package com.zenbelio.bean;

public class DevClockResp_S {
	public long userid;
	public long uuid;
	public int subcmd;
	public int align;
	
	public ConfigClock myclock;

	private int headLEN = 16;
	/**
	 * getclockmsg advances this field from 40 to 60, so each instance decodes only its first
	 * buffer at the right offsets.
	 */
	private int offset = headLEN+24;
	
	public int getclockmsg(byte[] pbuf,int len){
		if(len >=40 ){
			myclock = new ConfigClock();
			myclock.tm_sec = 0;
			for(int i = 3;i>=0;i--){
				myclock.tm_sec <<= 8;
				myclock.tm_sec += pbuf[i+offset]&0xff;
			}
			offset+=4;
			myclock.tm_min = 0;
			for(int i = 3;i>=0;i--){
				myclock.tm_min <<= 8;
				myclock.tm_min += pbuf[i+offset]&0xff;
			}
	        offset+=4;
			myclock.tm_hour = 0;
			for(int i = 3;i>=0;i--){
				myclock.tm_hour <<= 8;
				myclock.tm_hour += pbuf[i+offset]&0xff;
			}
			offset+=4;
			myclock.tm_mday = 0;
			for(int i = 3;i>=0;i--){
				myclock.tm_mday <<= 8;
				myclock.tm_mday += pbuf[i+offset]&0xff;
			}
			offset+=4;
			myclock.tm_mon = 0;
			for(int i = 3;i>=0;i--){
				myclock.tm_mon <<= 8;
				myclock.tm_mon += pbuf[i+offset]&0xff;
			}
			
			offset+=4;
			myclock.tm_year = 0;
			for(int i = 3;i>=0;i--){
				myclock.tm_year <<= 8;
				myclock.tm_year += pbuf[i+offset]&0xff;
			}
			return 0;
		}else
		return -1;
	}
}
