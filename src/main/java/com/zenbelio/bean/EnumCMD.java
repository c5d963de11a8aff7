/*
 * Collects result codes and command numbers as final instance fields, so callers create an EnumCMD
 * to read them, as DevTimerResp_S does. Requests and replies come in pairs: each reply code is its
 * request code plus one.
 */
package com.zenbelio.bean;

public class EnumCMD {
	
	// 返回值
	public final int SUCCES = 0;// 成功
	/**
	 * TIMEOUT and DEV_OFFLINE share the value 1, so a result of 1 alone does not tell them apart.
	 */
	public final int TIMEOUT = 1;// 超时
	public final int DEV_OFFLINE = 1;// 设备离线
	public final int DEV_ERROR = -100;// 错误
	
	/**
	 * 0x1001..0x1006 form three request/reply pairs: register, unregister and first login. The
	 * largest code, 0x200B, still fits in the short cmd field of Head_S.
	 */
	public final short CLIENT_REGISTER = 0x1001;
	public final short CLIENT_REGISTER_RESP = 0x1002;
	public final short CLIENT_UNREGISTER = 0x1003;
	public final short CLIENT_UNREGISTER_RESP = 0x1004;
	
	public final short CLIENT_LOGIN_FIRST = 0x1005;
	public final short CLIENT_LOGIN_FIRST_RESP = 0x1006;

	//心跳
	public final short CLIENT_HEART = 0x2005;    // client zhu dong shang bao hear hu Server  
	public final short CLIENT_HEART_RESP = 0x2006;     // Server   return respond

	////////////////////////////////////////////命令直传包命令
	public final short CLIENT_TO_DEVICE = 0x2009;     // CLIENT send TO DEVICE ==server
	public final short CLIENT_TO_DEVICE_RESP = 0x200A;     //       return respond

	public final short DEVICE_TO_CLIENT = 0x200B;  	//device===========server  == client

	/////////////////////////////////////////////以下命令由CLient向设备发送
	public final short DEVICE_SEARCH  = 0x3E9;     // 1001客户端广播查询设备       CLient==== Device
	public final short DEVICE_SEARCH_RESP  = 0x3EA;     // 1002设备广播应答登录请求     CLient=<===Device 

	public final short DEVICE_CONFIG   = 0x3EB;      //   1003客户端发送送入WiFi配置命令给device===================================客户端发送给设备配置帧
	public final short DEVICE_CONFIG_RESP  = 0x3EC;      // 1004设备应答  

	public final short SET_DEVILOCK   = 0x3ED;      //   1005客户端发送修改设备锁状态给device
	public final short SET_DEVILOCK_RESP  = 0x3EE;      // 1006device回送AP修改设备锁状态结果

	public final short GET_DEVILOCK   = 0x3EF;      //   1007客户端发送获取设备锁状态给device
	public final short GET_DEVILOCK_RESP  = 0x3F0;      // 1008device回送AP获取设备锁状态结果

	public final short SET_DEVIONOFF   = 0x3F1;      //   1009客户端发送修改设备开关状态给device
	public final short SET_DEVIONOFF_RESP  = 0x3F2;      // 1010device回送AP修改设备开关状态结果

	public final short GET_DEVIONOFF   = 0x3F3;      //   1011客户端发送获取设备开关状态给device
	public final short GET_DEVIONOFF_RESP  = 0x3F4;      // 1012device回送AP获取设备开关状态结果

	/**
	 * DEVICE_STATE_SYNC has no reply code, so from 0x3F6 on, requests take even numbers and
	 * replies take odd ones.
	 */
	public final short DEVICE_STATE_SYNC   = 0x3F5;      //   1013主动上线得状态

	public final short SET_DEVTIMER   = 0x3F6;      //   1014客户端发送修改设备定时给device
	public final short SET_DEVTIMER_RESP  = 0x3F7;      // 1015device回送AP修改设备定时

	public final short GET_DEVTIMER   = 0x3F8;      //   1016客户端发送获取设备定时给device
	public final short GET_DEVTIMER_RESP  = 0x3F9;      // 1017device回送AP获取设备定时

	public final short SET_DEVCLOCK   = 0x3FA;      //   1018客户端发送修改设备时钟给device
	public final short SET_DEVCLOCK_RESP  = 0x3FB;      // 1019device回送AP修改设备时钟

	public final short GET_DEVCLOCK   = 0x3FC;      //   1020客户端发送获取设备时钟给device
	public final short GET_DEVCLOCK_RESP  = 0x3FD;      // 1021device回送AP获取设备时钟

	public final short SET_DEVNAME   = 0x3FE;      //   1022客户端发送修改设备名给device
	public final short SET_DEVNAME_RESP  = 0x3FF;      // 1023device回送AP修改设备名

	public final short GET_DEVNAME   = 0x400;      //   1024客户端发送获取设备名给device
	public final short GET_DEVNAME_RESP  = 0x401;      // 1025device回送AP获取设备名

	public final short GET_DEVVERSION   = 0x402;      //   1026客户端发送获取设备版本给device
	public final short GET_DEVVERSION_RESP  = 0x403;      // 1027device回送AP获取设备版本信息

	public final short DEV_UPGRADE   = 0x404;      //   1028
	public final short DEV_UPGRADE_RESP  = 0x405;      // 1029

	public final short DEV_UPGRADE_BACK   = 0x406;      //   1030
	public final short DEV_UPGRADE_BACK_RESP  = 0x407;      // 1031

	public final short GET_DEV_VERSION   = 0x408;      //   1032
	public final short GET_DEV_VERSION_RESP  = 0x409;      // 1033
	
    /**
     * Number of timer slots. DevTimerResp_S sizes timerlist and its loop by it, but its minimum
     * length of 368 assumes 8 slots.
     */
    public final int TOTAL_TIMERNUM = 8;
}
