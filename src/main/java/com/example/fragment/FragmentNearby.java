/*
 * Lists nearby devices in two groups, not yet added and already added, and walks the user through
 * adding one by password. onCreateView starts a device search, then builds the view, the list data
 * and a static Handler, in that order. getlist sorts MainActivity.nearbylist against
 * MainActivity.equiplist into the parallel child lists that the adapter reads. Tapping a not-added
 * device opens a password dialog and starts an IdConfigThread. The handler then passes state, name
 * and type replies to that thread, and on its result saves the device, retries once, or shows an
 * error inside the dialog.
 */
package com.example.fragment;

import DalneZa.smartwifi.R;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bean.Define;
import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.example.command.IdConfigThread;
import com.example.ui.CustomDialog;
import com.example.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentNearby extends Fragment {
	/**
	 * Uses the default group indicator turned off in findview, because getGroupView draws its own
	 * arrow.
	 */
	ExpandableListView nearbyListview;
	/**
	 * Group titles in display order, index 0 not added and index 1 added; getlist builds the child
	 * lists in the same order.
	 */
	List<String> titleName;
	/**
	 * UIDs of the not-added devices only, so a child position in group 0 indexes straight into
	 * this list.
	 */
	List<Long> EquipInfo;
	/**
	 * One entry per nearby device in scan order, 1 when it is already in equiplist and 0 when it
	 * is not.
	 */
	List<Integer> EquipAddState;
	/**
	 * Outer index is the group; childName, childID and childRemote share their inner indexes for
	 * the same device.
	 */
	ArrayList<List<String>> childName;
	ArrayList<List<Long>> childID;
	ArrayList<List<Integer>> childRemote;
	List<String> EquipName;
	CustomDialog.Builder builder;
	/**
	 * Static so MainActivity and the config thread can post to it; onCreateView replaces it with a
	 * new instance each time.
	 */
	public static Handler handler;
	EditText et_pwd;
	IdConfigThread idConfigThread;
	private ImageView iv_refresh;
	/**
	 * True while an add is in progress; every config-related message is ignored when it is false.
	 */
	boolean ConfigFlag = false;
	long chooseUUID = 0;
	/**
	 * Attempt counter for the current add: 0 idle, 1 first try with MainActivity.uuid, 2 retry
	 * with the typed password.
	 */
	int configLimit = 0;
	private TextView tv_configState;
	private ProgressBar pb;
	CustomDialog.Builder dialog;
	/**
	 * Static gate checked by the handler, set in onCreateView and cleared in onDestroy, so
	 * messages that arrive after the fragment is destroyed are dropped.
	 */
	static boolean activity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		activity = true;
		View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);// 关联布局文件，并初始化组件
		// Starts a new scan; its result comes back to the handler as GetDevListOKCallback.
		MainActivity.cmdSender.ndkDeviceSearch();
		findview(rootView);
		// Must run after findview, because init sets the adapter on nearbyListview.
		init();
		gethandler();
		return rootView;
	}

	/**
	 * Installs the handler that drives both the list refresh and the add-device flow.
	 */
	private void gethandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 接收UI主线程消息处理方法
				if (activity) {
					// Rebuilds the child lists from the latest scan, then re-expands the not-added
					// group and redraws.
					if (msg.what == Define.GetDevListOKCallback) {// 更新为默认显示
						getlist();
						nearbyListview.expandGroup(0);
						((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
					} else if (msg.what == Define.LoginSuccess) {//接收设备相关信息
						// The device reports its UID and type; only the one matching chooseUUID is
						// asked for its state and name, and its type and UID are handed to the
						// thread.
						if (ConfigFlag) {
							Log.e("UID", configLimit + "--------");
							int num = msg.getData().getInt("num");
							long UID[] = msg.getData().getLongArray("UID");
							int[] type = msg.getData().getIntArray("type");
							// The reply is matched after a second, without holding up the UI meanwhile.
							postDelayed(new Runnable() {
								public void run() {
									for (int i = 0; i < num; i++) {
										if (UID[i] == chooseUUID) {
											Log.i("UID", UID[i] + "");
											MainActivity.cmdSender.ndkGetState(UID[i]);
											MainActivity.cmdSender.ndkGetDevName(UID[i]);
											idConfigThread.setReportedType(type[i]);
											idConfigThread.setReportedUUID(UID[i]);
										}
									}
								}
							}, 1000);
						}
					} else if (msg.what == 5) {//接收设备当前状态并通知线程安全结束
						if (ConfigFlag) {
							long UUID = msg.getData().getLong("uuid");
							int state = msg.getData().getInt("status");
							if (UUID == chooseUUID) {
								idConfigThread.setReportedState(state);
							}
						}
					} else if (msg.what == Define.GetDevnameCallback) {//接收设备名称并通知线程安全结束
						if (ConfigFlag) {
							long UUID = msg.getData().getLong("uuid");
							String name = msg.getData().getString("name");
							if (UUID == chooseUUID) {
								idConfigThread.setReportedName(name);
							}
						}
					} else if (msg.what == Define.IdConfigCheckSuccess) {//接收添加设备结果
						if (ConfigFlag) {
							long UUID = msg.getData().getLong("uuid");
							int state = msg.getData().getInt("status");
							int Type = msg.getData().getInt("Type");
							String Name = msg.getData().getString("Name");
							Log.v("con_success", "parm=>" + UUID + "," + state + "," + Type);
							// On the first attempt, the two rejection codes below trigger a single
							// retry with the typed password, or "0000" when the field is empty,
							// instead of an error.
							if (configLimit == 1) {
								if (state == -995 || state == -984) {
									Log.i("configLimit", configLimit + "fail");
									// Moves to attempt 2 before the retry thread starts, so its
									// result goes to the branch below.
									configLimit = 2;
									idConfigThread = new IdConfigThread(UUID, new String[] { et_pwd.getText().toString().length() == 0 ? "0000" : et_pwd
											.getText().toString() });
									Thread t = new Thread(idConfigThread);
									t.start();
								} else {
									// First attempt accepted: closes the password dialog, shows
									// success and stores the device with MainActivity.uuid as its
									// password.
									builder.dismiss();
									final CustomDialog.Builder builder_success = new CustomDialog.Builder(getActivity());
									builder_success.setTitle(R.string.config);
									builder_success.setMessage(R.string.config_success);
									builder_success.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (!ClickUtils.isFastDoubleClick()) {
												dialog.dismiss();
											}
										}
									});
									builder_success.create().show();
									EquipBean eb = new EquipBean();
									eb.setUID(UUID);
									eb.setType(Type);
									eb.setPassword(MainActivity.uuid);
									eb.setName(Name);
									MainActivity.db.insertEquipByConfig(eb);
									MainActivity.EquiplistSetChanged();
									// Refreshes the list after 500 ms, through this same handler.
									handler.sendEmptyMessageDelayed(Define.GetDevListOKCallback, 500);
									MainActivity.login();
									// Resets configLimit and ConfigFlag so the next tap can start
									// a new add.
									configLimit = 0;
									ConfigFlag = false;
									addSuccessedsendTolistCount();
								}
							} else if (configLimit == 2) {
								// On the retry, -995 and -984 are shown inside the still-open
								// dialog as no-such-id and wrong-password text, and the progress
								// bar is hidden.
								if (state == -995) {
									tv_configState.setVisibility(View.VISIBLE);
									pb.setVisibility(View.INVISIBLE);
									tv_configState.setText(R.string.no_this_id);
									MainActivity.login();
								} else if (state == -984) {
									tv_configState.setVisibility(View.VISIBLE);
									pb.setVisibility(View.INVISIBLE);
									tv_configState.setText(R.string.wrong_password);
									MainActivity.login();
								} else {
									builder.dismiss();
									final CustomDialog.Builder builder_success = new CustomDialog.Builder(getActivity());
									builder_success.setTitle(R.string.config);
									builder_success.setMessage(R.string.config_success);
									builder_success.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (!ClickUtils.isFastDoubleClick()) {
												dialog.dismiss();
											}
										}
									});
									builder_success.create().show();
									EquipBean eb = new EquipBean();
									eb.setUID(UUID);
									eb.setType(Type);
									if (et_pwd.getText().toString().length() != 0) {
										eb.setPassword(et_pwd.getText().toString());
									} else {
										eb.setPassword("0000");
									}
									eb.setName(Name);
									MainActivity.db.insertEquipByConfig(eb);
									MainActivity.EquiplistSetChanged();
									handler.sendEmptyMessageDelayed(Define.GetDevListOKCallback, 500);
									MainActivity.login();
									configLimit = 0;
									addSuccessedsendTolistCount();
								}
								// Clears the in-progress flag after any retry outcome, so the user
								// can press OK again.
								ConfigFlag = false;
							}//end else_if(configLimit)
						}//end ifConfigFlag
					} else if (msg.what == Define.IdConfigCheckTimeout) {//添加设备超时
						if (ConfigFlag) {
							Log.v("con_timeout", "con_timeout=>");
							pb.setVisibility(View.INVISIBLE);
							tv_configState.setVisibility(View.VISIBLE);
							tv_configState.setText(R.string.timeout);
							MainActivity.login();
							ConfigFlag = false;
						}
					}
				}
			}
		};
		
	}
	
	/**
	 * Tells the main activity to update its list and nearby counts; does nothing when its handler
	 * is not set.
	 */
	void addSuccessedsendTolistCount(){
		if(MainActivity.mainhandler!=null){
			MainActivity.mainhandler.sendEmptyMessage(Define.AddSuccessSendToListCount);
			MainActivity.mainhandler.sendEmptyMessage(Define.AddsendToNearbyCount);
		}
	}
	
	/**
	 * Asks for local-mode data first, because getChildView reads MainActivity.mRemote when it
	 * labels each row.
	 */
	private void init() {
		MainActivity.getDeviceLocalMode();//获取设备本地控制相关信息
		titleName = new ArrayList<String>();
		titleName.add(getString(R.string.has_not_added));
		titleName.add(getString(R.string.has_added));
		EquipInfo = new ArrayList<Long>();
		EquipAddState = new ArrayList<Integer>();
		childName = new ArrayList<List<String>>();
		childID = new ArrayList<List<Long>>();
		childRemote = new ArrayList<List<Integer>>();
		EquipName = new ArrayList<String>();
		getlist();
		nearbyListview.setAdapter(adapter);
		nearbyListview.expandGroup(0);
		nearbyListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
				// Collapses every other group, so only the tapped group stays open.
				for (int i = 0; i < titleName.size(); i++) {
					if (i != groupPosition)
						parent.collapseGroup(i);// 同时只显示一组listView
				}
				Log.e("childname", childPosition + "," + groupPosition + "," + EquipAddState.get(childPosition));
				// Only not-added devices open the password dialog; a tap on an added device is
				// consumed with no action.
				if (groupPosition == 0) {
					LayoutInflater inflater = getLayoutInflater(getArguments());
					View v_all = inflater.inflate(R.layout.password_input, null);
					// pb, tv_configState and et_pwd are fields because the handler updates them as
					// the result arrives.
					pb = (ProgressBar) v_all.findViewById(R.id.pwd_progressBar);
					tv_configState = (TextView) v_all.findViewById(R.id.pwd_text);
					tv_configState.setTextColor(Color.WHITE);
					et_pwd = (EditText) v_all.findViewById(R.id.password);
					builder = new CustomDialog.Builder(getActivity());
					builder.setTitle(R.string.enter_password);
					builder.setContentView(v_all);
					// OK shows a toast instead of starting a second add while one is already
					// running.
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!ClickUtils.isFastDoubleClick()) {
								if (ConfigFlag) {
									Toast.makeText(getActivity(), getString(R.string.being_config), Toast.LENGTH_SHORT).show();
								} else {
									addNearEquipByPwd(childPosition, et_pwd.getText().toString());
								}
							}
						}
					});
					// Cancel stops a running config thread before closing the dialog.
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!ClickUtils.isFastDoubleClick()) {
								if (ConfigFlag) {
									idConfigThread.stopThread();
								}
								builder.dismiss();
							}
						}
					});
					builder.create().show();
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
	/**
	 * Starts attempt 1 for the device at childPosition in group 0; pwd is only read by the
	 * handler's retry, through et_pwd.
	 */
	private void addNearEquipByPwd(int childPosition, String pwd) {
		ConfigFlag = true;
		configLimit = 1;
		String password;
		if (configLimit == 1) {
			// configLimit was just set to 1, so this branch is taken and the first try sends
			// MainActivity.uuid.
			password = MainActivity.uuid;
		} else {
			password = pwd;
		}
		pb.setVisibility(View.VISIBLE);
		// childPosition indexes EquipInfo, which holds only not-added UIDs, in the same order as
		// group 0.
		chooseUUID = EquipInfo.get(childPosition);
		idConfigThread = new IdConfigThread(chooseUUID, new String[] { password });
		Thread t = new Thread(idConfigThread);
		t.start();
	}
	

	
	@Override
	public void onDestroy() {
		activity = false;
		super.onDestroy();
	}

	/**
	 * Reads the lists that getlist fills; group 0 is not added and group 1 is added, with one
	 * child per nearby device in that group.
	 */
	ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		public Object getChild(int groupPosition, int childPosition) {
			return childName.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childID.get(groupPosition).get(childPosition);
		}
		
		public int getChildRemote(int groupPosition, int childPosition) {
			return childRemote.get(groupPosition).get(childPosition);
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// mRemote values index this array: 0 gives the remote label and 1 the local label.
			String[] str_localMode = { "远程", "本地" };// Remote, Local
			View v_all = getLayoutInflater(getArguments()).inflate(R.layout.fragment_nearby_childs, null);
			TextView timer_name = (TextView) v_all.findViewById(R.id.timer_name);
			timer_name.setText((String) getChild(groupPosition, childPosition));
			TextView nearby_equip_id = (TextView) v_all.findViewById(R.id.nearby_equip_id);
			nearby_equip_id.setText("TAF1"+getChildId(groupPosition, childPosition));
			// Shrinks the ID field's width as the name grows; for example a 4-character name
			// leaves 12 - 4 = 8 ems.
			nearby_equip_id.setEms(12-timer_name.getText().length());
			TextView nearby_equip_remote = (TextView) v_all.findViewById(R.id.nearby_equip_remote);
			// The mode label is set only for devices that mRemote knows about; all others keep the
			// layout's default text.
			if((MainActivity.mRemote!=null)&&(MainActivity.mRemote.containsKey(getChildId(groupPosition, childPosition)))){
				nearby_equip_remote.setText(str_localMode[MainActivity.mRemote.get(getChildId(groupPosition, childPosition))]);
			}
			return v_all;
		}

		public int getChildrenCount(int groupPosition) {
			return childName.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return titleName.get(groupPosition);
		}

		public int getGroupCount() {
			return titleName.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v_all = getLayoutInflater(getArguments()).inflate(R.layout.fragment_nearby_groups, null);
			ImageView timer_text = (ImageView) v_all.findViewById(R.id.timer_text);
			// The group ID is the position, so it picks the icon directly: 0 for not added, 1 for
			// added.
			int i = (int) getGroupId(groupPosition);
			int[] groupIcons = { R.drawable.nearby_equip, R.drawable.nearby_added };
			timer_text.setImageResource(groupIcons[i]);
			ImageView timer_selector = (ImageView) v_all.findViewById(R.id.timer_selector);
			if (isExpanded) {
				timer_selector.setImageResource(R.drawable.arrow_up_float);
			} else {
				timer_selector.setImageResource(R.drawable.arrow_down_float);
			}
			return v_all;
		}

		// IDs are positions that shift after each refresh, so they are reported as unstable.
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};

	/**
	 * Rebuilds every per-device list from MainActivity.nearbylist, clearing them first so that
	 * repeated refreshes do not duplicate entries.
	 */
	private void getlist() {
		List<String> noneadd = new ArrayList<String>();
		List<String> added = new ArrayList<String>();
		List<Long> noneaddID = new ArrayList<Long>();
		List<Long> addedID = new ArrayList<Long>();
		List<Integer> noneaddRemote = new ArrayList<Integer>();
		List<Integer> addedRemote = new ArrayList<Integer>();
		childName.clear();
		childID.clear();
		childRemote.clear();
		EquipName.clear();
		EquipAddState.clear();
		EquipInfo.clear();
		if (MainActivity.nearbylist != null) {
			for (int i = 0; i < MainActivity.nearbylist.size(); i++) {
				Log.i("dd", "-》" + i + "->" + MainActivity.nearbylist.get(i).getUID());
				boolean flag = false;
				// A device counts as added when its UID equals the UID of any entry in
				// MainActivity.equiplist.
				for (EquipBean eb : MainActivity.equiplist) {
					if (MainActivity.nearbylist.get(i).getUID() == (eb.getUID())) {
						flag = true;
						Log.i("dd1", flag + "-》" + i + "->" + MainActivity.nearbylist.get(i).getUID());
						break;
					}
				}
				if (flag) {
					Log.i("ss", "added");
					// A blank name is replaced by the UID in text form, so the row still has a
					// label.
					if (!MainActivity.nearbylist.get(i).getName().equals("")) {
						added.add(MainActivity.nearbylist.get(i).getName());
						addedID.add(MainActivity.nearbylist.get(i).getUID());
						addedRemote.add(MainActivity.nearbylist.get(i).getControl());
					} else {
						added.add(String.valueOf(MainActivity.nearbylist.get(i).getUID()));
						addedID.add(MainActivity.nearbylist.get(i).getUID());
						addedRemote.add(MainActivity.nearbylist.get(i).getControl());
					}
					EquipAddState.add(1);
				} else {
					Log.i("dd2", MainActivity.nearbylist.get(i).getName() + "");
					if (!MainActivity.nearbylist.get(i).getName().equals("")) {
						noneadd.add(MainActivity.nearbylist.get(i).getName());
						noneaddID.add(MainActivity.nearbylist.get(i).getUID());
						noneaddRemote.add(MainActivity.nearbylist.get(i).getControl());
					} else {
						noneadd.add(String.valueOf(MainActivity.nearbylist.get(i).getUID()));
						noneaddID.add(MainActivity.nearbylist.get(i).getUID());
						noneaddRemote.add(MainActivity.nearbylist.get(i).getControl());
					}
					EquipAddState.add(0);
					// Only not-added devices go into EquipInfo, which keeps it aligned with group
					// 0's child positions.
					EquipInfo.add(MainActivity.nearbylist.get(i).getUID());
				}
				EquipName.add(MainActivity.nearbylist.get(i).getName());
			}
		}
		// Adds the groups in titleName order, not added first, so group indexes match the titles.
		childName.add(noneadd);
		childName.add(added);
		childID.add(noneaddID);
		childID.add(addedID);
		childRemote.add(noneaddRemote);
		childRemote.add(addedRemote);
	}

	private void findview(View rootView) {
		nearbyListview = (ExpandableListView) rootView.findViewById(R.id.timer_equip_list);
		nearbyListview.setGroupIndicator(null);
		iv_refresh = (ImageView) rootView.findViewById(R.id.nearby_refresh);
		// Refresh repeats the search and the local-mode query; repeated fast taps are ignored.
		iv_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					MainActivity.cmdSender.ndkDeviceSearch();
					MainActivity.getDeviceLocalMode();
				}
			}
		});
	}
	
}
