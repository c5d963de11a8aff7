/*
 * Sends a client login for one device UUID as soon as it is constructed, then, when run, polls
 * once a second for the device's report, which other code supplies through the setters. When the
 * report arrives or a special state is set it posts IdConfigCheckSuccess with the reported values
 * to the IdConfigActivity and FragmentNearby handlers, whichever are non-null; on timeout or
 * stopThread it posts IdConfigCheckTimeout to them.
 */
package com.example.command;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.example.bean.Define;
import com.example.fragment.FragmentNearby;
import com.example.view.IdConfigActivity;
import com.example.view.MainActivity;

public class IdConfigThread implements Runnable {

	long reportedUUID = -1;
	int reportedState = -1;
	int reportedType = -1;
	int ThreadTimes = 0;
	/**
	 * The # marks that no name has been reported yet; the run loop waits until it changes.
	 */
	String reportedName = "#";
	int times = 10;
	long UUID = 0;
	String []Pwd;
	public IdConfigThread(long UUID,String []Pwd) {
		this.UUID = UUID;
		this.Pwd=Pwd;
		checkLogin(UUID,Pwd);
		
		Log.i("IdConfigThread", UUID + "," + Pwd);
	}

	public void stopThread() {
		times = 0;
	}

	public void setReportedState(int val) {
		reportedState = val;
	}

	public void setThreadTimes(int Times) {
		ThreadTimes = Times;
	}

	public void setReportedName(String val) {
		reportedName = val;
	}

	public void setReportedUUID(long val) {
		reportedUUID = val;
	}

	public void setReportedType(int val) {
		reportedType = val;
	}

	@Override
	public void run() {
		int tryTimes = 0;
		Log.v("idcongfigthread", "start");
		while (true) {
			Log.v("idcongfigthread", "tryTimes=>" + tryTimes);
			// Stops on stopThread, on a full matching report with type, state and name all set, or
			// on state -984 or -995; those two states still take the success path.
			if (times == 0
					|| (UUID == reportedUUID && reportedType != -1&& reportedState != -1 && !reportedName
							.equals("#")) || reportedState == -984|| reportedState == -995) {
				break;
			} else {
				// With the default 10, the check trips after eleven sleeps, leaving tryTimes at 11
				// so the timeout branch runs.
				if (tryTimes > times) {
					Log.v("idcongfigthread", "TimeOut");
					break;

				}
				tryTimes++;
				try {
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					Log.v("idcongfigthread", "error");
				}

			}

		}
		
	
		if (tryTimes <= times && times != 0) {
			Bundle bundle = new Bundle();
			bundle.putLong("uuid", UUID);
			bundle.putInt("status", reportedState);
			bundle.putString("Name", reportedName);
			bundle.putInt("Type", reportedType);
			Log.v("idcongfigthread", "parm=>" + reportedUUID + "," + reportedState + ","
					+ reportedType + reportedName);
			if (IdConfigActivity.IdConfighandler != null) {
				Message msg = new Message();
				msg.what = Define.IdConfigCheckSuccess;
				msg.setData(bundle);
				IdConfigActivity.IdConfighandler.sendMessage(msg);
			}
			if(FragmentNearby.handler!=null){
				// A separate Message per handler, since Android refuses to enqueue one Message
				// instance twice.
				Message msg=new Message();
				msg.what=Define.IdConfigCheckSuccess;
				msg.setData(bundle);
				FragmentNearby.handler.sendMessage(msg);
			}

		} else {
			Log.v("idcongfigthread_fail", "parm=>" + reportedUUID + "," + reportedState
					+ "," + reportedType + reportedName);
			if (IdConfigActivity.IdConfighandler != null) {
				IdConfigActivity.IdConfighandler
						.sendEmptyMessage(Define.IdConfigCheckTimeout);
			}
			if (FragmentNearby.handler != null) {
				FragmentNearby.handler
						.sendEmptyMessage(Define.IdConfigCheckTimeout);
			}
		}
	}
	void checkLogin(long uuid,String []Pwd){
		try {
		
			long[] g_devlist = new long[1];
			g_devlist[0] = uuid;
			Log.i("login", Pwd + "," + uuid + "," + MainActivity.g_userid);
			MainActivity.cmdSender.ndkClientLogin(MainActivity.g_userid, 1, g_devlist,
					Pwd);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
