/*
 * Static helpers for network checks, storage paths and free space, recursive deletion, building
 * image URLs and finding a local IPv4 address. Each method stands alone and keeps no state between
 * calls.
 */
package com.fennotix.arbook.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Config {
    /** 图片服务器 */
    private static final String PHOTO_HOST = "http://203.0.113.10:9700";

    /**
     * 检查网络是否可用
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前是否为wifi连接
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Unlike checkNet, only the type of the active network is tested, not whether it is
        // connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 内置存储卡路径
     */
    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 外部存储是否可用
     */
    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 路径所在分区的可用空间(字节)
     */
    public static long getMemorySize(String path) {
        StatFs stat = new StatFs(path);
        // Multiplies two longs: for example, 1,000,000 free blocks of 4096 bytes give
        // 4,096,000,000 bytes. These Long getters need API level 18 or higher.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so such a file is
        // simply deleted; folders are emptied depth-first because delete fails on a non-empty
        // directory.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        // The result is ignored, so a file that cannot be removed is skipped without notice.
        file.delete();
    }

    /**
     * 服务器返回的相对图片路径转为完整地址
     */
    public static String GetRelPhotoUrl(String url) {
        // Null and absolute http or https URLs pass through unchanged; any other value is appended
        // to the image host as it is, so a relative path needs its own leading slash, for example
        // /img/a.png.
        if (url == null || url.startsWith("http")) {
            return url;
        }
        return PHOTO_HOST + url;
    }

    /**
     * 本机的IPv4地址
     */
    public static String getLocalHostIp() {
        try {
            // Returns the first non-loopback IPv4 address found, in interface order; IPv6
            // addresses are skipped.
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis != null && nis.hasMoreElements(); ) {
                for (Enumeration<InetAddress> ias = nis.nextElement().getInetAddresses(); ias.hasMoreElements(); ) {
                    InetAddress ia = ias.nextElement();
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Falls back to loopback when no address qualifies or the interface list cannot be read.
        return "127.0.0.1";
    }
}
