/*
 * Holds one device timer and can decode it from ten consecutive 4-byte little-endian integers, 40
 * bytes in all, starting at an offset the caller gives.
 */
package com.zenbelio.bean;

public class ConfigTimer {


	 public int itimerMode;
	 public int opmode;
	 public int istatus;
	
	 public int tm_sec;
	 public int tm_min;
	 public int tm_hour;
	 public int tm_mday;
	 public int tm_mweek;
	 public int tm_mon;
	 public int tm_year;
     
	 
	 /**
	  * The len check covers only 40 bytes, so callers must pass an offset for which offset + 40
	  * lies within pbuf. The local offset advances by 4 per field, and the caller's variable is
	  * unchanged.
	  */
	 public int gettimermsg(byte[] pbuf,int offset,int len){
		if(len >=40 ){

			// Field order here is itimerMode, opmode and istatus, then sec through year;
			// DevTimerResp_S reads opmode before itimerMode.
			itimerMode = 0;
			for(int i= 3;i>=0;i--){
				itimerMode  <<=8;
				itimerMode  +=  pbuf[i+offset]&0xff;
			}
			
			offset += 4;
			opmode = 0;
			for(int i= 3;i>=0;i--){
				opmode  <<=8;
				opmode +=  pbuf[i+offset]&0xff;
			}
			offset += 4;
			istatus = 0;
			for(int i= 3;i>=0;i--){
				istatus  <<=8;
				istatus += pbuf[i+offset]&0xff;
			}
			
			
			offset += 4;
			tm_sec = 0;
			for(int i= 3;i>=0;i--){
				tm_sec  <<=8;
				tm_sec +=  pbuf[i+offset]&0xff;
			}
			 
			offset += 4;
			tm_min = 0;
			for(int i= 3;i>=0;i--){
				tm_min  <<=8;
				tm_min +=  pbuf[i+offset]&0xff;
			}
			
			offset += 4;
			tm_hour = 0;
			for(int i= 3;i>=0;i--){
				tm_hour  <<=8;
				tm_hour +=  pbuf[i+offset]&0xff;
			}
			
			offset += 4;
			tm_mday = 0;
			for(int i= 3;i>=0;i--){
				tm_mday  <<=8;
				tm_mday +=  pbuf[i+offset]&0xff;
			}

			offset += 4;
			tm_mweek = 0;
			for(int i= 3;i>=0;i--){
				tm_mweek  <<=8;
				tm_mweek +=  pbuf[i+offset]&0xff;
			}

			offset += 4;
			tm_mon = 0;
			for(int i= 3;i>=0;i--){
				tm_mon <<=8;
				tm_mon +=  pbuf[i+offset]&0xff;
			}

			offset += 4;
			tm_year = 0;
			for(int i= 3;i>=0;i--){
				tm_year <<=8;
				tm_year +=  pbuf[i+offset]&0xff;
			}

			return 0;	
		}else
		return -1;
	}
	
}
