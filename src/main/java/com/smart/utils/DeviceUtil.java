/*
 * Reads device, network and app identifiers as strings through platform APIs, with no state shared
 * between calls. getLocalUUID differs from the others because it derives an id from build
 * properties rather than reading one from the system.
 */
package com.smart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息，设备不提供的值返回 ""
 */
public class DeviceUtil {

    // 本机第一个非回环的 IPv4 地址
    public static String getHostIP() {
        try {
            // Walks the interfaces and their addresses in the order the system lists them and
            // returns the first IPv4 address that is not loopback. On a device with both Wi-Fi and
            // mobile data, that order decides which address is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Failures such as a SocketException are printed and fall through to the "" below.
            e.printStackTrace();
        }
        return "";
    }

    // wlan0 的硬件地址，Android 6.0 起通常不提供
    public static String getMacAddress(Context ctx) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            // getByName returns null when no interface named wlan0 exists, and getHardwareAddress
            // can also return null; both cases give "".
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits, with a colon before every byte but
                // the first. %02x on a Byte treats it as unsigned, so bytes 0x0A and 0xFF give
                // "0a:ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // 需要 READ_PHONE_STATE，Android 10 起普通应用取不到
    public static String getIMEI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the permission, getDeviceId throws a SecurityException, which the catch
            // turns into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    // WIFI、MOBILE 等，无网络时为 ""
    public static String getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not yet connected counts as no network.
        String type = info != null && info.isConnected() ? info.getTypeName() : null;
        return type == null ? "" : type;
    }

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is mapped to "" like the other lookups.
        return id == null ? "" : id;
    }

    // 由设备的硬件信息生成，同一台设备不变，无需权限
    public static String getLocalUUID() {
        String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // nameUUIDFromBytes hashes the joined fields into a version 3 UUID, so devices that share
        // board, brand, device, manufacturer, model and product all get the same id. getBytes uses
        // the platform default charset.
        return UUID.nameUUIDFromBytes(info.getBytes()).toString();
    }
}
