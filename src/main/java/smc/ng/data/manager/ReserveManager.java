/*
 * Keeps a local SQLite table named reserve of program reservations in step with the server's
 * reservation service. Rows are matched by sectionId, channelId and reserveTime. Each row carries
 * the server reserveId, a status, and the whole ReserveInfo as JSON in json_set, which query
 * parses back. Adding and cancelling follow the same pattern: the row is first written with a
 * pending status, an HTTP request is sent, and the reply callback either commits the change
 * locally or rolls it back before notifying the listener. Fetching the server list replaces the
 * whole table with rows marked as reserved.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

/**
 * 预约
 * @类名称: ReserveManager
 * @包名: smc.ng.data.manager
 *
 */
public class ReserveManager {
    /**
     * Shared instance. getInstance rebuilds it whenever its helper is missing or closed, so
     * callers should not keep the returned object across a database close.
     */
    private static ReserveManager instance = null;
    
    /**
     * Row status lifecycle: 1 while an add request is in flight, 0 once the server confirms it,
     * and 2 while a cancel request is in flight. Only status 0 counts as reserved in isReserved,
     * saveReserve and getReserveList.
     */
    private final int STATUS_RESERVE = 0; //已预约
    private final int STATUS_ADDING = 1; //预约中
    private final int STATUS_DELING = 2; //取消预约中
    
    private SQLiteHelper helper = null;
    
    private ReserveManager() {
        helper = DBHelper.getInstance().getSQLiteHelper();
    }
    
    public static synchronized ReserveManager getInstance() {
        if(instance == null || instance.helper == null || instance.helper.isClose()) {
            instance = new ReserveManager();
        }
        return instance;
    }
    
    /**
     * Queries the reserve table with the given where clause and arguments, then turns each row's
     * json_set back into a ReserveInfo, skipping rows whose JSON is null or empty. The other
     * columns only serve for matching. Returns an empty list, never null, when nothing matches; a
     * null selection returns every row whatever its status.
     */
    public synchronized List<ReserveInfo> query(String selection, String[] selectionArgs) {
        List<ReserveInfo> list = new ArrayList<ReserveInfo>();
        
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("reserve", null, selection, selectionArgs, null, null, null);
        
        while(cursor.moveToNext()) {
            String jsonSet = cursor.getString(cursor.getColumnIndex("json_set"));
            if(!TextUtils.isEmpty(jsonSet)) {
                Gson gson = Public.getGson();
                ReserveInfo ui = gson.fromJson(jsonSet, new TypeToken<ReserveInfo>(){}.getType());
                list.add(ui);
            }
        }
        cursor.close();
        db.close();
        
        return list;
    } 
    
    /**
     * Replaces the table contents with the given list. A null list leaves the table untouched,
     * while an empty list clears it. Every inserted row is marked as reserved, since the list is
     * the server's confirmed set.
     */
    private synchronized void updateAll(List<ReserveInfo> list) {
        if (list == null)
            return;
        // Clears all rows first, including ones still pending an add or cancel request.
        deleteReserveList();
        if(list != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (ReserveInfo ui : list) {
                ContentValues cv = new ContentValues();
                cv.put("reserveId", ui.getId());
                cv.put("status", STATUS_RESERVE);//已经预约
                cv.put("sectionId", ui.getSectionid());
                cv.put("reserveTime", ui.getReservetime());
                cv.put("channelId", ui.getChannelid());
                cv.put("json_set", Public.getGson().toJson(ui));
                db.insert("reserve", null, cv);
            }
        }
    }
    
