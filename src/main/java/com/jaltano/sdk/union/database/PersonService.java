/*
 * Stores, changes and lists account rows in the user table through DBOpenHelper. Each method opens
 * the writable database from one shared helper. save inserts a row, and delete and update match
 * rows by a column value. checkUserInfo turns rows into maps, adding a formatted time and an info
 * string read from SharedPreferences under the row's name, so it needs UnionSDK to hold an init
 * activity.
 */
package com.jaltano.sdk.union.database;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.util.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonService {
    private DBOpenHelper dbOpenHelper;

    public PersonService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    public void save(String name, String pass, int status, long time, String normalPass) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // id is always '0', and a null or empty pass is stored as an empty string. Other arguments
        // go through String.valueOf, so a null name or normalPass is stored as the text "null",
        // and status and time as decimal text.
        db.execSQL("insert into user(id, name, pass, status , time , normalPass) values('0',?,?,?,?,?)",
                new Object[]{String.valueOf(name), (TextUtils.isEmpty(pass)?"":pass), String.valueOf(status), String.valueOf(time), String.valueOf(normalPass)});
    }

    public void delete(String name) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Removes every row with that name, including duplicates left by repeated saves.
        db.execSQL("delete from user where name = ?", new Object[]{String.valueOf(name)});
    }

    public void update(String update_key, String update_value, String target_key, String target_value) {

        // Changes every row whose target_key column equals target_value; e.g. update("pass", "x",
        // "name", "bob") sets pass to x on all rows named bob.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // column names cannot be bound, only the values are
        db.execSQL("update user set "+update_key+"=? where "+target_key+"=?",
                new Object[]{String.valueOf(update_value), String.valueOf(target_value)});
    }

    /**
     * 查询账号信息
     */
    @SuppressLint({"WrongConstant", "Recycle"})
    public List<Map<String, Object>> checkUserInfo(String Table_Name, String target_key, String target_value) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // With no key, rows come newest first by rowid; the keyed query below has no ORDER BY.
        Cursor cursor = db.rawQuery("select * from " + Table_Name+ " ORDER by rowid desc", null);
        if (!TextUtils.isEmpty(target_key)) {
            cursor.close();
            cursor = db.rawQuery("select * from " + Table_Name + " WHERE " + target_key + " = ?", new String[]{String.valueOf(target_value)});
        }
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String pass = cursor.getString(cursor.getColumnIndex("pass"));
            String normalPass = cursor.getString(cursor.getColumnIndex("normalPass"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            map.put("id", id);
            map.put("name", name);
            map.put("pass", pass);
            map.put("status", status);
            map.put("time", time);
            map.put("normalPass", normalPass);
            // time must be a numeric string, as save writes it; Long.valueOf throws for anything
            // else, including the text "null".
            String currentTime_2 = Time.formatTime(Long.valueOf(time));
            map.put("time_2", currentTime_2);
            map.put("info", "");
            Activity mActivity = UnionSDK.getInstance().getInitContext();
            // The preferences are looked up once per row; a non-empty value stored under the
            // account name replaces the empty info default.
            SharedPreferences isMoveYhInfo = mActivity.getSharedPreferences("isMoveYhInfo", Context.MODE_APPEND);
            if (isMoveYhInfo != null) {
                String info = isMoveYhInfo.getString(name, "");
                if (!TextUtils.isEmpty(info)) {
                    map.put("info", info);
                }
            }
            list.add(map);
        }
        cursor.close();
        return list;
    }
}
