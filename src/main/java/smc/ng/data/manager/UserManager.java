/*
 * Manages the signed-in user by calling the topic-service user endpoints over HTTP and mirroring
 * the results into the local SQLite "account" table. Each row is keyed by userId plus loginType
 * and holds the user as Gson JSON in json_set, a loginStatus flag marking the last signed-in row,
 * and message counts in message_json_set. The in-memory login flag gates getLoginedUserInfo, the
 * id getters and the message-count methods. After a successful login or registration the code sets
 * the flag, saves the row, resets the JPush alias, then refreshes per-user data that reads that
 * row.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.MD5;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

import smc.ng.AndroidFactory;
import smc.ng.data.Public;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

/**
 * A singleton whose database access all goes through one SQLiteHelper. Server-backed operations
 * report back through Listener callbacks with integer or boolean status codes, and the parsed
 * UserInfo is passed on success.
 */
public class UserManager {

    /**
     * The shared instance. It is replaced whenever its helper is missing or reports closed. A
     * replacement starts with login false, so a signed-in state does not survive that swap.
     */
    private static UserManager instance = null;
    public static synchronized UserManager getInstance(){
        // Synchronized, so the check and the creation cannot interleave between threads.
        if(instance==null||instance.helper==null||instance.helper.isClose()){
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * The flag lives only in memory and is never read back from loginStatus. After a new instance
     * or a process start it stays false until a register, login, third-party login or autologin
     * reply succeeds.
     */
    private boolean login = false;//false为未登录,true为已登录
    /**
     * Taken from the DBHelper singleton in the constructor. Each method opens its own database
     * handle from it.
     */
    private SQLiteHelper helper;

    /**
     * For loginType 0 the alias is the prefix plus the account, so account "abc" gives
     * "firstVideo_abc". For any other loginType it joins accountType and openId with no separator,
     * so "t" and "42" give "firstVideo_t42". The login and loginThird requests send the same
     * strings as phoneToken.
     */
    private String getPushAlias(UserInfo user){
        String alias = null;
        if(user.getLoginType()==0){
            alias = "firstVideo_"+user.getAccount();
        }else{
            alias = "firstVideo_"+user.getAccountType()+user.getOpenId();
        }
        return alias;
    }

    /**
     * Used whenever no user is signed in: after logout, after a failed autologin, or when no user
     * is saved. The alias becomes the prefix plus the TelephonyManager device id.
     */
    private void refreshPushAliasIMEM(){
        TelephonyManager phoneMgr = (TelephonyManager)AndroidFactory.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei= "firstVideo_"+phoneMgr.getDeviceId();
        refreshPushAlias(imei);
    }

    /**
     * 刷新极光推送别名
     */
    private void refreshPushAlias(String phoneToken){
        //刷新别名
        JPushInterface.setDebugMode(true);
        // JPush is initialised on every refresh, before setAliasAndTags, using the application
        // context rather than an activity context.
        JPushInterface.init(AndroidFactory.getApplicationContext());
        // One fixed tag is sent with every alias change, for signed-in and anonymous aliases
        // alike.
        Set<String> tagSet = new LinkedHashSet<>();
        tagSet.add("firstVideo_android");
        // The callback only logs the alias. aliasCode is not inspected, and callers of
        // refreshPushAlias receive no result.
        JPushInterface.setAliasAndTags(AndroidFactory.getApplicationContext(), phoneToken, tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int aliasCode, String alias, Set<String> tags) {
                Log.i("信息", "alias = " + alias);
            }
        });
    }

    /**
     * Private, so instances come only from getInstance. The helper is fetched here once per
     * instance.
     */
    private UserManager(){
        helper = DBHelper.getInstance().getSQLiteHelper();
    }

    /**
     * Rewrites only json_set of an existing row matching the user's userId and loginType. It never
     * inserts and never touches loginStatus. So it returns false when no row matches, for example
     * when the object's loginType differs from the stored row.
     */
    private boolean update(UserInfo user){
        boolean result = false;
        if(user!=null){
            SQLiteDatabase db = helper.getWritableDatabase();
            int userId = user.getUserId();
            Cursor cursor = db.rawQuery("SELECT * FROM account WHERE userId=? AND loginType=?", new String[]{String.valueOf(userId),String.valueOf(user.getLoginType())});//test cursor size
            // Only a positive count leads to the update. Otherwise result stays false and nothing
            // is written.
            if(cursor.getCount()>0){
                ContentValues value = new ContentValues();
                value.put("json_set", Public.getGson().toJson(user));
                result = db.update("account", value, "userId=? AND loginType=?", new String[]{String.valueOf(userId),String.valueOf(user.getLoginType())})>0;
            }
            // The database and cursor are handed to SQLiteHelper.closeDb whether or not a row was
            // found.
            SQLiteHelper.closeDb(db, cursor);
        }
        return result;
    }

