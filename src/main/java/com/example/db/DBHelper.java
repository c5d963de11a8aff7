/*
 * Gives the app its local SQLite database through Android's SQLiteOpenHelper. The framework calls
 * onCreate once, when the database file does not yet exist, to build nine tables. Later opens
 * reuse the stored schema.
 */
package com.example.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * The helper stores this value in the database file; a higher value on a later open makes the
	 * framework call onUpgrade instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1; 
	private static final String DATABASE_NAME = "SmartSocket.db";
	public DBHelper(Context context)
	{
		// A null cursor factory makes the helper use the default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override 
	public void onCreate(SQLiteDatabase db)
	{
		// Id is generated on insert. Columns without NOT NULL, such as the temperatures, Mode,
		// WindSpeed, Password and Ssid, may be left out. IF NOT EXISTS keeps a repeated run from
		// failing.
		String sql_Equipment = "Create TABLE IF NOT EXISTS TBL_Equipment("
	            			 +"[Id] Integer PRIMARY KEY AUTOINCREMENT,"        
	            			 +"[UID] int NOT NULL,"             
	            			 +"[Name] nvarchar NOT NULL,"       
	            			 +"[State] int NOT NULL,"           
	            			 +"[PicId] int NOT NULL,"           
	            			 +"[Type] int NOT NULL,"            
	            			 +"[CurrentTemp] int,"              
	            			 +"[TartgetTemp] int,"              
	            			 +"[Mode] int,"                     
	            			 +"[WindSpeed] int,"                
	            			 +"[Password] nvarchar,"            
	            			 +"[Control] int NOT NULL,"         
	            			 +"[Ssid] nvarchar)";               

		String sql_Desktop = "Create TABLE IF NOT EXISTS TBL_Desktop("
            			 +"[Id] Integer PRIMARY KEY  AUTOINCREMENT ,"        
            			 +"[Type] int NOT NULL,"               
            			 +"[Name] nvarchar NOT NULL,"          
            			 +"[UID] int," 		                    
            			 +"[ClassId] int,"                                           
            			 +"[PicId] nvarchar NOT NULL)";         
		
		// There is no primary key or unique constraint, so the same ClassId and UID pair can be
		// stored more than once.
		String sql_TypeEquip = "Create TABLE IF NOT EXISTS TBL_TypeEquip("
				             +"[ClassId] int NOT NULL,"
				             +"[UID] int NOT NULL)";
		
		// Id is a primary key without AUTOINCREMENT, so each insert must supply an Id that is not
		// already used.
		String sql_Nearby = "Create TABLE IF NOT EXISTS TBL_Nearby("
				             +"[Id] int PRIMARY KEY NOT NULL,"
				             +"[UID] int NOT NULL,"
				             +"[Name] nvarchar,"
				             +"[State] int NOT NULL,"
				             +"[Control] int,"
				             +"[Type] int NOT NULL)";
		
		// UID has no declared type, so SQLite keeps its values as inserted. With no key, one UID
		// can have many timer rows.
		String sql_Timer = "Create TABLE IF NOT EXISTS TBL_Timer("
						+"[UID] NOT NULL,"
						+"[Year] int NOT NULL,"     // 0 is not enable
						+"[Month] int NOT NULL,"    // 1~12
						+"[Day] int NOT NULL,"      // 1~31
						+"[Week] int NOT NULL,"     // bit[0]~bit[6]: week
						+"[Hour] int NOT NULL,"     // 0~23
						+"[Min] int NOT NULL,"      // 0~59
						+"[Sec] int NOT NULL,"      // 0~59
						+"[State] int NOT NULL)";    // 0: off 1: on
		
		// userid is the primary key, so each userid holds only one UUID.
		String sql_AdminEquip = "Create TABLE IF NOT EXISTS TBL_AdminEquip("
							+"[userid] int PRIMARY KEY NOT NULL,"
							+"[UUID] nvarchar NOT NULL)";
		
		// Neither column has a key or NOT NULL, so duplicate or null pairs are accepted.
		String sql_Habit = "Create TABLE IF NOT EXISTS TBL_Habit("
							+"[Ssid] nvarchar,"
							+"[Pwd] nvarchar)";
		String sql_TempType = "Create TABLE IF NOT EXISTS TBL_TempType("
				+"[UID] int PRIMARY KEY,"
				+"[TempType] int)";
		
		String sql_ControlPwd= "Create TABLE IF NOT EXISTS TBL_ControlPwd("
				+"[UID] int PRIMARY KEY,"
				+"[Pwd] nvarchar)";   
		
		// SQLiteOpenHelper runs onCreate inside a transaction, so if any of these statements
		// fails, none of the tables are kept.
		db.execSQL(sql_Equipment);
		db.execSQL(sql_Desktop);
		db.execSQL(sql_TypeEquip);
		db.execSQL(sql_Nearby);
		db.execSQL(sql_Timer);
		db.execSQL(sql_AdminEquip);
		db.execSQL(sql_Habit);
		db.execSQL(sql_TempType);
		db.execSQL(sql_ControlPwd);
		
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
}
