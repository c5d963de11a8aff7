/*
 * Wraps one writable SQLite database opened through DBHelper and offers typed read and write
 * helpers over its tables: the registered admin, devices found by a scan, configured equipment,
 * desktop items, category membership, saved Wi-Fi passwords, timers and one-shot control
 * passwords. Every method works through the single db handle opened in the constructor, so an
 * instance must be built before use, and closeDB ends it. Reads run a rawQuery, copy columns into
 * bean objects or a default value, and close the cursor. Writes wrap their execSQL calls in a
 * transaction that endTransaction commits only when setTransactionSuccessful was reached, so a
 * throwing statement also undoes the earlier statements of the same call.
 */
package com.example.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.bean.AdminBean;
import com.example.bean.Configbean;
import com.example.bean.DesktopBean;
import com.example.bean.EquipBean;
import com.example.bean.NearbyBean;
import com.example.bean.TimerBean;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * Used only to open db in the constructor; no other method here reads it.
	 */
	private DBHelper helper;
	/**
	 * Shared handle for every query and transaction below; it is opened once and is closed only by
	 * closeDB.
	 */
	private SQLiteDatabase db;

	/**
	 * getWritableDatabase runs here, so building a DBManager does database I/O on the calling
	 * thread.
	 */
	public DBManager(Context context) {
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * 查询是否注册过
	 * 
	 * @return 返回已注册的userid<br/>
	 *         若返回-1，则表示没有查询到数据
	 */
	public int RegisterOrNot() {
		// Only the first returned row is read; Register empties the table before inserting, so
		// after it that row is the registered user.
		String sql = "SELECT userid FROM TBL_AdminEquip";
		int result = -1;

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			// userid is read as text and then parsed, so a NULL or non-numeric value makes
			// Integer.parseInt throw NumberFormatException instead of returning -1.
			result = Integer.parseInt(cursor.getString(0));
		}

		cursor.close();
		return result;
	}

	/**
	 * 注册插入新数据（先清空原有数据）
	 * 
	 * @param ab
	 *            包含管理员id和模块UUID
	 */
	public void Register(AdminBean ab) {
		// The delete and the insert share one transaction, so if the insert throws, the rollback
		// brings back the previous registration instead of leaving the table empty.
		db.beginTransaction(); // 开始事务

		try {
			// 执行插入语句
			db.execSQL("delete from TBL_AdminEquip");
			db.execSQL(
					"insert into TBL_AdminEquip  (`userid`,`UUID`) values(?,?)",
					new String[] { String.valueOf(ab.getUserid()),
							String.valueOf(ab.getUUID()) });
			Log.i("db", "Register success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	/**
	 * 删除搜索出来的Nearby表
	 */
	public void deleteBySearch() {
		// Removes every row of TBL_Nearby, which also resets the Id numbering used by
		// insertEquipBySearch so the next insert gets Id 1.
		db.beginTransaction(); // 開始事務

		try {
			// 執行刪除語句
			db.execSQL("delete from TBL_Nearby");
			db.setTransactionSuccessful(); // 執行成功
		} finally {
			db.endTransaction(); // 結束事務,在調用endTransaction時，
			// 如果在事務成功的標誌（是否調用了setTransactionSuccessful方法）沒有設置，則回滾事務,
			// 如果事務已成功，則提交事務。
		}
	}
	/**
	 * 插入搜索出来的equip数据
	 * @param nb
	 */
	public void insertEquipBySearch(NearbyBean nb) {
		
		// The row count is taken before the insert transaction starts and gives the new Id: with 3
		// rows present the new row gets Id 4.
		Cursor cur = db.rawQuery("SELECT * FROM TBL_Nearby", null);
		int rowCount = cur.getCount();
		cur.close();
		Log.i("db", "Equip Count:" + rowCount);
		
		// State and Control are always written as 0 here; getNearbyList ignores the stored State
		// anyway.
		db.beginTransaction(); // 开始事务

		try {
			// 执行插入语句
			db.execSQL(
					"insert into TBL_Nearby ('Id','UID','Name','State','Control','Type') values(?,?,?,?,?,?)",
					new String[] { 
							String.valueOf(rowCount + 1), 
							String.valueOf(nb.getUID()), 
							nb.getName(), 
							String.valueOf(0), 
							String.valueOf(0),
							String.valueOf(nb.getType()),
							});
			Log.i("db", "insert success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	/**
	 * 得到Nearby中列表内的数据
	 */
	public ArrayList<NearbyBean> getNearbyList() {
		ArrayList<NearbyBean> result = new ArrayList<NearbyBean>();

		// State is selected but never read; column index 2 is skipped and the bean state is forced
		// to 2 below.
		String sql = "SELECT UID,Name,State,Type FROM TBL_Nearby";

		Cursor cursor = db.rawQuery(sql, null);
		Log.i("mylog db", "Equip num:" + cursor.getCount());
		while (cursor.moveToNext()) {

			NearbyBean nb = new NearbyBean();
			nb.setUID(cursor.getLong(0));
			nb.setName(cursor.getString(1));
			nb.setType(cursor.getInt(3));
			nb.setState(2);		//扫描出来时，我们认为其状态为失效（2）。
			result.add(nb);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 插入一个equip数据，或有则替换
	 * 
	 * @param eb
	 */
	public boolean insertEquipByConfig(
			EquipBean eb) {

		// Replacing is done as delete-then-insert by UID inside one transaction, so an existing
		// row with this UID is removed only if the new one is written too.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("delete from TBL_Equipment where UID = ?",
					new String[] { String.valueOf(eb.getUID()) });
			// Only UID, Name, Type and Password come from the bean; State, PicId, CurrentTemp,
			// Mode, WindSpeed, Control and Ssid are set to 0 even when replacing an existing
			// device, and TartgetTemp is not in the column list.
			db.execSQL(
					"insert into TBL_Equipment ('UID','Name','State','PicId','Type','CurrentTemp','Mode','WindSpeed','Password','Control','Ssid') values(?,?,?,?,?,?,?,?,?,?,?)",
					new String[] {
							String.valueOf(eb.getUID()),
							eb.getName(),
							String.valueOf(0),
							String.valueOf(0),
							String.valueOf(eb.getType()),
							String.valueOf(0),
							String.valueOf(0),
							String.valueOf(0),
							eb.getPassword(),
							String.valueOf(0),
							String.valueOf(0)});
			Log.i("db", "insert success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
		// Always returns true; a failing statement throws out of the method instead of producing
		// false.
		return true;
	}

	/**
	 * 通过UID查询到其图标的资源id
	 * 
	 * @param UID
	 * @return
	 */
	public String getEquipPic(long UID) {
		// Stays at this starting value when no equipment row has the UID.
		String result = "";
		String sql = "SELECT PicId FROM TBL_Equipment WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });
		// Only the first match is read if the UID occurs in more than one row.
		if (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * 通过UID更新其图标的资源id
	 * 
	 * @param UID
	 * @param PicId
	 */
	public void updateEquipPic(long UID, String PicId) {
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set PicId = ? where UID = ?",
					new String[] { PicId, String.valueOf(UID) });

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}

	/**
	 * 通过UID查询该设备的种类
	 * 
	 * @param UID
	 * @return
	 */
	public int getEquipType(long UID) {
		// Returned unchanged when no row matches, so an unknown UID reads as type 1.
		int result = 1;
		String sql = "SELECT Type FROM TBL_Equipment WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Reads the Name column for UID with the same pattern as getEquipPic, returning its starting
	 * value when no row matches.
	 */
	public String getEquipName(long UID) {
		String result = "";
		String sql = "SELECT Name FROM TBL_Equipment WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });
		if (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 通过UID查询该设备的目标温度
	 * 
	 * @param UID
	 * @return
	 */
	public int getEquipTartgetTemp(long UID) {
		// Defaults to 0 for an unknown UID, which a caller cannot tell apart from a stored 0.
		int result = 0;
		String sql = "SELECT TartgetTemp FROM TBL_Equipment WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 通过UID查询该设备的当前温度
	 * 
	 * @param UID
	 * @return
	 */
	public int getEquipCurrentTemp(long UID) {
		int result = 0;
		String sql = "SELECT CurrentTemp FROM TBL_Equipment WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	/**
	 * 通过UID查询该设备的模式
	 * 
	 * @param UID
	 * @return
	 */
	public int getEquipMode(long UID) {
		int result = 0;
		String sql = "SELECT Mode FROM TBL_Equipment WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	/**
	 * Same lookup pattern as the getters above, reading State; 0 comes back both for a stored 0
	 * and for an unknown UID.
	 */
	public int getEquipState(long UID) {
		int result = 0;
		String sql = "SELECT State FROM TBL_Equipment WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	/**
	 * Reads the WindSpeed column that updateEquipSpeed writes.
	 */
	public int getEquipWindSpeed(long UID) {
		int result = 0;
		String sql = "SELECT WindSpeed FROM TBL_Equipment WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	//更新模块操作
	/*
	 * 更新名字
	 */
	public void updateEquipName(long UID,String name) {
		// An UPDATE that matches no UID changes no row and raises no error, so this and the
		// following setters do nothing for devices not in TBL_Equipment.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set Name = ? where UID = ?",
					new String[] { name, String.valueOf(UID) });
			
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	/*
	 * 更新状态
	 */
	public void updateEquipState(long UID,int state) {
		// The State written here is what getEquipState and getEquipList read back; getNearbyList
		// and getClassEquipList replace it with 2.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set State = ? where UID = ?",
					new String[] { String.valueOf(state), String.valueOf(UID) });
			
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	/*
	 * 更新模式
	 */
	public void updateEquipMode(long UID,int mode) {
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set Mode = ? where UID = ?",
					new String[] { String.valueOf(mode), String.valueOf(UID) });
			
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/*
	 * 更新风速
	 */
	public void updateEquipSpeed(long UID,int speed) {
		// Writes WindSpeed, the column getEquipWindSpeed and getEquipList read.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set WindSpeed = ? where UID = ?",
					new String[] { String.valueOf(speed), String.valueOf(UID) });
			
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/*
	 * 更新当前温度
	 */
	public void updateEquipCurrentTemp(long UID,int currentTemp) {
		// Writes CurrentTemp, which insertEquipByConfig and loginSuccess set to 0 whenever they
		// insert a row.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set CurrentTemp = ? where UID = ?",
					new String[] { String.valueOf(currentTemp), String.valueOf(UID) });
			
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	/*
	 * 更新目标温度
	 */
	public void updateEquipTartgetTemp(long UID,int tartgetTemp) {
		// TartgetTemp is set only through this update, since neither insert in this class lists
		// that column.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set TartgetTemp = ? where UID = ?",
					new String[] { String.valueOf(tartgetTemp), String.valueOf(UID) });
			
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/*
	 * 更新type
	 */
	public void updateEquipType(String UID,int type) {
		// Unlike the setters above, UID arrives as a String and is bound exactly as given.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set Type = ? where UID = ?",
					new String[] { String.valueOf(type), UID });
			
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	/*
	 * 更新pwd
	 */
	public void updateEquipPwd(String UID,String pwd) {
		// Rows inserted by loginSuccess get a fixed Password value, and this update is the way to
		// replace it afterwards.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Equipment set Password = ? where UID = ?",
					new String[] { pwd, UID });
			
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/**
	 * 得到所有equip列表数据
	 * bean里包括： UID,Name,State,Type,pwd,CurrentTemp,TartgetTemp,WindSpeed,Mode,Control
	 * @return
	 */
	public ArrayList<EquipBean> getEquipList() {
		ArrayList<EquipBean> result = new ArrayList<EquipBean>();

		// Rows come back highest Id first, and the bean fields are filled in the same order as the
		// column list, indexes 0 to 9.
		String sql = "SELECT UID,Name,State,Type,Password,CurrentTemp,TartgetTemp,WindSpeed,Mode,Control FROM TBL_Equipment ORDER BY Id DESC";

		Cursor cursor = db.rawQuery(sql, null);
		Log.i("mylog db", "Equip num:" + cursor.getCount());
		while (cursor.moveToNext()) {

			EquipBean eb = new EquipBean();
			eb.setUID(cursor.getLong(0));
			eb.setName(cursor.getString(1));
			eb.setState(cursor.getInt(2));
			eb.setType(cursor.getInt(3));
			eb.setPassword(cursor.getString(4));
			eb.setCurrentTemp(cursor.getInt(5));
			eb.setTartgetTemp(cursor.getInt(6));
			eb.setWindSpeed(cursor.getInt(7));
			eb.setMode(cursor.getInt(8));
			eb.setControl(cursor.getInt(9));
			result.add(eb);
		}
		cursor.close();
		return result;
	}
	/**
	 * 删除对应UID的equip项
	 * @param UID
	 */
	public void deleteEquipByUID(long UID) {

		// Deletes every equipment row with this UID; when none matches, nothing changes and no
		// error is raised.
		db.beginTransaction(); // 开始事务
		try {
			// 执行删除语句
			db.execSQL("delete from TBL_Equipment where UID = ?",
					new String[] { String.valueOf(UID) });
			Log.i("db", "delete success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	

	/**
	 * Same delete as deleteEquipByUID, but the UID is passed already as text.
	 */
	public void deleteEquip(String uid) {

		db.beginTransaction(); // 开始事务
		try {
			// 执行删除语句
			db.execSQL("delete from TBL_Equipment where UID = ?",
					new String[] { uid });
			Log.i("db", "delete success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/**
	 * 登录成功时执行插入语句，已存在的设备只更新Type <br/>
	 * id:生成<br/>
	 * UID:服务器查询到的UID（UID为0时不插入也不更新）<br/>
	 * name:传入的名字 <br/>
	 * state:默认认为是0 <br/>
	 * picId:默认认为是0 <br/>
	 * Type:根据服务器查询<br/>
	 */
	public void loginSuccess(long UID[], int type[], int number, String name) {

		// The SELECT only shows whether a row exists; its columns are never read.
		String sql = "SELECT * FROM TBL_Equipment WHERE UID = ?";
		String sqlUpdate = "UPDATE TBL_Equipment SET Type =? WHERE UID =?";

		// Processes the first number entries, so UID and type must each hold at least number
		// elements or indexing throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < number; i++) {
			Log.i("db_type", "type:" + type);
			Cursor cursor = db.rawQuery(sql,
					new String[] { String.valueOf(UID[i]) });
			// A new UID is inserted, a stored one only has its Type refreshed, and UID 0 falls
			// through both branches. Example: UID {5, 0, 7} with 7 already stored inserts 5, skips
			// 0 and updates the Type of 7.
			if (!cursor.moveToNext() && UID[i] != 0) {

				// Each device gets its own transaction, so a failure on one device leaves the
				// devices before it committed.
				db.beginTransaction(); // 开始事务
				// Every new row gets the same name argument, and zeros for State, PicId,
				// CurrentTemp, Mode, WindSpeed, Control and Ssid.
				try {
					// 执行插入语句
					db.execSQL(
							"insert into TBL_Equipment ('UID','Name','State','PicId','Type','CurrentTemp','Mode','WindSpeed','Password','Control','Ssid') values(?,?,?,?,?,?,?,?,?,?,?)",
							new String[] { 
									String.valueOf(UID[i]), 
									name, 
									String.valueOf(0), 
									String.valueOf(0),
									String.valueOf(type[i]),
									String.valueOf(0),
									String.valueOf(0),
									String.valueOf(0),
									"",
									String.valueOf(0),
									String.valueOf(0),
									});
					Log.i("db", "insert success");

					db.setTransactionSuccessful(); // 执行成功
				} finally {
					db.endTransaction(); // 结束事务
				}
			} else if (UID[i] != 0) {

				db.beginTransaction(); // 开始事务
				try {
					// 执行更新语句
					db.execSQL(sqlUpdate, new String[] {
							String.valueOf(type[i]),
							String.valueOf(UID[i]) });
					Log.i("db", "sqlUpdate success");

					db.setTransactionSuccessful(); // 执行成功
				} finally {
					db.endTransaction(); // 结束事务
				}
			}
			// The cursor stays open while the insert or update runs and is closed at the end of
			// each loop pass.
			cursor.close();
		}
	}

	/**
	 * 返回Desktop表的List列表<br/>
	 * id<br/>
	 * type; // 0:equip，1:class, 2:empty <br/>
	 * name;//name <br/>
	 * UID;//try for equip <br/>
	 * classId;//try for class <br/>
	 * picId;// 资源id
	 */
	public ArrayList<DesktopBean> getDesktopList() {
		ArrayList<DesktopBean> result = new ArrayList<DesktopBean>();

		// There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
		String sql = "SELECT Id,Type,Name,UID,ClassId,PicId FROM TBL_Desktop";

		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {

			DesktopBean dbean = new DesktopBean();
			dbean.setId(cursor.getInt(0));
			dbean.setType(cursor.getInt(1));
			dbean.setName(cursor.getString(2));
			dbean.setUID(cursor.getLong(3));
			dbean.setClassId(cursor.getInt(4));
			dbean.setPicId(cursor.getString(5));
			result.add(dbean);
		}
		cursor.close();
		return result;

	}
	
	/**
	 * 判断桌面表是否存在该项
	 * 
	 * @param uid
	 * @return
	 */
	public boolean isDesktopItemExist(String uid) {
		String sql = "SELECT * FROM TBL_Desktop WHERE UID = ?";

		// UID is bound as text, and any matching row, counted through getCount, gives true.
		Cursor cur = db.rawQuery(sql, new String[] { uid });
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}
	
	/**
	 * 判断桌面表或设备表是否存在该name的项
	 * 
	 * @param name
	 * @return
	 */
	public boolean isDesktopItemNameExist(String name) {
		// TBL_Desktop is checked first, and TBL_Equipment is queried only when the desktop has no
		// row with this name.
		String sql = "SELECT * FROM TBL_Desktop WHERE Name = ?";

		Cursor cur = db.rawQuery(sql, new String[] { name });

		if (cur.getCount() > 0) {

			cur.close();
		} else {

			sql = "SELECT * FROM TBL_Equipment WHERE Name = ?";

			cur = db.rawQuery(sql, new String[] { name });

			if (cur.getCount() > 0) {

				cur.close();
			} else {
				cur.close();
				return false;
			}
		}
		// Reached when either table had a match; each branch closes its own cursor before getting
		// here.
		return true;
	}

	/**
	 * 更新Desktop表中某一项的名字 （设备的名字在Equipment表中更改）
	 * 
	 * @param uID
	 * @param name
	 */
	public void updateDesktopItemName(String uID, String name) {
		// Every desktop row whose UID equals uID gets the new name, inside one transaction.
		db.beginTransaction(); // 开始事务

		try {
			// 执行替换语句
			db.execSQL("update TBL_Desktop set Name = ? where UID = ?",
					new String[] {name, uID });
		
			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}

	}

	/**
	 * 往Desktop表中插入一项 需判断该item是否已存在<br/>
	 * UID相同或名字相同则判断为存在，不再插入<br/>
	 * 
	 * @param dbean<br/>
	 *            Desktop实体对象
	 * @return<br/>
	 *         true # 成功<br/>
	 *         false # 已存在<br/>
	 */
	public boolean addDesktopItem(DesktopBean dbean) {
		// A match on either the UID (0, a category's, is not compared) or the Name prevents the insert.
		String sql = "SELECT * FROM TBL_Desktop WHERE (UID <> 0 AND UID = ?) OR Name = ?";

		Cursor cur = db.rawQuery(sql,
				new String[] { String.valueOf(dbean.getUID()), dbean.getName() });

		// getCount alone decides the result; the moveToNext before closing does not affect it.
		if (cur.getCount() > 0) {
			cur.moveToNext();
			cur.close();

			Log.i("test", "db return");
			return false;

		} else {
			cur.close();
			// The current row count is written back into the caller's bean as its Id, for example
			// 4 rows give Id 4; the insert statement itself passes no Id column.
			cur = db.rawQuery("SELECT * FROM TBL_Desktop", null);
			dbean.setId(cur.getCount());
			cur.close();

			// The duplicate check above ran before this transaction began; only the insert is
			// inside it.
			db.beginTransaction(); // 开始事务

			try {
				// 执行插入语句
				db.execSQL(
						"insert into TBL_Desktop (Type,Name,UID,ClassId,PicId) values (?,?,?,?,?)",
						new String[] { String.valueOf(dbean.getType()), 
								dbean.getName(), 
								String.valueOf(dbean.getUID()),
								String.valueOf(dbean.getClassId()),
								String.valueOf(dbean.getPicId()) });
				Log.i("db", "add success");

				db.setTransactionSuccessful(); // 执行成功
			} finally {
				db.endTransaction(); // 结束事务,在调用endTransaction时，
				// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
				// 如果事务已成功，则提交事务。
			}
			// Returned only after the insert is committed; an exception from execSQL propagates
			// instead of returning.
			return true;
		}

	}
	
	/**
	 * 更新桌面列表信息
	 * @param list
	 */
	public void updateDesktop(List<DesktopBean> list) {

		// Rewrites the whole desktop: every row is deleted and the list is inserted in iteration
		// order inside one transaction, so a failing insert rolls back to the old desktop. An
		// empty list leaves the table empty.
		db.beginTransaction(); // 开始事务

		try {
			// 执行删除语句
			db.execSQL("delete from TBL_Desktop");
			for(DesktopBean dbean : list) {
				// 执行插入语句
				db.execSQL(
						"insert into TBL_Desktop (Type,Name,UID,ClassId,PicId) values (?,?,?,?,?)",
						new String[] { String.valueOf(dbean.getType()), 
								dbean.getName(), 
								String.valueOf(dbean.getUID()),
								String.valueOf(dbean.getClassId()),
								String.valueOf(dbean.getPicId()) });
			}
			Log.i("db", "update success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/**
	 * update名字和图标
	 */
	public void updateDesktopClassName(int ClassId,String Uri,String ClassName) {

		// Every desktop row with this ClassId gets the new Name, and the Uri text is stored as its
		// PicId.
		db.beginTransaction(); // 开始事务
		try {
			// 执行替换语句
			db.execSQL("update TBL_Desktop set Name = ?,PicId=? where ClassId = ?",
					new String[] { ClassName,Uri,String.valueOf(ClassId) });
			Log.i("db", "update success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/**
	 * 得到桌面数据列表数据（只有UID、name和type）
	 */
	public ArrayList<EquipBean> getDeskTopEquipListUID() {
		ArrayList<EquipBean> result = new ArrayList<EquipBean>();

		// Every desktop row is turned into an EquipBean, including category rows, with whatever
		// UID they were stored with.
		String sql = "SELECT UID,Name,Type FROM TBL_Desktop";

		Cursor cursor = db.rawQuery(sql, null);
		Log.i("mylog db", "Equip num:" + cursor.getCount());
		while (cursor.moveToNext()) {

			EquipBean eb = new EquipBean();
			eb.setUID(cursor.getLong(0));
			eb.setName(cursor.getString(1));
			eb.setType(cursor.getInt(2));
			result.add(eb);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 得到某一类别中的设备列表数据（只有UID和name和type）
	 * @param ClassId
	 * @return
	 */
	public ArrayList<EquipBean> getClassEquipList(int ClassId) {
		ArrayList<EquipBean> result = new ArrayList<EquipBean>();

		// Inner join: a membership row whose UID has no TBL_Equipment row is left out, and ClassId
		// limits the result to one category.
		String sql = "SELECT TBL_TypeEquip.UID,Name,State,Type FROM TBL_TypeEquip,TBL_Equipment WHERE TBL_Equipment.UID=TBL_TypeEquip.UID AND ClassId = ?";

		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ClassId)});
		Log.i("mylog db", "Equip num:" + cursor.getCount());
		while (cursor.moveToNext()) {

			EquipBean eb = new EquipBean();
			eb.setUID(cursor.getLong(0));
			eb.setName(cursor.getString(1));
			eb.setType(cursor.getInt(3));
			eb.setState(2);				//Class时，都认为是断开连接的即可
			result.add(eb);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 往类别中添加项
	 */
	public void addClassEquip(List<EquipBean> list,String ClassId) {

		// All memberships in the list are added in one transaction, so one failing insert drops
		// the whole batch; no duplicate check is done here.
		db.beginTransaction(); // 开始事务

		try {
			
			for(EquipBean eb : list) {
				// 执行添加语句
				db.execSQL(
						"insert into TBL_TypeEquip (ClassId,UID) values (?,?)",
						new String[] { 
								ClassId, 
								String.valueOf(eb.getUID()),
								});
			}
			Log.i("db", "update success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/**
	 * 通过UID从某一类别中删除该Equip
	 * @param ClassId
	 * @param UID
	 * @return
	 */
	public boolean deleteClassEquipByUID(String ClassId,long UID) {

		// Removes only the membership row, leaving the device in TBL_Equipment; true is returned
		// whenever no exception is thrown.
		db.beginTransaction(); // 开始事务
		try {
			// 执行删除语句
			db.execSQL("delete from TBL_TypeEquip where UID = ? AND ClassId =?",
					new String[] { String.valueOf(UID),ClassId });
			Log.i("db", "delete success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
		
		return true;
	}
	/**
	 * 往Habit表中插入一项，该Ssid已存在则替换
	 */
	public void insertHabit(String Ssid,String Pwd) {

		// Delete then insert, committed together, leaves one Pwd for this Ssid from this method.
		db.beginTransaction(); // 开始事务

		try {
			// 执行删除语句
			db.execSQL("delete from TBL_Habit where Ssid = ?",
					new String[] {Ssid});
			
			db.execSQL("insert into TBL_Habit (Ssid,Pwd) values (?,?)",
					new String[] {Ssid,Pwd});
			Log.i("db", "insert success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务,在调用endTransaction时，
			// 如果在事务成功的标志（是否调用了setTransactionSuccessful方法）没有设置，则回滚事务,
			// 如果事务已成功，则提交事务。
		}
	}
	
	/**
	 * 通过Ssid得到pwd
	 */
	public String getHabitPwd(String Ssid) {

		String result = "";
		String sql = "select Pwd from TBL_Habit where Ssid = ?";
		
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(Ssid)});

		// The first matching row wins; the starting result is returned when the Ssid is unknown.
		if(cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 添加或更新数据
	 */
	public void updateTimer(TimerBean tb) {

		// A timer is keyed by the pair UID and State, so one device can hold one row per State
		// value.
		String sql = "select * from TBL_Timer where UID = ? AND State = ?";
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(tb.getUID()),String.valueOf(tb.getState())});
		// A stored pair only has its seven time fields changed. Example: UID 12 with State 1
		// already stored updates that row, while UID 12 with State 0 and no row inserts a new one.
		if(cursor.getCount() > 0) {
			cursor.close();
			//存在，那么更新
			db.beginTransaction(); // 开始事务
			try {
				db.execSQL("update TBL_Timer set Year=?,Month=?,Day=?,Week=?,Hour=?,Min=?,Sec=? where UID=? and State=?", new String[]{
						String.valueOf(tb.getYear()),
						String.valueOf(tb.getMonth()),
						String.valueOf(tb.getDay()),
						String.valueOf(tb.getWeek()),
						String.valueOf(tb.getHour()),
						String.valueOf(tb.getMin()),
						String.valueOf(tb.getSec()),
						String.valueOf(tb.getUID()),
						String.valueOf(tb.getState())});
				Log.i("db", "update success");
				db.setTransactionSuccessful(); // 执行成功
			} finally {
				db.endTransaction(); // 结束事务
			}
		} else {
			cursor.close();
			//不存在，那么新增
			db.beginTransaction(); // 开始事务
			try {
				// No column list is given, so the nine values are written by position and
				// TBL_Timer's columns must be declared in this same count and order: UID, the
				// seven time fields, then State.
				db.execSQL("insert into TBL_Timer values(?,?,?,?,?,?,?,?,?)", new String[]{
						String.valueOf(tb.getUID()),
						String.valueOf(tb.getYear()),
						String.valueOf(tb.getMonth()),
						String.valueOf(tb.getDay()),
						String.valueOf(tb.getWeek()),
						String.valueOf(tb.getHour()),
						String.valueOf(tb.getMin()),
						String.valueOf(tb.getSec()),
						String.valueOf(tb.getState())});
				Log.i("db", "insert success");
				db.setTransactionSuccessful(); // 执行成功
			} finally {
				db.endTransaction(); // 结束事务
			}
		}
	}
	
	/**
	 * 删除该UID的所有定时数据
	 */
	public void deleteTimer(long uid) {

		// Clears the timer rows for every State value of this UID at once.
		db.beginTransaction(); // 开始事务
		try {
			// 执行删除语句
			db.execSQL("delete from TBL_Timer where UID = ?", new String[]{String.valueOf(uid)});
			Log.i("db", "delete success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	/**
	 * 通过uid和状态得到某一TimerBean
	 * @param uid
	 * @param status
	 * @return 不存在时返回null
	 */
	public TimerBean getTimer(long uid,int status) {

		// Stays null when no row matches, so callers must check for null before using the result.
		TimerBean tb = null;
		String sql = "select Year,Month,Day,Week,Hour,Min,Sec from TBL_Timer where UID = ? AND State = ?";
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(uid),String.valueOf(status)});
		
		if(cursor.moveToNext()) {
			//存在，那么读取
			tb = new TimerBean();
			tb.setUID(uid);
			tb.setYear(cursor.getInt(0));
			tb.setMonth(cursor.getInt(1));
			tb.setDay(cursor.getInt(2));
			tb.setWeek(cursor.getInt(3));
			tb.setHour(cursor.getInt(4));
			tb.setMin(cursor.getInt(5));
			tb.setSec(cursor.getInt(6));
			// UID and State are copied from the arguments, because the query selects only the time
			// fields.
			tb.setState(status);
		}  
		cursor.close();
		return tb;
	}
	
	/**
	 * 通过UID查询该定时模块预设值
	 * @param uID
	 * @return
	 */
	public int getTimerWeek(long uID) {
		int result = 0;
		// Not filtered by State, so when the UID has several timer rows, the Week of the first
		// returned row is used.
		String sql = "SELECT Week FROM TBL_Timer WHERE UID = ?";

		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(uID) });
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 新增/更新 某一控制密码
	 */
	public void setControlPwd(Configbean cb) {

		// Keyed by the bean's UUID, stored in the UID column; delete then insert leaves one Pwd
		// per UID.
		db.beginTransaction(); // 开始事务
		try {
			// 执行插入语句
			db.execSQL("delete from TBL_ControlPwd where UID = ?", new String[]{String.valueOf(cb.getUUID())});
			db.execSQL("insert into TBL_ControlPwd (UID,Pwd) values (?,?)", new String[]{String.valueOf(cb.getUUID()),cb.getPWD()});
			Log.i("db", "insert success");

			db.setTransactionSuccessful(); // 执行成功
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	
	/**
	 * 取出某一控制密码，取出后即删除；不存在时返回"#"
	 */
	public String getControlPwd(long UID) {

		String result = "#";
		String sql = "select Pwd from TBL_ControlPwd where UID = ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(UID) });

		// Read once: a found password is deleted before returning, so a second call for the same
		// UID gets "#" unless setControlPwd ran in between.
		if (cursor.moveToNext()) {
			result = cursor.getString(0);
			
			// The delete runs while the read cursor is still open; the value has already been
			// copied into result.
			db.beginTransaction(); // 开始事务
			try {
				// 执行删除语句
				db.execSQL("delete from TBL_ControlPwd where UID = ?", new String[]{String.valueOf(UID)});
				Log.i("db", "delete success");
				db.setTransactionSuccessful(); // 执行成功
			} finally {
				db.endTransaction(); // 结束事务
			}
		}
		cursor.close();

		return result;
	}

	/**
	 * db is never reopened, so after this call the methods above throw IllegalStateException from
	 * SQLiteDatabase and a new DBManager is needed.
	 */
	public void closeDB() {
		db.close();
	}
}
