/*
 * Keeps the logged-in user's data (user ID, user name, member ID, leaguer number and name,
 * password and two boolean flags) in the private "UserConfig" preferences file under keys from
 * MyConstants. Each put opens the file, writes one key and commits before returning; each get
 * reads one key, returning an empty string for strings never stored and false for the flags. Puts
 * and gets pair up only through the shared key constant, and nothing here removes values, so they
 * stay across launches until overwritten.
 */
package com.cybetix.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserConfig {

   /**********************************登陆用户信息相关配置*****************************************/
    /**
     * 存储登陆用户id
     * @param context 上下文信息
     * @param userid 用户id
     */
    public static void putLoginUserId(Context context,String userid) {
        // getSharedPreferences returns the same instance for a given name within the process, so a
        // later get sees this write at once.
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Passing null as the value removes the key, after which getLoginUserId falls back to the
        // empty string.
        edit.putString(MyConstants.USERID, userid);
        // commit writes to storage synchronously on the calling thread; its success result is
        // ignored.
        edit.commit();// 提交修改
    }

    /**
     * 读取登陆用户id
     * @param context
     * @return 返回用户登录Id
     */
    public static String getLoginUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        // The empty-string default means a caller cannot tell an unset ID from one stored as
        // empty.
        return sp.getString(MyConstants.USERID, "");
    }

    /**
     * 存储登陆用户Name
     * @param context 上下文信息
     * @param username 用户名
     */
    public static void putLoginUserName(Context context,String username) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(MyConstants.USERNAME, username);
        edit.commit();// 提交修改
    }
    /**
     * 读取登陆用户Name
     * @param context
     * @return 返回用户登录Name
     */
    public static String getLoginUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        return sp.getString(MyConstants.USERNAME, "");
    }

    /**
     * 存储MEMBERID
     * @param context
     * @param memberId
     */
    public static void putMemberID(Context context,String memberId) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(MyConstants.MEMBERID, memberId);
        edit.commit();// 提交修改
    }
    /**
     * 读取MEMBERID
     * @param context
     * @return 返回MEMBERID
     */
    public static String getMemberID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        // Like the other string getters, an unset member ID comes back as an empty string, never
        // null.
        return sp.getString(MyConstants.MEMBERID, "");
    }

    /**
     * 存储LEAGUERNO
     * @param context
     * @param leaguerno
     */
    public static void putLeaguerNo(Context context,String leaguerno) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(MyConstants.LEAGUERNO, leaguerno);
        edit.commit();// 提交修改
    }
    /**
     * 读取LEAGUERNO
     * @param context
     * @return 返回LEAGUERNO
     */
    public static String getLeaguerNo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        return sp.getString(MyConstants.LEAGUERNO, "");
    }
    /**
     * 存储LeaguerName
     * @param context
     * @param LeaguerName
     */
    public static void putLeaguerName(Context context,String LeaguerName) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(MyConstants.LEAGUERNAME, LeaguerName);
        edit.commit();// 提交修改
    }
    /**
     * 读取LEAGUERNAME
     * @param context
     * @return 返回LEAGUERNAME
     */
    public static String getLeaguerName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        return sp.getString(MyConstants.LEAGUERNAME, "");
    }
    /**
     * 存储password
     * @param context 上下文信息
     * @param password
     */
    public static void putPassword(Context context,String password) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The password string is written exactly as passed, replacing any earlier value.
        edit.putString(MyConstants.PASSWORD, password);
        edit.commit();// 提交修改
    }

    /**
     * 读取password
     * @param context
     * @return 返回password
     */
    public static String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        return sp.getString(MyConstants.PASSWORD, "");
    }

    /**
     * 存储ischeck
     * @param context 上下文信息
     * @param ischeck
     */
    public static void putCheck(Context context,boolean ischeck) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(MyConstants.ISCHECK, ischeck);
        edit.commit();// 提交修改
    }
    /**
     * 读取ischeck
     * @param context
     * @return 返回ischeck
     */
    public static Boolean getCheck(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        // The Boolean return is autoboxed from getBoolean, so it is never null; it reads false
        // until putCheck stores true.
        return sp.getBoolean(MyConstants.ISCHECK, false);
    }
   /**
     * 存储explain
     * @param context
     * @param explain
     */
    public static void putExplain(Context context,boolean explain) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(MyConstants.EXPLAIN, explain);
        edit.commit();// 提交修改
    }

    /**
     * 读取explain
     * @param context
     * @return 返回explain
     */
    public static Boolean getExplain(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        // Reads false until putExplain stores true, and is autoboxed, so never null.
        return sp.getBoolean(MyConstants.EXPLAIN, false);
    }
}
