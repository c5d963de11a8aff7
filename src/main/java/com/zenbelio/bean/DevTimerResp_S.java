/*
 * Decodes a timer-list reply that holds TOTAL_TIMERNUM (8) slots of 40 bytes each, starting at
 * byte 48. Each slot begins with opmode. Slots with a nonzero opmode become ConfigTimer objects
 * packed at the front of timerlist and are counted in timervalidnum, while zero slots are skipped.
 * Returns 0, or -1 when len is below 368.
 */
package com.zenbelio.bean;

import android.util.Log;

public class DevTimerResp_S {
	
	public long userid;
	public long uuid;
	public int subcmd;
	public int align;

	public ConfigTimer[] timerlist;
	public long timervalidnum;
	
	EnumCMD msdCMD = new EnumCMD();
	
	private int headLEN = 16;
	/**
	 * offset is advanced in place, so an instance decodes one buffer only.
	 */
	private int offset = headLEN+24;

	public int gettimerlistmsg(byte[] pbuf,int len){
		// 368 = 48 + 8 * 40, the end of the last slot.
		if(len >=368 ){
			int opmode;
			opmode = 0;
			// k counts the timers that are in use and indexes timerlist
			int k = 0;
			timerlist = new ConfigTimer[msdCMD.TOTAL_TIMERNUM];//all
            // Skips 4 bytes; with the +4 at the start of each loop pass, the first opmode is read
            // at 48, so slot j starts at 48 + 40 * j.
            offset +=4;
			for(int j = 0;j<msdCMD.TOTAL_TIMERNUM;j++){
				opmode = 0;
				offset +=4;
				for(int i = 3;i>=0;i--){
					opmode <<= 8;
					opmode += pbuf[i+offset]&0xff;
			  }
			 // Example: if slots 0 and 3 are in use, timerlist[0] and timerlist[1] are filled,
			 // timerlist[2..7] stay null and timervalidnum is 2.
			 if(opmode !=0){
				timerlist[k] = new ConfigTimer();
				timerlist[k].opmode = opmode;			 
			  
			   offset +=4;
			   timerlist[k].itimerMode = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].itimerMode  <<=8;
					timerlist[k].itimerMode  +=  pbuf[i+offset]&0xff;
				}
				
			
				offset+=4;
				timerlist[k].istatus  = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].istatus <<=8;
					timerlist[k].istatus += pbuf[i+offset]&0xff;
				}
				
				
				offset+=4;
				timerlist[k].tm_sec = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].tm_sec  <<=8;
					timerlist[k].tm_sec +=  pbuf[i+offset]&0xff;
				}
				 
				offset+=4;
				timerlist[k].tm_min = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].tm_min  <<=8;
					timerlist[k].tm_min +=  pbuf[i+offset]&0xff;
				}
				
				offset+=4;
				timerlist[k].tm_hour = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].tm_hour  <<=8;
					timerlist[k].tm_hour +=  pbuf[i+offset]&0xff;
				}
				
				offset+=4;
				timerlist[k].tm_mday = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].tm_mday  <<=8;
					timerlist[k].tm_mday +=  pbuf[i+offset]&0xff;
				}

				offset+=4;
				timerlist[k].tm_mweek = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].tm_mweek  <<=8;
					timerlist[k].tm_mweek +=  pbuf[i+offset]&0xff;
				}

				offset+=4;
				timerlist[k].tm_mon = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].tm_mon <<=8;
					timerlist[k].tm_mon +=  pbuf[i+offset]&0xff;
				}
		        offset+=4;
				timerlist[k].tm_year = 0;
				for(int i= 3;i>=0;i--){
					timerlist[k].tm_year <<=8;
					timerlist[k].tm_year +=  pbuf[i+offset]&0xff;
				}
				
				k++;
				
				continue;
			}
			else{
				// 36 skips the nine fields after opmode, which keeps offset in step with the
				// decoding branch.
				offset +=36;
			    Log.v("mylog","k= "+k);
				continue;
			   }
			}
			timervalidnum = k;
		    Log.v("mylog","timervalidnum= "+timervalidnum);
			return 0;	
		}else
		return -1;
	}	
}
