package com.cynovio.android.pkginfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PackageUtils {
    /**
     * 애플리케이션 명을 반환한다.
     *
     * @param context 애플리케이션 컨텍스트 {@link Context}
     * @return 애플리케이션 명
     */
    @Nullable
    public static String getAppName(@NonNull Context context) {
        // Null when this app's own package cannot be found.
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        if (applicationInfo == null) return null;

        PackageManager pm = context.getPackageManager();
        // The cast fails with ClassCastException if the label is a CharSequence that is not a
        // String, such as styled text.
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    /**
     * 애플리케이션 패키지 이름을 반환한다.
     *
     * @param context 애플리케이션 컨텍스트 {@link Context}
     * @return 애플리케이션 패키지 이름
     */
    public static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }

    /**
     * 앱의 버전 코드를 반환한다.
     *
     * @param context 애플리케이션 컨텍스트 {@link Context}
     * @return 앱의 내부 버전, 패키지 정보가 없으면 0
     */
    public static int getVersionCode(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // 0 is returned both for a missing package and a real version code of 0.
        if (packageInfo == null) return 0;

        return packageInfo.versionCode;
    }

    /**
     * 앱의 버전 이름을 반환한다.
     *
     * @param context 애플리케이션 컨텍스트 {@link Context}
     * @return 앱의 현재 버전을 나타내는 텍스트, 패키지 정보가 없으면 null
     */
    @Nullable
    public static String getVersionName(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) return null;

        return packageInfo.versionName;
    }

    @Nullable
    private static ApplicationInfo getApplicationInfo(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = getPackageName(context);
        try {
            // Flags 0 requests only the basic ApplicationInfo.
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Public despite the helper name; it returns PackageInfo with signatures.
     * NameNotFoundException is printed and turned into null, which every getter above treats as
     * "no package info".
     */
    @SuppressLint("PackageManagerGetSignatures")
    @Nullable
    public static PackageInfo getPackageInfo(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = getPackageName(context);
        try {
            return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
