/*
 * Stores saved locations in one SQLite table, created from DATABASE_CREATE by the SQLiteOpenHelper
 * subclass the first time the database file is opened. Callers construct the adapter, call open()
 * before any insert, delete, query or count (these all use the db field), and call close() when
 * done. Each row holds date, latitude and longitude as text, plus a location label, object height
 * and map zoom as integers.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
    /**
     * Column names are public so callers can read cursor columns by name; "_id" is the row id
     * column name that Android's CursorAdapter expects.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DATUM = "Datum";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LON = "Lon";
    public static final String KEY_STANDORT = "Standort";
    public static final String KEY_OBJEKTHOEHE = "Objekthoehe";
    public static final String KEY_MAPZOOM = "MapZoom";
    
    private static final String TAG = "DBAdapter";
    
    private static final String DATABASE_NAME = "standorte.db";
    private static final String DATABASE_TABLE = "connections";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with the old and new
     * numbers, and onUpgrade here only writes a log line.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static final String DATABASE_CREATE =
            "CREATE TABLE connections (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "Datum TEXT, Lat TEXT, Lon TEXT, Standort TEXT, Objekthoehe INTEGER, MapZoom INTEGER);";
 
    private final Context context; 
     
    private DatabaseHelper DBHelper;
    /**
     * Null until open() runs.
     */
    private SQLiteDatabase db;
 
    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
         
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            // A null cursor factory makes queries return the default SQLite cursor.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
 
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // Runs only when standorte.db does not exist yet.
            db.execSQL(DATABASE_CREATE);
        }
 
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, 
        int newVersion) 
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion 
                    + " to "
                    + newVersion + ", which will destroy all old data");
        }
    }    
     
    //---opens the database---
    public DBAdapter open() throws SQLException 
    {
        // Creates or opens the file, and throws if it cannot be opened for writing; returning this
        // allows new DBAdapter(ctx).open().
        db = DBHelper.getWritableDatabase();
        return this;
    }
 
    //---closes the database---    
    public void close() 
    {
        // Closes the helper's database, so open() is needed again before further calls.
        DBHelper.close();
    }
 
    //---inserts a location record into the database---
    public long insert_DS(String Datum, String Lat, String Lon, String Standort, int Objekthoehe, int MapZoom) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DATUM, Datum);
        initialValues.put(KEY_LAT, Lat);
        initialValues.put(KEY_LON, Lon);
        initialValues.put(KEY_STANDORT, Standort);
        initialValues.put(KEY_OBJEKTHOEHE, Objekthoehe);
        initialValues.put(KEY_MAPZOOM, MapZoom);
        // Returns the new row id, or -1 if SQLite reports an error.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
 
    //---deletes a particular record---
    public boolean delete_DS(int rowId) 
    {
        // The id is put straight into the WHERE clause; an unknown id deletes nothing and gives
        // false.
        return db.delete(DATABASE_TABLE, KEY_ROWID + 
        "=" + rowId, null) > 0;
    }
    
    public int deleteAll_DS() {
        // A null WHERE removes every row and returns how many went; AUTOINCREMENT keeps counting
        // afterwards, so old ids are not reused.
        return db.delete(DATABASE_TABLE, null, null);
        }

 
    //---retrieves all records, newest first---
    public Cursor getAll_DS() 
    {
        // AUTOINCREMENT ids only grow, so descending _id lists the newest records first; the
        // caller owns the cursor and must close it.
        return db.query(DATABASE_TABLE, new String[] {
        		KEY_ROWID, 
        		KEY_DATUM,
        		KEY_LAT,
        		KEY_LON,
        		KEY_STANDORT, 
        		KEY_OBJEKTHOEHE,
        		KEY_MAPZOOM},
                null, 
                null, 
                null, 
                null, 
                KEY_ROWID + " DESC");
        
    }
 
    public long DBcount() {
    	// Runs a COUNT(*) on the table.
    	return DatabaseUtils.queryNumEntries(db, DATABASE_TABLE);
    
    }
    
}
