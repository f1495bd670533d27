/*
 * Creates and versions the local SQLite database that stores repayment reminders, one row per
 * reminder with date, time, amount, bank, type and rid all held as text. getInstance hands out one
 * shared helper per process. onCreate builds the table, and onUpgrade drops and rebuilds it.
 */
package cn.calrinor.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * A bare name, so the file sits in the app's own database directory, out of other apps' reach.
	 */
	private static final String DATABASE_NAME = "calrinor_tech_db";

	private static final int DATABASE_VERSION = 1;
	public static final String TB_REPAYMENT_REMIND = "tb_repayment_remind";

	private static final String TB_REPAYMENT_REMIND_CREATE = "create table "
			+ TB_REPAYMENT_REMIND
			+ "(_id integer primary key autoincrement,year nvarchar(10),month nvarchar(10),day nvarchar(10),hour nvarchar(10),minute nvarchar(10),money nvarchar(20),bank nvarchar(40),type nvarchar(20),rid nvarchar(10))";

	public static DataBaseHelper mInstance = null;

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * The method is synchronized, so two threads cannot build two helpers. The Context from the
	 * first call is the one passed to SQLiteOpenHelper; contexts from later calls are ignored.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataBaseHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TB_REPAYMENT_REMIND_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored reminder whenever DATABASE_VERSION is raised.
		db.execSQL("DROP TABLE IF EXISTS " + TB_REPAYMENT_REMIND);

		onCreate(db);
	}

}