    /**
     * Upserts each reserve under the given status, matching an existing row on sectionId,
     * channelId and reserveTime. On a match only reserveId, status and json_set change, and all
     * duplicate matches are updated together; otherwise a full row is inserted. Does nothing for a
     * null or empty argument.
     */
    private synchronized void insertOrUpdate(int status, ReserveInfo... reserves) {
        if(reserves == null || reserves.length == 0) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ReserveInfo ui : reserves) {
            // The count of rows matching these three values decides between update and insert; the
            // match columns themselves are never rewritten on update.
            String[] queryArgs = {Integer.toString(ui.getSectionid()), Integer.toString(ui.getChannelid()), String.valueOf(ui.getReservetime())};
            Cursor cursor = db.rawQuery("SELECT * FROM reserve WHERE sectionId=? and channelId=? and reserveTime=?", queryArgs);
            int num = cursor.getCount();
            cursor.close();
            
            if(num > 0) {
                ContentValues cv = new ContentValues();
                cv.put("reserveId", ui.getId());
                cv.put("status", status);
                cv.put("json_set", Public.getGson().toJson(ui));
                String[] whereArgs = {Integer.toString(ui.getSectionid()), Integer.toString(ui.getChannelid()), ui.getReservetime()};
                db.update("reserve", cv, "sectionId=? and channelId=? and reserveTime=?", whereArgs);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("reserveId", ui.getId());
                cv.put("status", status);
                cv.put("sectionId", ui.getSectionid());
                cv.put("reserveTime", ui.getReservetime());
                cv.put("channelId", ui.getChannelid());
                cv.put("json_set", Public.getGson().toJson(ui));
                db.insert("reserve", null, cv);
            }
        }
        db.close();
    }
    
    /**
     * True only when a matching row is in the confirmed state, so a reservation whose add or
     * cancel is still pending reports false.
     */
    public synchronized boolean isReserved(int sectionId, int channelId, String reserveTime) {
        String selection = "sectionId=? and channelId=? and reserveTime=? and status=?";
        String[] selectionArgs = {Integer.toString(sectionId), Integer.toString(channelId), reserveTime, Integer.toString(STATUS_RESERVE)};
        List<ReserveInfo> list = query(selection, selectionArgs);
        return (list != null && list.isEmpty() == false) ? true : false;
    }
    
    /**
     * If a confirmed row already exists, reports true at once without contacting the server.
     * Otherwise it records the reserve as adding and posts it. In the reply it either stores the
     * server id with the confirmed status, or deletes the local row when the result is anything
     * other than success. The listener gets true when the reserve's id ends up positive: a success
     * reply with id 42 yields true, while a missing id parses to 0 and yields false. With a null
     * or unparsable reply the row keeps the adding status.
     */
    public synchronized void saveReserve(Context context, final ReserveInfo reserve, UserInfo user, final Listener<Boolean, Void> listener) {
        String selection = "sectionId=? and channelId=? and reserveTime=? and status=?";
        String[] selectionArgs = {Integer.toString(reserve.getSectionid()), Integer.toString(reserve.getChannelid()), reserve.getReservetime(), Integer.toString(STATUS_RESERVE)};
        List<ReserveInfo> list = query(selection, selectionArgs);
        if(list != null && list.isEmpty() == false) {
            if(listener != null && listener.isCancel() == false) {
                listener.onCallBack(true, null);
            }
        } else {
            insertOrUpdate(STATUS_ADDING, reserve);
            
            HashMap<String, Object> entity = new HashMap<String, Object>();
            // A third-party login (type 1) that is not bound sends its third-party id; every other
            // user is identified by the regular user id.
            if(1 == user.getLoginType() && user.isBinding() == false) {
                entity.put("userthirdId", user.getThirdId());
            } else {
                entity.put("userid", user.getId());
            }
            entity.put("reservecontent", reserve.getReservecontent());
            entity.put("channelid", reserve.getChannelid());
            entity.put("sectionid", reserve.getSectionid());
            entity.put("reservetime", reserve.getReservetime());
            entity.put("channelname", reserve.getChannelname());
            entity.put("channeldescription", "");
            entity.put("channelimg", reserve.getChannelimg());
            
            QLHttpUtil http = new SMCHttpPost(context);
            http.setUseCache(false);
            http.setName("添加预约");
            http.setUrl(Public._getUrl("/topic-service/reserveinfo/add.to"));
            http.setEntity(entity);
            http.startConnection(new QLHttpResult() {
                @Override
                public void reply(QLHttpReply reply) {
                    if(reply != null) {
                        JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                        if(jsonObj != null) {
                            // The result and the new id live inside the reply's parameterMap
                            // object, not at its top level.
                            jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
                            if(jsonObj != null) {
                                String jsonStr = QLJsonUtil.doString(jsonObj.get("result"), "");
                                if ("success".equals(jsonStr)) {
                                    reserve.setId(QLJsonUtil.doInt(jsonObj.get("id"), 0));
                                    // Reuses the section, channel and time match to turn the
                                    // pending row into a confirmed one carrying the server id.
                                    ReserveManager.this.insertOrUpdate(STATUS_RESERVE, reserve);
                                } else {
                                    String[] selectionArgs = {Integer.toString(reserve.getSectionid()), Integer.toString(reserve.getChannelid()), reserve.getReservetime()};
                                    ReserveManager.this.delete("sectionId=? and channelId=? and reserveTime=?", selectionArgs);
                                }
                            }
                        }
                    }
                    if(listener != null && listener.isCancel() == false) {
                        listener.onCallBack((reserve.getId() <= 0) ? false : true, null);
                    }
                }
            });
        }
    }
    
    /**
     * Deletes rows by a raw where clause and reports whether any row was removed. A null selection
     * removes every row, which deleteReserveList relies on.
     */
    private synchronized boolean delete(String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int num = db.delete("reserve", selection, selectionArgs);
        return (num > 0) ? true : false;
    }
    
    /**
     * Looks up the server reserveId of the first row matching the section, channel and time, then
     * hands it to the id-based delete. If no row matches, the id stays 0 and that single id is
     * still sent, so the listener does not get an immediate false.
     */
    public void delete(Context context, int sectionId, int channelId, String reserveTime, Listener<Boolean, Void> listener) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] queryArgs = {Integer.toString(sectionId), Integer.toString(channelId), String.valueOf(reserveTime)};
        Cursor cursor = db.rawQuery("SELECT * FROM reserve WHERE sectionId=? AND channelId=? AND reserveTime=?", queryArgs);
        int reserveId = 0;
        if(cursor.moveToNext()) {
            reserveId = cursor.getInt(cursor.getColumnIndex("reserveId"));
        }
        cursor.close();
        delete(context, listener, reserveId);
    }

    /**
     * Cancels reservations by server id. Every matching row is first set to the cancelling status,
     * then one GET request carries all the ids. A success reply removes those rows, and any other
     * result puts them back to confirmed. A null or unparsable reply leaves them cancelling and
     * reports false. With no ids the listener gets false immediately.
     */
    public synchronized void delete(Context ctx, final Listener<Boolean, Void> listener, final int... reserveIds) {
        if(reserveIds == null || reserveIds.length == 0) {
            if(listener != null && listener.isCancel() == false) {
                listener.onCallBack(false, null);
            }
            return;
        }
        
        StringBuilder parameter = new StringBuilder();
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int reserveId : reserveIds) {
            ContentValues cv = new ContentValues();
            cv.put("status", STATUS_DELING);//取消预约中
            db.update("reserve", cv, "reserveId=" + reserveId, null);
            parameter.append(reserveId + ",");
        }
        // Drops the trailing comma, so ids 5 and 7 go out as "5,7". The early return above
        // guarantees at least one id, so the length never goes negative here.
        parameter.setLength(parameter.length() - 1);
        
        HashMap<String, Object> entity = new HashMap<String, Object>();
        entity.put("reserveId", parameter.toString());
        
        QLHttpUtil http = new SMCHttpGet(ctx);
        http.setUseCache(false);
        http.setNotifyUseCache(false);
        http.setName("删除预约");
        http.setUrl(Public._getUrl("/topic-service/reserveinfo/delete.to"));
        http.setEntity(entity);
        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                boolean result = false;
                if(reply != null) {
                    JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (jsonObj != null) {
                        jsonObj = QLJsonUtil.doJSONObject(jsonObj.get("parameterMap"));
                        if(jsonObj != null) {
                            String jsonStr = QLJsonUtil.doString(jsonObj.get("result"), "");
                            if ("success".equals(jsonStr)) {
                                result = true;
                                for (int reserveId : reserveIds) {
                                    ReserveManager.this.delete("reserveId=?", new String[]{Integer.toString(reserveId)});
                                }
                            } else {
                                SQLiteDatabase db = helper.getWritableDatabase();
                                for (int reserveId : reserveIds) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("status", STATUS_RESERVE);//恢复预约
                                    db.update("reserve", cv, "reserveId=" + reserveId, null);
                                }
                            }
                        }
                    }
                }
                if(listener != null && listener.isCancel() == false) {
                    listener.onCallBack(result, null);
                }
            }
        });
    }
    
    /**
     * delete(null, null) resolves to the private clause-based overload, which needs no varargs, so
     * this removes every row in the table.
     */
    public synchronized void deleteReserveList() {
        delete(null, null);
    }
    
    /**
     * Local read of confirmed reservations only; rows pending an add or cancel are left out.
     */
    public synchronized List<ReserveInfo> getReserveList() {
        String selection = "status=?";
        String[] selectionArgs = {Integer.toString(STATUS_RESERVE)};
        List<ReserveInfo> list = query(selection, selectionArgs);
        return list;
    }
    
    /**
     * Fetches up to 1000 reservations from the server, starting at 1, and mirrors them into the
     * table through updateAll. userId and userThirdId are each sent only when positive, so both
     * may go together.
     */
    public synchronized void getReserveList(Context context, UserInfo user, final Listener<Boolean, List<ReserveInfo>> listener) {
        HashMap<String, Object> entity = new HashMap<String, Object>();
        if(user.getId() > 0) {
            entity.put("userId", user.getId());
        }
        if(user.getThirdId() > 0) {
            entity.put("userThirdId", user.getThirdId());
        }
        entity.put("start", 1);
        entity.put("limit", 1000);
        
        QLHttpUtil http = new SMCHttpGet(context);
        http.setUseCache(false);
        http.setName("预约列表");
        http.setUrl(Public._getUrl("/topic-service/reserveinfo/getListByUser.to"));
        http.setEntity(entity);
        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                List<ReserveInfo> list = null;
                if(reply != null) {
                    JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if(jsonObj != null) {
                        // The list arrives as a JSON array string under jsonObject. When that key
                        // is absent, the default "[]" yields an empty list, which then clears the
                        // local table.
                        String jsonStr = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
                        list = Public.getGson().fromJson(jsonStr, new TypeToken<List<ReserveInfo>>(){}.getType());
                    }
                }
                // A null list, from a missing or unparsable reply, keeps the local table as it
                // was.
                ReserveManager.this.updateAll(list);
                if(listener != null && listener.isCancel() == false) {
                    // The listener sees true only when a list was parsed, and always gets a
                    // non-null list.
                    listener.onCallBack((list != null) ? true : false, (list == null) ? new ArrayList<ReserveInfo>() : list);
                }
            }
        });
    }
}
