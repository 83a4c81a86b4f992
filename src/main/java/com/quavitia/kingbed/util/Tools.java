/*
 * Holds static helpers that each answer one question about the device or the installed app from a
 * Context or Activity, or perform one small action. They share no state apart from the two public
 * static flags, which any caller may read or overwrite.
 */
package com.quavitia.kingbed.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.quavitia.kingbed.bean.CallMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 工具类
 */
public class Tools {
    /**
     * set overwrites this flag from the app's debuggable flag. DataLayerTest switches it on by
     * hand to read ClientModel's request log, then switches it off again.
     */
    public static boolean DEBUG = false;//是否输出调试日志
    public static boolean UMENG = true;//是否使用友盟统计、更新与反馈

    /**
     * 按当前应用是否可调试设置DEBUG
     */
    public static void set(Activity activity) {
        DEBUG = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, so " " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isWifiConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the service and the active network info may be null, for example with no active
        // network; either case gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前渠道（manifest中的UMENG_CHANNEL）是否为传入的渠道
     */
    public static boolean isChannelMarket(Context context, String channel) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = ai.metaData;
            // channel must not be null. A missing metaData bundle or UMENG_CHANNEL entry yields
            // false, since equals(null) is false.
            return b != null && channel.equals(b.getString("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 去掉重复的通话记录，保留第一次出现的顺序
     */
    public static List<CallMessage> removeDuplicate(List<CallMessage> list) {
        // LinkedHashSet drops later duplicates by CallMessage's equals and hashCode and keeps
        // first-seen order. HomeTest turns (A,1),(A,2),(A,1),(B,1) into (A,1),(A,2),(B,1).
        return new ArrayList<CallMessage>(new LinkedHashSet<CallMessage>(list));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For 3 dp at density 1.5, 4.5
        // plus 0.5 gives 5, where a bare cast would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 复制文字到剪贴板
     * @return 是否复制成功
     */
    public static boolean copyContent(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If no clipboard service is returned, nothing is copied and the result is false.
        // Otherwise the text becomes the primary clip with a null label.
        if (cm == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    /**
     * 是否安装了该包名的应用
     */
    public static boolean packageName(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * 已安装应用的版本号，未安装时为0
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * A NameNotFoundException becomes null. An absent package therefore gives false in packageName
     * and version 0 in getAppVersionCode.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 打开短信编辑界面，内容为body
     */
    public static void sendSMS(String body, Context context) {
        // The empty smsto: address opens the message editor with no recipient, prefilled through
        // the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK. Without it the start is refused.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
