/*
 * Stores one string of tab data per TabType in the home_tabs table, keyed by the enum's type
 * string. getTabs reads that string back, and setTabs inserts or overwrites it. The instance is
 * shared and is rebuilt whenever the database helper is closed.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

public class TabsManager {
    private SQLiteHelper helper = null;
    private static TabsManager instance = null;
    
    private TabsManager() {
        helper = DBHelper.getInstance().getSQLiteHelper();
    }
    
    public static TabsManager getTabsManager() {
        if(instance == null || instance.helper == null || instance.helper.isClose()) {
            instance = new TabsManager();
        }
        return instance;
    }
    
    /**
     * Returns the first non-empty tabs value for the type. If every row is empty, the last row's
     * value is returned, and null when no row exists.
     */
    public String getTabs(TabType type) {
        String tabs = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("home_tabs", null, "type=?", new String[]{type.getType()}, null, null, null);
        while(cursor.moveToNext()) {
            tabs = cursor.getString(cursor.getColumnIndex("tabs"));
            if(TextUtils.isEmpty(tabs) == false) {
                break;
            }
        }
        cursor.close();
        return tabs;
    }
    
    /**
     * Updates the existing row for the type or inserts a new one. Reports true when the update
     * touched a row or the insert returned a positive row id; a failed insert returns -1 and so
     * gives false.
     */
    public boolean setTabs(TabType type, String tabs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM home_tabs WHERE type='"+type.getType()+"'", null);
        
        boolean result = false;
        
        ContentValues cv = new ContentValues();
        int num = cursor.getCount();
        if(num > 0) {
            cv.put("tabs", tabs);
            result = (db.update("home_tabs", cv, "type=?", new String[]{type.getType()}) > 0) ? true : false;
        } else {
            cv.put("type", type.getType());
            cv.put("tabs", tabs);
            result = (db.insert("home_tabs", null, cv) > 0) ? true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * Each constant's type string is the value stored in, and matched against, the type column.
     */
    public enum TabType {
        home("home"),
        mediaSelf("mediaSelf");

        private String type = null;
        private TabType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }
}
