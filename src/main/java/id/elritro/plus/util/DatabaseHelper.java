/*
 * Keeps Recent records in one SQLite table and converts its rows into Recent objects. Each read
 * method opens the database, runs a query ordered newest timestamp first, copies every row into a
 * Recent through the same column mapping, then closes the cursor and the database. Paged reads
 * take their page size from MyApplication.loadMoreCount. Writes go through ContentValues:
 * insertRecent adds a row without checking aid, updateRecent matches rows by aid and deleteRecent
 * matches the generated id, so is_already lets a caller choose between insert and update. Raising
 * DATABASE_VERSION makes onUpgrade drop and recreate the table, discarding all stored rows.
 */
package id.elritro.plus.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import id.elritro.plus.activities.MyApplication;
import id.elritro.plus.models.Recent;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;

    /**
     * File name of the database in the app's private databases directory; changing it opens a new,
     * empty database.
     */
    private static final String DATABASE_NAME = "recent_db";
    
    public DatabaseHelper(Context context) {
        // A null cursor factory selects the default cursors. SQLiteOpenHelper runs onCreate or
        // onUpgrade lazily, on the first getWritableDatabase or getReadableDatabase call, not
        // here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is generated automatically and is the key deleteRecent matches. aid has no unique
        // constraint, so one aid can appear in several rows. timestamp defaults to the insert time
        // only when an insert leaves that column out.
        String CREATE_RECENT_TABLE = "CREATE TABLE recent(id INTEGER PRIMARY KEY AUTOINCREMENT,aid TEXT," +
                "title TEXT,image TEXT,episode TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(CREATE_RECENT_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS recent");

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns one page of rows, newest first, with pages numbered from 1. For example, with
     * loadMoreCount 10 and pageNo 3 the query ends in LIMIT 20,10, which skips 20 rows and returns
     * rows 21 to 30; a page past the end yields an empty list.
     */
    public List<Recent> getAllRecentByPage(int pageNo) {
        getRecentCount();
        int prTampil = MyApplication.loadMoreCount;
        List<Recent> recent = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM recent ORDER BY timestamp DESC LIMIT "+((prTampil*pageNo)-prTampil)+","+(prTampil);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while reads the row moveToFirst landed on before advancing, and the
            // surrounding if skips the loop entirely when the cursor is empty.
            do {
                Recent res = new Recent();
                // Columns are looked up by name, so the mapping does not depend on the column
                // order in the CREATE statement.
                res.setId(cursor.getInt(cursor.getColumnIndex("id")));
                res.setAid(cursor.getString(cursor.getColumnIndex("aid")));
                res.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                res.setImage(cursor.getString(cursor.getColumnIndex("image")));
                res.setEpisode(cursor.getString(cursor.getColumnIndex("episode")));
                res.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));

                recent.add(res);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the database because it reads through that connection.
        cursor.close();
        db.close();

        // return recent list
        return recent;
    }
    /**
     * Same paging as the method above, limited to titles that contain q. q is passed as a bound
     * argument wrapped in %, so quotes in it cannot change the statement, but % and _ inside q
     * still act as LIKE wildcards; SQLite's LIKE ignores case for ASCII letters.
     */
    public List<Recent> getAllRecentByPage(int pageNo,String q) {
        getRecentCount();
        int prTampil = MyApplication.loadMoreCount;
        List<Recent> recent = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM recent where title like ? ORDER BY timestamp DESC LIMIT "+((prTampil*pageNo)-prTampil)+","+(prTampil);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + q + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Recent res = new Recent();
                res.setId(cursor.getInt(cursor.getColumnIndex("id")));
                res.setAid(cursor.getString(cursor.getColumnIndex("aid")));
                res.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                res.setImage(cursor.getString(cursor.getColumnIndex("image")));
                res.setEpisode(cursor.getString(cursor.getColumnIndex("episode")));
                res.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));

                recent.add(res);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        // return recent list
        return recent;
    }

    /**
     * Loads every row, newest first, with no paging. timestamp is compared as its stored text,
     * which orders CURRENT_TIMESTAMP values chronologically.
     */
    public List<Recent> getAllRecent() {
        List<Recent> recent = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM recent ORDER BY timestamp DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.getCount();
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Recent res = new Recent();
                res.setId(cursor.getInt(cursor.getColumnIndex("id")));
                res.setAid(cursor.getString(cursor.getColumnIndex("aid")));
                res.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                res.setImage(cursor.getString(cursor.getColumnIndex("image")));
                res.setEpisode(cursor.getString(cursor.getColumnIndex("episode")));
                res.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));

                recent.add(res);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        // return recent list
        return recent;
    }

    /**
     * Delete all recent
     * */
    public void clear_data() {
        // Removes every row but keeps the table; with AUTOINCREMENT, new ids continue after the
        // highest id ever used instead of restarting at 1.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows

        db.execSQL("DELETE FROM recent");
        db.close();
    }

    /**
     * Adds a new row even if a row with the same aid exists, and returns the generated id, or -1
     * if SQLite rejects the insert. Any id set on recent is not written.
     */
    public long insertRecent(Recent recent){
//ambil repository yang sudah ada
        SQLiteDatabase db = this.getWritableDatabase();
//value adalah objek yang berisi pasangan nama-nilai, di mana nama kolom tabel adalah kuncinya
        ContentValues values = new ContentValues();
        values.put("title", recent.getTitle());
        values.put("aid", recent.getAid());
        values.put("image", recent.getImage());
        values.put("episode", recent.getEpisode());
        // An explicit timestamp value, even null, overrides the column's CURRENT_TIMESTAMP
        // default.
        values.put("timestamp", recent.getTimestamp());
//mengembalikan ID dari baris yang baru dimasukkan
        long id = db.insert("recent", null, values);
        db.close();
        return id;
    }

    /**
     * Rewrites title, image, episode and timestamp of every row whose aid equals the aid argument;
     * the aid inside recent is not used. Returns the number of rows changed, 0 when none match.
     */
    public int updateRecent(Recent recent,String aid){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("title", recent.getTitle());
        values.put("image", recent.getImage());
        values.put("episode", recent.getEpisode());
        values.put("timestamp", recent.getTimestamp());
//perbarui baris dengan ID tertentu dan kembali jumlah baris yang diperbarui
        return db.update("recent", values, "aid = ?", new String[]{String.valueOf(aid)});
    }

    /**
     * Deletes by the numeric id, so recent must carry an id read back from one of the query
     * methods; an id with no matching row deletes nothing.
     */
    public void deleteRecent(Recent recent){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("recent", "id = ?",
                new String[]{String.valueOf(recent.getId())});
        db.close();
    }

    /**
     * Counts rows by opening a SELECT * cursor and taking its size.
     */
    public int getRecentCount(){
        String countQuery = "SELECT  * FROM recent";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
//mengembalikan jumlah baris dalam kursor
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Uses the same LIKE pattern as the filtered page query, so the count matches the rows those
     * pages can return.
     */
    public int getRecentCount(String q){
        String countQuery = "SELECT  * FROM recent where title like ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{"%" + q + "%"});
//mengembalikan jumlah baris dalam kursor
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * True when at least one row has this aid, false otherwise. Only the id column is fetched
     * because only the number of rows matters.
     */
    public Boolean is_already(String aid) {
        String countQuery = "SELECT  id FROM recent where aid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(aid)});
        int count = cursor.getCount();
        cursor.close();

        if(count == 0) return false;
        else return true;
    }

    /**
     * Returns the episode text of the first row the query yields for aid, or "0" when no row
     * matches. With several rows for one aid the query has no ORDER BY, so which row comes first
     * is not fixed.
     */
    public String get_last_episode(String aid) {
        //dapatkan repositori yang dapat dibaca yang ada
        SQLiteDatabase db = this.getReadableDatabase();
        //dapatkan kursor di atas data yang menggabungkan dengan data render
        String episode = "0";
        Cursor cursor = db.query("recent", new String[]{"episode"}, "aid=?",
                new String[]{String.valueOf(aid)}, null, null, null, null);
        if (cursor != null) {
//pindahkan kursor ke posisi pertama untuk membaca catatan
//Jika tidak, Anda mungkin ArrayOutOfBoundsException
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                episode = cursor.getString(cursor.getColumnIndex("episode"));
            }
            else
                episode = "0";
        }
        //lepaskan resource yang ditempati oleh kursor
        cursor.close();
        return episode;
    }
}
