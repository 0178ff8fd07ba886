/*
 * Keeps a local SQLite log of tracking events in one table, track, and hands them out and removes
 * them in batches. addTrack writes a row stamped with a random id, the user code saved in shared
 * preferences when present, and the current time in milliseconds. listTracks returns up to 25 of
 * the oldest rows created before a given time as short-keyed JSON objects, and deleteTracks
 * removes rows by id. Each method that opens the database closes it before returning, and errors
 * are swallowed into "0" or null results.
 */
package com.rensabex.xwin.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.rensabex.xwin.utils.Util;

import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context) {
        // Version 13 is the schema level; a device holding an older version gets onUpgrade.
        super(context, "com.rensabex.xwin", null, 13);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            this.createTrack(db);
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema older than 13 is discarded. Each drop has its own try, so a missing table
        // does not stop the rest, and existing rows are lost. `match` is quoted because MATCH is
        // an SQL keyword.
        if (oldVersion < 13) {
            try {
                db.execSQL("DROP TABLE track;");
            } catch (Exception e) {
            }

            try {
                db.execSQL("DROP TABLE h2h;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("DROP TABLE league;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("DROP TABLE userform;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("DROP TABLE `match`;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("DROP TABLE form;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("DROP TABLE game;");
            } catch (Exception e) {
            }

            try {
                this.createTrack(db);
            } catch (Exception e) {
            }
        }
    }

    /**
     * IF NOT EXISTS lets both onCreate and onUpgrade call this. created is declared DATETIME but
     * receives epoch milliseconds from addTrack.
     */
    private void createTrack(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS track (" +
                    "trackid VARCHAR(32) NOT NULL PRIMARY KEY, " +
                    "usercode VARCHAR(15), " +
                    "type SMALLINT NOT NULL, " +
                    "typeid TEXT, " +
                    "description TEXT NOT NULL, " +
                    "created DATETIME NOT NULL" +
                    ");"
            );
        } catch (Exception e) {
        }
    }

    public String addTrack(Context context, String type, String description) {
        return this.addTrack(context, type, "", description);
    }

    /**
     * Returns "1" only when the insert succeeds. It returns "0" for a null context, a missing type
     * or description, a type that Integer.parseInt rejects (the exception is caught), or a failed
     * insert.
     */
    public String addTrack(Context context, String type, String typeid, String description) {
        if (context != null && !Util.isNull(type) && !Util.isNull(description)) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                SharedPreferences preferences = context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                String uc = preferences.getString("uc", "");

                // Columns and placeholders are built together, so usercode and typeid appear only
                // when set. For example, with uc present and typeid empty, there are five columns
                // and five placeholders.
                SQLiteStatement insert = db.compileStatement("INSERT INTO track(trackid, " +
                        (!Util.isNull(uc) ? "usercode, " : "") +
                        "type, " +
                        (!Util.isNull(typeid) ? "typeid, " : "") +
                        "description, " +
                        "created) VALUES(?," +
                        (!Util.isNull(uc) ? (Util.isNull(typeid) ? "?," : "?,") : "") +
                        "?," +
                        (Util.isNull(typeid) ? "" : "?,") +
                        "?,?)");

                // i is the next placeholder index, and binds must follow the same conditions and
                // order as the SQL above.
                int i = 1;
                // Removing the four hyphens leaves 32 hex characters, which fits VARCHAR(32).
                insert.bindString(i++, UUID.randomUUID().toString().replaceAll("-", ""));
                if (!Util.isNull(uc)) {
                    insert.bindString(i++, uc);
                }
                insert.bindLong(i++, Integer.parseInt(type));
                if (!Util.isNull(typeid)) {
                    insert.bindString(i++, typeid);
                }
                insert.bindString(i++, description);
                // Epoch milliseconds, which listTracks compares against its date argument.
                insert.bindLong(i, (new Date()).getTime());

                if (insert.executeInsert() != -1) {
                    db.close();
                    return "1";
                }
            } catch (Exception e) {
            }

            db.close();
        }

        return "0";
    }

    /**
     * Returns null when date is empty or any read fails.
     */
    public JSONArray listTracks(String date) {
        if (Util.isNull(date)) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // Oldest first and capped at 25, so a caller can delete the returned ids and call
            // again for the next batch.
            Cursor cursor = db.rawQuery("SELECT * FROM track WHERE created<? ORDER BY created ASC LIMIT 25", new String[]{date});
            int n = 0;
            if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", cursor.getString(cursor.getColumnIndex("trackid")));
                    // Null usercode and typeid become empty strings in the JSON.
                    jsonObject.put("uc", !Util.isNull(cursor.getString(cursor.getColumnIndex("usercode"))) ? cursor.getString(cursor.getColumnIndex("usercode")) : "");
                    jsonObject.put("ty", cursor.getInt(cursor.getColumnIndex("type")));
                    jsonObject.put("tid", !Util.isNull(cursor.getString(cursor.getColumnIndex("typeid"))) ? cursor.getString(cursor.getColumnIndex("typeid")) : "");
                    jsonObject.put("de", cursor.getString(cursor.getColumnIndex("description")));
                    jsonObject.put("cr", cursor.getLong(cursor.getColumnIndex("created")));
                    jsonArray.put(n++, jsonObject);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            db.close();
            return null;
        }
        db.close();
        return jsonArray;
    }

    /**
     * Returns "0" for null input or an error, and "1" for an empty array without opening the
     * database. Otherwise it returns the count of deleted rows as a string.
     */
    public String deleteTracks(JSONArray jsonArray) {
        if (jsonArray == null) {
            return "0";
        }
        if (jsonArray.length() == 0) {
            return "1";
        }

        String result = "0";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The ids are spliced into the SQL text, so Util.convertJSONArrayToString must produce
            // a valid comma-separated, quoted id list.
            SQLiteStatement delete = db.compileStatement("DELETE FROM track WHERE trackid IN(" + Util.convertJSONArrayToString(jsonArray) + ")");
            result = Integer.toString(delete.executeUpdateDelete());
        } catch (Exception e) {
        }
        db.close();
        return result;
    }
}
