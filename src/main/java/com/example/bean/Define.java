/*
 * Integer codes used as android Message.what values and status flags passed between worker threads
 * and UI handlers; IdConfigThread, for example, posts IdConfigCheckSuccess or
 * IdConfigCheckTimeout. Groups reuse the same small numbers, so a code only has meaning together
 * with the handler that receives it.
 */
package com.example.bean;

public class Define {
	public static final int ERROR = 0x1;
	public static final int LoginSuccess = 0x2;
	public static final int IdConfigTimeOut = 0x3;
	public static final int ControlPwdERROR = 0x4;
	public static final int IdConfigState = 0x5;
	/**
	 * Sent by IdConfigThread with a bundle holding uuid, status, Name and Type once the awaited
	 * device report arrives.
	 */
	public static final int IdConfigCheckSuccess = 0x6;
	public static final int IdConfigCheckTimeout=0x7;
	public static final int ConfigDelay=0x8;
	/**
	 * Same value as ConfigDelay, so both arrive as the same message code.
	 */
	public static final int AddSuccessSendToListCount=0x08;
	public static final int AddsendToNearbyCount=0x09;
	
	
	public static final int ConfigCallback=0x225;//549;
	public static final int GetOnoffStateCallback=0x0428;//1064;
	public static final int GetUartSendRespCallback=0x0429;
	public static final int GetDevListCallback=0x0326;//806
	public static final int GetDevListOKCallback=0x0327;//807;
	public static final int GetDevListStartCallback=0x0328;//808;
	
	
	/**
	 * This group restarts at 1, overlapping ERROR through IdConfigState.
	 */
	public static final int NewConfigStart=0x0001;
	public static final int NewConfigState=0x0002;
	public static final int NewConfigConnectTimeOut=0x0003;
	public static final int NewConfigTransferFail=0x0004;
	public static final int NewConfigWaitServer=0x0005;

			
	
	
	public static final int RELOAD_LISTFRAGMENT = 0x123;// 291;
	public static final int RegisterCallback=0x124;//292;
	
	/**
	 * Same value as RegisterCallback, so a receiver cannot tell the two apart by code alone.
	 */
	public static final int NetOnlineFlag=0x124;//292;
	public static final int NetOfflineFlag=0x125;//293;
	
	public static final int NotifyDataSetChange = 0x126;//294;

	public static final int ResetCoolingButton=0x230;//560
	public static final int ResetHeatingButton=0x231;//561;
	public static final int UpdateNameCallback=0x232;//562;
	public static final int TempSetCallback=0x233;//563;
	public static final int GetDevnameCallback=0x529;
	public static final int GetDevPwdCallback=0x530;//1328;
	public static final int SetDevPwdCallback=0x531;//1329;
	public static final int GetDevTimerCallback=0x532;//1330;
	public static final int GetDevLocalModeCallback=0x533;//1331;

	public static final int ShowDeleteText=0x600;//1536
	public static final int HideDeleteText=0x601;//1537
	public static final int ChangeDeleteColor=0x602;//1538
	public static final int ResetDeleteColor=0x603;//1539
	
}