    /**
     * Makes the given user the signed-in row and returns whether the final insert or update
     * changed a row. A null user writes nothing and returns false.
     */
    public boolean setLastLoginUserInfo(UserInfo user){
        boolean result = false;
        if(user!=null){
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues loginStatusValue = new ContentValues();
            loginStatusValue.put("loginStatus", 0);
            // Clearing loginStatus on every row first leaves at most one row with status 1 after
            // this method, which getLastLoginUserInfo relies on. The clearing stays in effect even
            // if the later write fails.
            db.update("account", loginStatusValue, null, null);

            int userId = user.getUserId();
            Cursor cursor = db.rawQuery("SELECT * FROM account WHERE userId=? AND loginType=?", new String[]{String.valueOf(userId),String.valueOf(user.getLoginType())});//test cursor size
            // The count is read before the cursor is closed. It then decides between updating the
            // existing (userId, loginType) row and inserting a new one.
            int recordSize = cursor.getCount();
            cursor.close();
            if(recordSize>0){
                ContentValues value = new ContentValues();
                value.put("loginStatus", 1);
                value.put("json_set", Public.getGson().toJson(user));
                // The existing row gets both the status flag and fresh JSON. userId and loginType
                // stay as they are because they are the match key.
                result = db.update("account", value, "userId=? AND loginType=?", new String[]{String.valueOf(userId),String.valueOf(user.getLoginType())})>0;
            }else{
                ContentValues value = new ContentValues();
                value.put("userId", userId);
                value.put("loginType",user.getLoginType());
                value.put("loginStatus", 1);
                value.put("json_set", Public.getGson().toJson(user));
                // A new row carries the key columns, loginStatus 1 and the JSON. message_json_set
                // is not set, so message counts start empty for this account.
                result = db.insert("account", null, value)>0;
            }
            SQLiteHelper.closeDb(db, cursor);
        }
        return result;
    }

    public UserInfo getLoginedUserInfo(){
        // A saved row with loginStatus 1 is not enough on its own; the in-memory flag must also be
        // set. autologin reads the saved row directly instead.
        if(login)
            return getLastLoginUserInfo();
        return null;
    }

    /**
     * Scans every row with loginStatus 1 and keeps the last one whose json_set is non-empty. Rows
     * with empty JSON are skipped. With no such row the result is null.
     */
    private UserInfo getLastLoginUserInfo() {
        UserInfo userInfo = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("account", null, "loginStatus=?", new String[]{"1"}, null, null, null);//不需要判断size
        while(cursor.moveToNext()){
            //登录成功
            String jsonSet = cursor.getString(cursor.getColumnIndex("json_set"));
            if(!TextUtils.isEmpty(jsonSet)){//判断是否正确获取到数据
                userInfo = Public.getGson().fromJson(jsonSet, new TypeToken<UserInfo>(){}.getType());
            }
        }
        cursor.close();
        return userInfo;
    }

