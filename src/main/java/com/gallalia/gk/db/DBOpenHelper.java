/*
 * SQLiteOpenHelper for the game_kit database that creates and upgrades one match table. It also
 * wraps generic insert, delete, update and raw-select calls for any table name. Every write takes
 * a map of column name to string value, copies it into ContentValues and passes it to
 * SQLiteDatabase. Each method fetches the helper's cached database through getWritableDatabase or
 * getReadableDatabase, which open it on first use.
 */
package com.gallalia.gk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gallalia.gk.tools.XLog;

import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 * DbHelper
 * 数据库存取帮助类
 * </pre>
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "game_kit.db";
	
	public static final String DATABASE_TABLE_MATCH = "match";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * and rebuilds the match table.
	 */
	public static final int DATABASE_VERSION = 10;
	
    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Builds a single CREATE TABLE statement for the match table with an autoincrement integer
        // id. Every other column is plain text or numeric with no constraints.
        StringBuffer sql = new StringBuffer();
        sql.append(" CREATE TABLE IF NOT EXISTS ").append(DATABASE_TABLE_MATCH);
        sql.append(" (");
        sql.append("   id INTEGER primary key autoincrement, ");
        sql.append("   division_id varchar(100), ");
        sql.append("   match_id varchar(100), ");
        sql.append("   competition_system_id varchar(100), ");
        sql.append("   match_name varchar(100), ");
        sql.append("   match_min_player_num int, ");
        sql.append("   match_max_player_num int, ");
        sql.append("   match_related_player_num int, ");
        sql.append("   primary_flag int, ");
        sql.append("   match_type int, ");
        sql.append("   match_time long, ");
        sql.append("   match_demand varchar(100), ");
        sql.append("   match_reward_icon int, ");
        sql.append("   match_reward varchar(100), ");
        sql.append("   match_reward_icon_url varchar(100), ");
        sql.append("   match_limit varchar(100), ");
        sql.append("   match_status int ");
        sql.append(" )");
        
        // Logs the full statement at error level before executing it.
        XLog.e("DBOpenHelper", sql.toString());
        
        db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("DBOpenHelper", "onUpgradeonUpgradeonUpgradeonUpgrade");
		// Any upgrade discards every stored match row, because the table is dropped and recreated
		// empty rather than migrated.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MATCH);
			onCreate(db);
	    }
	}

    /**
     * Every value is stored as a string. Returns the new row id from SQLiteDatabase.insert, or -1
     * when the insert fails. Locking on the database object serialises this with delete(int,
     * String) and deleteAll, which lock the same object; the update methods do not.
     */
    public long insert(Map<String,String> values,String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized(db) {
            ContentValues cv = new ContentValues();
            Iterator iter = values.keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                cv.put(name, values.get(name));
            }
            long num = db.insert(table, null, cv);
            return num;
        }
    }

    /**
     * Deletes the row whose integer id column matches, passing the id as a bound argument.
     */
    public void delete(int id,String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized(db) {
            String whereClause = "id = ?";
            String[] whereArgs = { Integer.toString(id)};
            db.delete(table, whereClause, whereArgs);
        }
    }
    
    /**
     * A null where clause removes every row of the table.
     */
    public void deleteAll(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        synchronized(db) {
            db.delete(table, null, null);
        }
    }
    
    /**
     * The column name is concatenated into the where clause, so it must be a valid column name.
     * The value is bound through the ? placeholder.
     */
    public void delete(String columnid,String value,String table) {
    	SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = columnid + " = ?";
        String[] whereArgs = { value };
        db.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows changed. Because of the id filter this is 0 or 1 for the match
     * table.
     */
    public long update(int id, Map<String,String> values,String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        Iterator iter = values.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            cv.put(name, values.get(name));
        }

        String whereClause = "id = ?";
        String[] whereArgs = { Integer.toString(id)};
        long num = db.update(table, cv, whereClause, whereArgs);
        return num;
    }
    
    public long update(Map<String,String> values,String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        Iterator iter = values.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            cv.put(name, values.get(name));
        }

        // Null where arguments apply the new values to every row of the table.
        long num = db.update(table, cv, null, null);
        return num;
    }
    
    public long update(String columnid,String value,Map<String,String> values,String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        Iterator iter = values.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            cv.put(name, values.get(name));
        }

        String whereClause = columnid + " = ?";
        String[] whereArgs = { value};
        long num = db.update(table, cv, whereClause, whereArgs);
        return num;
    }
    
    /**
     * whereArgs must supply one value for each ? in whereClause, in order.
     */
    public long update(String whereClause,String[] whereArgs,Map<String,String> values,String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        Iterator iter = values.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            cv.put(name, values.get(name));
        }
        long num = db.update(table, cv, whereClause, whereArgs);
        return num;
    }

    /**
     * Runs raw SQL with no bound arguments. On an exception it only prints the trace and returns
     * null, so callers must check for null and close any cursor they receive.
     */
    public Cursor select(String sql) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return cursor;
    }

    public void close() {
        // getWritableDatabase opens the database if it is not already open, so this may open the
        // database only to close it.
        if (getWritableDatabase() != null) {
            getWritableDatabase().close();
        }
    }

}
