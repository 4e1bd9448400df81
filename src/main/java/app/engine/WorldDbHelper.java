/*
 * Manages the eworld.db SQLite database at schema version 3, whose two tables hold serialized map
 * text and serialized unit text per map_id. The constructor opens the database for writing and
 * then calls onCreate itself, discarding any exception that call raises.
 */
package app.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorldDbHelper extends SQLiteOpenHelper {
    public WorldDbHelper(Context context) {
        super(context, "eworld.db", null, 3);

        try {
            var db = this.getWritableDatabase();
            // On a new file, getWritableDatabase has already run onCreate, so this second CREATE
            // TABLE fails on the existing tables and the catch discards the error.
            onCreate(db);
        } catch (Exception exception) {

        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE LVLWORLD" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "map_id INTEGER," +
                "mapserialize TEXT," +
                "version INTEGER);");

        database.execSQL("CREATE TABLE LVLWORLDUNITS" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "map_id INTEGER," +
                "unitsserialize TEXT," +
                "version INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + "LVLWORLD");
        database.execSQL("DROP TABLE IF EXISTS " + "LVLWORLDUNITS");
        onCreate(database);
    }

}
