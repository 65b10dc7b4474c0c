package com.wellevel.mpost.alime.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

import com.wellevel.mpost.alime.prefs.AlimePrefs;

/**
 * device-related functions
 *
 */
public class DeviceUtil {

    private static String TAG = "SystemUtil";


    /**
     * get phone number
     * @param con
     * @return formatted phone number (leading 0 plus the last 9 or 10 digits), empty string for exception
     */
    public static String getPhoneNumber(Context con) {

        // Returns the device line number formatted, or "" if anything along the way throws.
        TelephonyManager tman = (TelephonyManager) con
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        try {

            phoneNumber = tman.getLine1Number();

            // getLine1Number may return null, so the number saved from an earlier call is used
            // instead; a non-null value, even "", replaces the saved one.
            if (phoneNumber == null) {
                phoneNumber = AlimePrefs.getInstance(con).getTelephoneNo();
            } else {
                AlimePrefs.getInstance(con).setTelephoneNo(phoneNumber);
            }

            phoneNumber = formatPhoneNumber(con, phoneNumber);

        } catch (Exception e) {

            phoneNumber = "";
        }

        return phoneNumber;
    }

    /**
     * Format a phone number
     * @param con
     * @param phoneNumber
     * @return formatted phone number (leading 0 plus the last 9 or 10 digits)
     */
    private static String formatPhoneNumber(Context con, String phoneNumber) {
        String temp = "";
        int len = phoneNumber.length();
        int index10 = len - 10;
        int index9 = len - 9;
        if (phoneNumber.contains("+")) {

            temp = phoneNumber.substring(index10, len);

            if ("1".equals(temp.subSequence(0, 1))) {
                phoneNumber = "0" + phoneNumber.substring(index10, len);
            } else {
                phoneNumber = "0" + phoneNumber.substring(index9, len);
            }

        } else {

            // Without "+", numbers of 10 characters or fewer are returned unchanged;
            // "821012345678" becomes "01012345678".
            if (index10 > 0) {
                phoneNumber = "0" + phoneNumber.substring(index10, len);
            }
        }
        return phoneNumber;
    }

    /**
     * delete file recursively
     * @param file
     * @return false if the deletion failed, true otherwise
     */
    public static boolean deleteRecursive(File file) {
        // get file lists
        if (file.isDirectory()) {
            // Children go first because File.delete removes only empty directories; failures on
            // children are not reported except through the parent's delete failing.
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }

        return file.delete();
    }

    /**
     * get current locale
     * @param context
     * @return current locale
     */
    public static String getLocale(Context context) {

        Locale locale = Locale.KOREA;
        // Returns the Locale.toString form, for example "ko_KR".
        String localeString = context.getResources().getConfiguration().locale.toString();

        return localeString;

    }

    /**
     * check installed message cloud
     * @param con
     * @return true if installed, false otherwise
     */
    public static boolean hasMessageCloud(Context con) {

        boolean result = false;

        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = con.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES);
        // The whole list is scanned even after a match; the result only depends on whether one
        // exists.
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.wellevel.messagecloud")) {

                result = true;
            }
        }

        return result;

    }

    /**
     * Check if network is available
     *
     * @param con
     * @return true if WiFi, mobile or WiMAX connection available
     */
    public static boolean isNetworkAvailable(Context con) {

        boolean result = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo is null with no default network; connected types other than WiFi,
        // mobile and WiMAX report false.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:            //wifi
                case ConnectivityManager.TYPE_MOBILE:        //mobile connection
                case ConnectivityManager.TYPE_WIMAX:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }

        }

        return result;
    }
}