    /**
     * 用户注册
     * @param context
     * @param account
     * @param phone
     * @param password
     * @param listener <Integer,UserInfo> 0服务器无响应/异常 1内部已存在该用户 2注册成功无异常
     */
    public void register(Context context,String account,String phone,String password,final Listener<Integer,UserInfo> listener){
        // The password is sent as an MD5 hash of its bytes in the platform default charset. The
        // account and phone are sent as given.
        HashMap<String,Object> param = new HashMap<>();
        param.put("account", account);
        param.put("phone", phone);
        param.put("password", MD5.encode(password.getBytes()));

        // A GET with caching turned off, so every attempt goes to the server.
        QLHttpUtil httpUtil = new SMCHttpGet(context);
        httpUtil.setUrl(Public._getUrl("/topic-service/user/register.to"));
        httpUtil.setUseCache(false);
        httpUtil.setName("用户注册");
        httpUtil.setEntity(param);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                if (qlHttpReply != null) {
                    JSONObject json = null;
                    // The reply is read in layers: the outer JSON, then its parameterMap object,
                    // then the result string. A missing layer at any step drops through to status
                    // 0.
                    json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if (json != null) {
                        json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                        if(json!=null){
                            String result = QLJsonUtil.doString(json.get("result"), "");
                            // On success the user JSON is parsed. If it is empty or parses to
                            // null, nothing returns here and control reaches status 0 at the end.
                            if("registeSuccess".equals(result)){//注册成功
                                String jsonString = QLJsonUtil.doString(json.get("user"), "");
                                if(!TextUtils.isEmpty(jsonString)){
                                    UserInfo user = Public.getGson().fromJson(jsonString,new TypeToken<UserInfo>(){}.getType());
                                    if(user != null){
                                        // Order matters here. updateUserDB ends in
                                        // getMessageCountInfo, which returns at once unless login
                                        // is true and reads the userId from the saved row.
                                        // loginType is forced to 0 because the row key and the
                                        // push alias depend on it.
                                        login = true;
                                        user.setLoginType(0);
                                        setLastLoginUserInfo(user);
                                        refreshPushAlias(getPushAlias(user));
                                        updateUserDB(context.getApplicationContext(), user);
                                        if(listener!=null)
                                            listener.onCallBack(2, user);
                                        return;
                                    }
                                }
                            }else if("userExits".equals(result)){//用户已经存在
                                if(listener!=null)
                                    listener.onCallBack(1, null);
                                return;
                            }
                        }
                    }
                }

                // Reached for a null reply, unparsable JSON, a missing parameterMap, an unknown
                // result or an empty user.
                if(listener!=null)
                    listener.onCallBack(0, null);
            }
        });
    }

    /**
     * 以普通方式登录
     * @param context
     * @param account 用户账号
     * @param password 用户密码
     * @param listener <Integer,UserInfo> 如果listener==null,无回掉 0服务器无响应/异常 1服务器无该用户 2登录成功无异常
     */
    public void login(Context context,String account,String password,final Listener<Integer,UserInfo> listener){
        // Packs the credentials for the shared private login. The password is MD5-hashed, and
        // phoneToken equals the alias getPushAlias builds for loginType 0.
        HashMap<String,Object> param = new HashMap<>();
        param.put("account", account);
        param.put("password", MD5.encode(password.getBytes()));
        param.put("phoneType", "android");
        param.put("phoneToken","firstVideo_"+account);
        login(context,param,listener);
    }

    /**
     * Shared by login and autologin. param must already hold account, password in the form the
     * server checks, phoneType and phoneToken.
     */
    private void login(Context context,HashMap<String,Object> param,final Listener<Integer,UserInfo> listener){
        QLHttpUtil httpUtil = new SMCHttpGet(context);
        httpUtil.setUrl(Public._getUrl("/topic-service/user/login.to"));
        httpUtil.setUseCache(false);
        httpUtil.setName("用户登陆");
        httpUtil.setEntity(param);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                if (qlHttpReply != null) {
                    JSONObject json = null;
                    json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if (json != null) {
                        // Wrong credentials arrive in the top-level "jsonString", not in
                        // parameterMap. The early return needs a listener; with a null listener,
                        // parsing goes on into parameterMap and finds no success.
                        String jsonString = QLJsonUtil.doString(json.get("jsonString"), "");
                        if("userNameOrPasswordError".equals(jsonString) && listener!=null){
                            listener.onCallBack(1, null);
                            return;
                        }
                        json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                        if(json!=null){
                            String result = QLJsonUtil.doString(json.get("result"), "");
                            if("loginSuccess".equals(result)){//登录成功
                                jsonString = QLJsonUtil.doString(json.get("user"), "");
                                if(!TextUtils.isEmpty(jsonString)){
                                    UserInfo user = Public.getGson().fromJson(jsonString, new TypeToken<UserInfo>(){}.getType());
                                    if(user != null){
                                        login = true;
                                        user.setLoginType(0);
                                        // A thirdId above 0 means this normal account is linked to
                                        // a third-party account.
                                        if(user.getThirdId()>0)
                                            user.setBinding(true);
                                        // The authority list is requested before the row is saved.
                                        // Its reply writes through update, which only changes a
                                        // row already matching userId and loginType.
                                        getAutorityList(AndroidFactory.getApplicationContext(), user);
                                        setLastLoginUserInfo(user);
                                        refreshPushAlias(getPushAlias(user));
                                        updateUserDB(AndroidFactory.getApplicationContext(), user);
                                        if(listener!=null)
                                            listener.onCallBack(2, user);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                if(listener!=null)
                    listener.onCallBack(0, null);
            }
        });
    }

    /**
     * 以第三方的方式登录
     * @param context
     * @param openId 第三方id
     * @param accountType 第三方帐号类型
     * @param listener <Integer,UserInfo> 如果listener==null,无回掉 0服务器无响应/异常 1服务器无该用户 2登录成功无异常
     */
    public void loginThird(Context context,String openId,String accountType,String thirdNickName,String thirdImg,final Listener<Integer,UserInfo> listener){
        // Third-party login sends no password. It sends openId, accountType, a phoneToken matching
        // getPushAlias for a non-zero loginType, the device id, and the third-party nickname and
        // image.
        HashMap<String,Object> entity = new HashMap<>();
        entity.put("openId",openId);
        entity.put("accountType",accountType);
        entity.put("phoneType","android");
        entity.put("phoneToken","firstVideo_"+accountType+openId);
        TelephonyManager tm = (TelephonyManager) AndroidFactory.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission on Android.
        entity.put("deviceNumber", tm.getDeviceId());
        entity.put("thirdNickName", thirdNickName);
        entity.put("thirdImg", thirdImg);

        QLHttpUtil httpUtil = new SMCHttpGet(context);
        httpUtil.setUrl(Public._getUrl("/topic-service/user/loginThird.to"));
        httpUtil.setUseCache(false);
        httpUtil.setName("第三方登陆");
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                if (qlHttpReply != null) {
                    JSONObject json = null;
                    json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if (json != null) {
                        String jsonString = QLJsonUtil.doString(json.get("jsonString"), "");
                        // The same wrong-credentials check as the normal login, but here the
                        // return happens even without a listener.
                        if("userNameOrPasswordError".equals(jsonString)){
                            if (listener != null) {
                                listener.onCallBack(1, null);
                            }
                            return;
                        }
                        json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                        if(json!=null){
                            String result = QLJsonUtil.doString(json.get("result"), "");
                            if("loginSuccess".equals(result)){//登录成功
                                jsonString = QLJsonUtil.doString(json.get("user"), "");
                                // The user string is parsed without an emptiness check. Gson
                                // returns null for an empty string, and that case falls through to
                                // status 0.
                                UserInfo user = Public.getGson().fromJson(jsonString, new TypeToken<UserInfo>(){}.getType());
                                if(user != null){
                                    login = true;
                                    // loginType 1 makes the row key and alias use accountType plus
                                    // openId. An id above 0 means the third-party account is
                                    // linked to a normal account, so only then is it marked bound
                                    // and its authority list fetched.
                                    user.setLoginType(1);
                                    if(user.getId()>0) {
                                        user.setBinding(true);
                                        getAutorityList(AndroidFactory.getApplicationContext(), user);
                                    }
                                    setLastLoginUserInfo(user);
                                    refreshPushAlias(getPushAlias(user));
                                    updateUserDB(AndroidFactory.getApplicationContext(), user);
                                    if(listener!=null)
                                        listener.onCallBack(2, user);
                                    return;
                                }
                            }
                        }
                    }
                }

                if (listener !=null)
                    listener.onCallBack(0, null);
            }
        });
    }

    /**
     * 自动登陆
     * @param context
     */
    public void autologin(Context context){
        // Reads the row marked loginStatus 1 without consulting the login flag. The saved
        // loginType then chooses between the normal and the third-party path.
        UserInfo user = getLastLoginUserInfo();
        if(user!=null){
            Log.i("信息", "loginType = "+user.getLoginType());
            String phoneToken = getPushAlias(user);
            if(user.getLoginType()==0){
                HashMap<String,Object> param = new HashMap<>();
                param.put("account", user.getAccount());
                // The stored password is passed as it is, without the MD5.encode step the public
                // login applies.
                param.put("password", user.getPassword());
                param.put("phoneType", "android");
                param.put("phoneToken",phoneToken);
                // On status 2 the reply only logs. Any other status switches the push alias to the
                // device id, but the saved row keeps loginStatus 1 for the next attempt.
                login(context,param,new Listener<Integer, UserInfo>() {
                    @Override
                    public void onCallBack(Integer status, UserInfo content) {
                        if(2==status){
                            Log.i("信息", "login status = "+status+" id = "+content.getId());
                        }else{
                            refreshPushAliasIMEM();
                        }
                    }
                });
            }else{
                loginThird(context,user.getOpenId(), user.getAccountType(), user.getThirdNickName(), user.getThirdImg(), new Listener<Integer, UserInfo>() {
                    @Override
                    public void onCallBack(Integer status, UserInfo content) {
                        if(2==status){
                            Log.i("信息", "loginThird status = "+status+" id = "+content.getThirdId());
                        }else{
                            refreshPushAliasIMEM();
                        }
                    }
                });
            }
        }else{
            // With no saved user, the device alias is set and play records and praises are
            // refreshed, matching part of what updateUserDB does after a login.
            refreshPushAliasIMEM();
            PlayRecordManager.getInstance().updateAll();
            PraiseManager.getInstance().updateAll();
        }
    }

    /**
     * Refreshes data tied to the signed-in user: favorites and reservations for this user, play
     * records and praises. It ends with message counts without a listener, which does nothing
     * unless login is already true.
     */
    private void updateUserDB(Context context,UserInfo user){
        FavoriteManager.getInstance().getFavoriteList(context, user, null);
        ReserveManager.getInstance().getReserveList(context, user, null);
        PlayRecordManager.getInstance().updateAll();
        PraiseManager.getInstance().updateAll();
        getMessageCountInfo(context,null);
    }

    /**
     * 退出登录
     */
    public boolean logout(Context context) {
        boolean result = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("loginStatus", 0);
        // Clears loginStatus on every row. result is true only if at least one row changed. Rows
        // themselves are kept, so autologin afterwards finds no user.
        result = db.update("account", value, null, null)>0;
        // login becomes the negation of result. With an empty account table, 0 rows change, result
        // is false and the flag keeps its earlier value of true.
        login = !result;
        db.close();

        // The device alias is set whether or not any row changed. The favorite and reserve lists
        // are deleted only when a row changed.
        refreshPushAliasIMEM();

        if(result){
            FavoriteManager.getInstance().deleteFavoriteList();
            ReserveManager.getInstance().deleteReserveList();
        }

        return result;
    }

    /**
     * 绑定账号
     * @param context
     * @param account 用户账号
     * @param password 用户密码
     * @param accountType 第三方帐号类型
     * @param openId 第三方帐号id
     */
    public void binding(Context context,String account,String password,String accountType,String openId,String thirdNickName,String thirdImg,final Listener<Integer,UserInfo> listener) {
        // Links a normal account with a third-party account through a POST. The password is sent
        // exactly as passed in, with no MD5 step here. The listener gets 1 for wrong credentials,
        // 3 when the link already exists, 2 with the user on success, and 0 otherwise.
        HashMap<String,Object> entity = new HashMap<>();
        entity.put("account", account);
        entity.put("password", password);
        entity.put("accountType",accountType);
        entity.put("openId",openId);
        entity.put("thirdNickName", thirdNickName);
        entity.put("thirdImg", thirdImg);

        QLHttpUtil httpUtil = new SMCHttpPost(context);
        httpUtil.setUrl(Public._getUrl("/topic-service/user/accountRelate.to"));
        httpUtil.setUseCache(false);
        httpUtil.setName("绑定账号");
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                if (qlHttpReply != null) {
                    JSONObject json = null;
                    json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if (json != null) {
                        String jsonString;
                        jsonString = QLJsonUtil.doString(json.get("jsonString"), "");
                        // Both early exits require a listener. Without one, parsing continues to
                        // the "jsonObject" field.
                        if("userNameOrPasswordError".equals(jsonString) && listener!=null){
                            listener.onCallBack(1, null);
                            return;
                        }
                        if("relateExist".equals(jsonString) && listener!=null){
                            listener.onCallBack(3, null);
                            return;
                        }

                         // The bound user comes from the top-level "jsonObject", not from
                         // parameterMap as in login.
                         jsonString = QLJsonUtil.doString(json.get("jsonObject"), "");
                        if(!TextUtils.isEmpty(jsonString)){
                            UserInfo user = Public.getGson().fromJson(jsonString,new TypeToken<UserInfo>(){}.getType());
                            if(user!=null){
                                user.setBinding(true);
                                // Saving here makes this user the only row with loginStatus 1. The
                                // login flag and the push alias are left unchanged.
                                setLastLoginUserInfo(user);
                                if(listener!=null)
                                    listener.onCallBack(2, user);
                                return;
                            }
                        }
                    }
                }

                if(listener!=null)
                    listener.onCallBack(0, null);
            }
        });
    }

    /**
     * 移除已经绑定的用户
     * @param listener <Integer,UserInfo> 1该用户无绑定 2成功解除绑定 3解除失败
     */
    public void removeBinding(Context context,final Listener<Integer,UserInfo> listener){
        // The caller must be signed in, because getLoginedUserInfo returns null while login is
        // false and its id is read straight away.
        UserInfo user = getLoginedUserInfo();
        HashMap<String,Object> entity = new HashMap<>();
        entity.put("userId", user.getId());
        entity.put("accountType", user.getAccountType());

        QLHttpUtil httpUtil = new SMCHttpGet(context);
        httpUtil.setUrl(Public._getUrl("/topic-service/user/cancleRelate.to"));
        httpUtil.setUseCache(false);
        httpUtil.setName("解除绑定");
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                if (qlHttpReply != null) {
                    JSONObject json = null;
                    json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if (json != null) {
                        json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                        if(json!=null){
                            // The server's status key is read under the name "retult", exactly as
                            // spelled.
                            String retult = QLJsonUtil.doString(json.get("retult"), "");
                            if("noCancle".equals(retult) && listener!=null){
                                listener.onCallBack(1, null);
                                return;
                            }else if("success".equals(retult)){
                                String jsonStr = QLJsonUtil.doString(json.get("userVO"), "");
                                if(!TextUtils.isEmpty(jsonStr)){
                                    UserInfo user = Public.getGson().fromJson(jsonStr, new TypeToken<UserInfo>(){}.getType());
                                    if(user!=null){
                                        user.setBinding(false);
                                        // The server's userVO replaces the stored row and becomes
                                        // the signed-in row, with binding set to false.
                                        setLastLoginUserInfo(user);
                                        if(listener!=null)
                                            listener.onCallBack(2, user);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // Failure here is reported as 3 with a null user, not as 0.
                if(listener!=null)
                    listener.onCallBack(3, null);
            }
        });
    }

    /**
     * 移除已经绑定的用户
     * @param listener <Integer,UserInfo> 1该用户无绑定 2成功解除绑定 3解除失败
     */
    public void removeBinding(Context context,final UserInfo user,final Listener<Integer,UserInfo> listener){
        // A variant for a user object the caller already holds. On success it mutates that object
        // and saves it through update, which needs an existing row for its userId and loginType.
        // Failure returns the same user with status 3.
        HashMap<String,Object> entity = new HashMap<>();
        entity.put("userId", user.getId());
        entity.put("accountType", user.getAccountType());

        QLHttpUtil httpUtil = new SMCHttpGet(context);
        httpUtil.setUrl(Public._getUrl("/topic-service/user/cancleRelate.to"));
        httpUtil.setUseCache(false);
        httpUtil.setName("解除绑定");
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                if (qlHttpReply != null) {
                    JSONObject json = null;
                    json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if (json != null) {
                        json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                        if(json!=null){
                            String retult = QLJsonUtil.doString(json.get("retult"), "");
                            if("noCancle".equals(retult)){
                                if(listener!=null)
                                    listener.onCallBack(1, null);
                                return;
                            }else if("success".equals(retult)){
                                user.setBinding(false);
                                update(user);
                                if(listener!=null)
                                    listener.onCallBack(2, user);
                                return;
                            }
                        }
                    }
                }

                if(listener!=null)
                    listener.onCallBack(3, user);
                return;
            }
        });
    }

    /**
     * 更改用户的信息
     * @param context
     * @param headImg  头像(如果为空为不更改头像)
     * @param user 用户
     * @param description
     * @param sex
     * @param listener <Integer,UserInfo> 0服务器无响应/异常 1用户名已存在 2成功修改
     */
    public void updateUserMsg(Context context,
                              String headImg,
                              final UserInfo user,
                              String name,
                              String description,
                              String sex,
                              final Listener<Integer,UserInfo> listener){
        // headImg and name are sent only when non-empty, so an empty value leaves those parameters
        // out. description and sex are always put into the request, even when null.
        HashMap<String,Object> entity = new HashMap<>();
        if(!TextUtils.isEmpty(headImg))
            entity.put("headImg", headImg);
        entity.put("userId", user.getId());

        if(!TextUtils.isEmpty(name)) {
            entity.put("name", name);
        }
        entity.put("description", description);
        entity.put("sex",sex);

        QLHttpUtil httpUtil = new SMCHttpGet(context);
        httpUtil.setUseCache(false);
        httpUtil.setName("修改信息");
        httpUtil.setUrl(Public._getUrl("/topic-service/user/updateUser.to"));
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                JSONObject json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                if (json != null) {
                    json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                    if(json!=null){
                        String message = QLJsonUtil.doString(json.get("message"), "");
                        // Success is detected by an exact match on the server's message text. A
                        // name conflict arrives as "nickNameExits" and maps to 1.
                        if("修改成功".equals(message)){
                            String jsonStr = QLJsonUtil.doString(json.get("user"), "");
                            if(!TextUtils.isEmpty(jsonStr)){
                                UserInfo newUser = Public.getGson().fromJson(jsonStr, UserInfo.class);
                                if(newUser !=null){
                                    // The returned user is saved through update, matching on its
                                    // own userId and loginType. The user object passed in is not
                                    // modified.
                                    update(newUser);
                                    if(listener!=null)
                                        listener.onCallBack(2, newUser);
                                    return;
                                }
                            }
                        }else if ("nickNameExits".equals(message)) {//用户名存在
                            if (listener != null)
                                listener.onCallBack(1, null);
                            return;
                        }
                    }
                }

                if(listener!=null)
                    listener.onCallBack(0, null);
            }
        });
    }

    /**
     * 重置密码
     * @param context
     * @param user 用户
     * @param password 用户输入的密码
     * @param listener <Integer,UserInfo> 0服务器无响应/异常 2密码修改成功
     */
    public void updatePassword(Context context,final UserInfo user, String password,final Listener<Integer,UserInfo> listener){
        // Uses the same updateUser endpoint as updateUserMsg but sends only userId and the MD5 of
        // the new password. It recognises success by the same message text, so the listener sees
        // only 0 or 2.
        HashMap<String,Object> entity = new HashMap<String, Object>();
        entity.put("userId", user.getId());
        entity.put("password", MD5.encode(password.getBytes()));

        QLHttpUtil httpUtil = new SMCHttpGet(context);
        httpUtil.setUseCache(false);
        httpUtil.setName("重置密码");
        httpUtil.setUrl(Public._getUrl("/topic-service/user/updateUser.to"));
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                if (qlHttpReply != null) {
                    JSONObject json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if (json != null) {
                        json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                        if(json!=null){
                            String message = QLJsonUtil.doString(json.get("message"), "");
                            if("修改成功".equals(message)){
                                String jsonStr = QLJsonUtil.doString(json.get("user"), "");
                                if(!TextUtils.isEmpty(jsonStr)) {
                                    UserInfo newUser = Public.getGson().fromJson(jsonStr, UserInfo.class);
                                    if (newUser != null) {
                                        update(newUser);
                                        if (listener != null)
                                            listener.onCallBack(2, newUser);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                if(listener!=null)
                    listener.onCallBack(0, null);
            }
        });
    }

    /**
     * 通过电话号码获取用户id
     * @param context
     * @param phone
     * @param listener <Integer,UserInfo> 0服务器无响应/异常 1该电话号码不存在 2成功获取
     */
    public void getUserIdByPhone(Context context,String phone,final Listener<Integer,UserInfo> listener){
        QLHttpUtil http = new SMCHttpGet(context);
        http.setName("通过电话号码获取用户id");
        http.setUrl(Public._getUrl("/topic-service/user/getUserIdByPhone.to"));
        // The entity is a raw query string rather than a map. The phone value is appended as
        // given.
        http.setEntity("phone="+phone);
        http.setUseCache(false);
        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                JSONObject json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                if (json != null) {
                    json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                    if(json!=null) {
                        String userId = QLJsonUtil.doString(json.get("result"));
                        // Any parse failure, such as a missing or non-numeric result, is reported
                        // as 1. Otherwise a bare UserInfo with only its id set is returned, so
                        // "123" gives id 123.
                        try{
                            UserInfo user = new UserInfo();
                            user.setId(Integer.parseInt(userId));
                            if(listener!=null)
                                listener.onCallBack(2, user);
                            return;
                        }catch (Exception e){
                            if(listener!=null)
                                listener.onCallBack(1, null);
                            return;
                        }
                    }
                }

                if(listener!=null)
                    listener.onCallBack(0, null);
            }
        });
    }

    /**
     * 更新用户认证列表
     * @param context
     * @param user
     */
    private void getAutorityList(Context context,final UserInfo user){
        // No listener exists: the list reaches callers only through the user object and the row
        // that update rewrites.
        QLHttpUtil http = new SMCHttpGet(context);
        http.setName("读取用认证列表");
        http.setUrl(Public._getUrl("/topic-service/user/getAutorityList.to"));
        http.setEntity("userId="+user.getId());
        http.setUseCache(false);
        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                JSONObject json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                if (json != null) {
                    json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                    if(json!=null) {
                        // A missing result defaults to "[]", which parses to an empty list instead
                        // of null.
                        String result = QLJsonUtil.doString(json.get("result"), "[]");
                        List<String> list = Public.getGson().fromJson(result,new TypeToken<List<String>>(){}.getType());
                        user.setAutorityList(list);
                        update(user);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 修改用户认证
     * @param context
     * @param user
     * @param auth 用户需要修改的认证
     * @param listener <Boolean,UserInfo> false服务器无响应/异常 true修改成功
     */
    public void alterAutority(Context context,final UserInfo user,final String auth,final Listener<Boolean,UserInfo> listener) {
        // Sends userId and the requested auth. isSuccessed becomes true only when
        // parameterMap.result is "success", and only then are autoname and the row updated.
        HashMap<String,Object> entity = new HashMap<String,Object>();
        entity.put("userId", user.getId());
        entity.put("auth", auth);

        QLHttpUtil http = new SMCHttpGet(context);
        http.setName("修改用户认证");
        http.setUrl(Public._getUrl("/topic-service/user/updateAuth.to"));
        http.setEntity(entity);
        http.setUseCache(false);
        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                boolean isSuccessed = false;

                JSONObject json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                if (json != null) {
                    json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
                    if(json!=null) {
                        String result = QLJsonUtil.doString(json.get("result"), "");
                        isSuccessed = "success".equals(result);
                        if(isSuccessed){
                            user.setAutoname(auth);
                            update(user);
                        }
                    }
                }

                // The listener receives the same user object whether the change succeeded or not,
                // with the boolean telling which.
                if(listener!=null)
                    listener.onCallBack(isSuccessed, user);
            }
        });
    }

    /**
     * 用户是否登录
     * @return
     */
    public boolean isLogin(){
        return login;
    }

    /**
     * 获取当前登录用户的userId,未登录时为0
     * @return
     */
    public int getUserId(){
        // Returns 0 while signed out. Otherwise it reads the userId field of the saved row, which
        // relies on setLastLoginUserInfo having stored it.
        return login? getLoginedUserInfo().getUserId():0;
    }

    public int getPMSId(){
        // Same gate as getUserId but returns the id field, a separate value in UserInfo that the
        // server requests use as "userId".
        return login? getLoginedUserInfo().getId():0;
    }

    /**
     * Synchronized with the other message-count methods on this instance. The login flag is copied
     * once so the check and the later getUserId see the same state.
     */
    public synchronized void setMessageCountInfo(MessageCountInfo messageInfo){
        boolean isLogin = login;
        if(!isLogin)
            return;

        int userId = getUserId();
        SQLiteDatabase db = helper.getWritableDatabase();

        //先判断帐号是否存在
        Cursor cursor = db.rawQuery("SELECT * FROM account WHERE userId=?", new String[]{String.valueOf(userId)});//test cursor size
        int count = cursor.getCount();
        cursor.close();
        if(count>0){
            ContentValues value = new ContentValues();
            // The whole MessageCountInfo replaces the stored JSON, so any field the caller left
            // unset is lost from the row.
            value.put("message_json_set", Public.getGson().toJson(messageInfo));
            db.update("account", value, "userId=?", new String[]{String.valueOf(userId)});
        }
        db.close();
    }

    /**
     * 设置系统级别的信息
     * @param msgCountInfo ：
     *                1.其中Systemcount为本次增加系统消息（因为需要更新所有用户的系统消息记录
     *                2.SystemStr为最后一条系统信息的标题)
     *                3.SystemUpdateTime为最后一条系统信息的更新时间
     */
    public synchronized void setSysMsgCountInfo(MessageCountInfo msgCountInfo){
        // Applies a system-message increment to every saved account, not only the signed-in one.
        // For example, a stored count of 3 plus an increment of 2 becomes 5, and the title and
        // time are replaced.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM account",null);
        ContentValues value = new ContentValues();
        while (cursor.moveToNext()){
            String jsonMsgInfo = cursor.getString(cursor.getColumnIndex("message_json_set"));
            // Rows with empty message_json_set are skipped, so an account with no stored counts
            // gets no system increment.
            if(!TextUtils.isEmpty(jsonMsgInfo)){
                MessageCountInfo msgInfo = Public.getGson().fromJson(jsonMsgInfo,MessageCountInfo.class);
                msgInfo.setSystemCount(msgInfo.getSystemCount() + msgCountInfo.getSystemCount());
                msgInfo.setSystemStr(msgCountInfo.getSystemStr());
                msgInfo.setSystemUpdateTime(msgCountInfo.getSystemUpdateTime());
                // One ContentValues is reused across rows, so it is cleared before each write.
                value.clear();
                value.put("message_json_set",Public.getGson().toJson(msgInfo));
                // The write is keyed by the row's userId, so rows sharing a userId under different
                // loginTypes are all rewritten with this row's result.
                db.update("account", value, "userId=?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("userId")))});
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * 读取当前登录用户保存的消息统计
     * @return
     */
    public synchronized MessageCountInfo getMessageCountInfo(){
        // Returns null while signed out, when no row matches the current userId, or when its
        // message JSON is null. Only the first matching row is read.
        boolean isLogin = login;
        if(!isLogin)
            return null;

        MessageCountInfo messageInfo = null;
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM account WHERE userId=?", new String[]{String.valueOf(getUserId())});
        if(cursor.moveToNext()){
            String jsonMsgInfo = cursor.getString(cursor.getColumnIndex("message_json_set"));
            if(jsonMsgInfo!=null)
                messageInfo = Public.getGson().fromJson(jsonMsgInfo,MessageCountInfo.class);
        }
        cursor.close();

        db.close();

       return messageInfo;
    }

    /**
     * 获取用户未读消息统计
     * @param context
     * @param listener
     */
    public void getMessageCountInfo(Context context,final Listener<Boolean,MessageCountInfo> listener){
        //判断用户是否登录
        if(!login){
            if(listener!=null)
                listener.onCallBack(false,null);
            return;
        }
        // Reached only while signed in. The user comes from the row marked loginStatus 1.
        UserInfo user = getLoginedUserInfo();
        QLHttpUtil httpUtil = new SMCHttpGet(context);
        httpUtil.setName("获取未读取消息数量");
        httpUtil.setUseCache(false);
        httpUtil.setUrl(Public._getUrl("/topic-service/messageinfo/getMessageCount.to"));

        HashMap<String,Object> entity = new HashMap<String,Object>();
        // Each id is sent only when positive, so a linked account may send both userId and
        // userThirdId.
        if(user.getId()>0)
            entity.put("userId",user.getId());
        if(user.getThirdId()>0)
            entity.put("userThirdId",user.getThirdId());
        httpUtil.setEntity(entity);

        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                // A fresh object collects the totals. A null or unparsable reply still ends in a
                // true callback carrying this object plus the stored system fields.
                MessageCountInfo succMsgInfo = new MessageCountInfo();
                if(qlHttpReply!=null){
                    JSONObject json = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString());
                    if(json!=null){
                        String jsonObj = QLJsonUtil.doString(json.get("jsonObject"), "[]");
                        if(!"[]".equals(jsonObj)){
                            List<MessageCountInfo> list = Public.getGson().fromJson(jsonObj,new TypeToken<List<MessageCountInfo>>(){}.getType());

                            // The comment, reply and follow counts are summed. For each kind, the
                            // text of the entry with the strictly later update time is kept, and
                            // on equal times the earlier entry stays. Entries with 2 comments at
                            // time 100 and 3 at time 200 add 5 and keep the second entry's text.
                            for(MessageCountInfo msgInfo:list){
                                succMsgInfo.setCommencount(succMsgInfo.getCommencount()+msgInfo.getCommencount());
                                succMsgInfo.setReplaycount(succMsgInfo.getReplaycount() + msgInfo.getReplaycount());
                                succMsgInfo.setFollowcount(succMsgInfo.getFollowcount()+msgInfo.getFollowcount());

                                if(msgInfo.getCommentupdatetime()>succMsgInfo.getCommentupdatetime()){
                                    succMsgInfo.setCommentupdatetime(msgInfo.getCommentupdatetime());
                                    succMsgInfo.setCommentstr(msgInfo.getCommentstr());
                                }
                                if(msgInfo.getReplayupdatetime()>succMsgInfo.getReplayupdatetime()){
                                    succMsgInfo.setReplayupdatetime(msgInfo.getReplayupdatetime());
                                    succMsgInfo.setReplaystr(msgInfo.getReplaystr());
                                }
                                if(msgInfo.getFollowupdatetime()>succMsgInfo.getFollowupdatetime()){
                                    succMsgInfo.setFollowupdatetime(msgInfo.getFollowupdatetime());
                                    succMsgInfo.setFollowstr(msgInfo.getFollowstr());
                                }
                            }

                        }
                    }
                }
                // System fields are copied from the local store because the server list here only
                // feeds the three summed kinds. Since setMessageCountInfo replaces the whole JSON,
                // this copy preserves the totals that setSysMsgCountInfo accumulated.
                MessageCountInfo sysMsgInfo = getMessageCountInfo();
                if(sysMsgInfo!=null){
                    succMsgInfo.setSystemCount(sysMsgInfo.getSystemCount());
                    succMsgInfo.setSystemStr(sysMsgInfo.getSystemStr());
                    succMsgInfo.setSystemUpdateTime(sysMsgInfo.getSystemUpdateTime());
                }
                // The merged counts are saved before the listener runs. setMessageCountInfo does
                // nothing if the user signed out while the request was in flight.
                setMessageCountInfo(succMsgInfo);
                if(listener!=null)
                    listener.onCallBack(true,succMsgInfo);
            }
        });
    }
}
