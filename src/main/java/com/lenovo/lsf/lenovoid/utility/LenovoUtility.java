/*
 * Helper routines for account and device checks: several methods probe two installed packages
 * through PackageManager and decide feature support and which account type string to use from
 * whether those packages exist and are enabled and from one package's version code.
 * hasLenovoAccount combines those probes with a settings bean and with stored or system accounts.
 * Other helpers hash a certificate's public-key modulus with MD5, convert dp to pixels, and save
 * or load bitmaps under a dot-prefixed folder of app storage. A static country prefix and name are
 * shared process-wide through setters and getters, and stripCountryCode depends on the current
 * prefix.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.data.AccountStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class LenovoUtility {
    /**
     * Shared mutable state for the whole process; setCountryCodePrefix replaces it, and
     * stripCountryCode uses only its length, not its text.
     */
    private static String countryCodePrefix = "+86";
    private static String countryName = "中国";

    /**
     * Parses the text form of the certificate's public key rather than the key's fields. The
     * modulus is cut from a "modulus: " line ending at the next newline, or else from a "modulus="
     * entry ending at the next comma, and that text is hashed with md5Hex. Returns null if the
     * bytes are not a parseable X.509 certificate.
     */
    public static String getPublicKeyModulus(byte[] certBytes) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certBytes));
            String pubKey = cert.getPublicKey().toString();
            int modulusBegin = pubKey.indexOf("modulus: ");
            if (modulusBegin > 0) {
                String modulus = pubKey.substring(modulusBegin + "modulus: ".length(), pubKey.indexOf("\n", pubKey.indexOf("modulus:")));
                return md5Hex(modulus);
            }
            int modulusBegin2 = pubKey.indexOf("modulus=");
            if (modulusBegin2 > 0) {
                String modulus2 = pubKey.substring(modulusBegin2 + "modulus=".length(), pubKey.indexOf(",", pubKey.indexOf("modulus=")));
                return md5Hex(modulus2);
            }
            // no modulus found: hash the whole key description
            return md5Hex(pubKey);
        } catch (CertificateException e) {
            LogUtil.log("Utility", e.getMessage());
            return null;
        }
    }

    /**
     * Returns the LSF account type only when the caller is not the user package, the user package
     * is missing or disabled, and the LSF package is installed and enabled; every other case gives
     * the user account type.
     */
    public static String getAccountPackageName(Context context) {
        if ("com.lenovo.lsf.user".equals(context.getPackageName())) {
            return "com.lenovo.lsf.user.account";
        }
        if (isUserPackageInstalled(context)) {
            return "com.lenovo.lsf.user.account";
        }
        return isLsfInstalled(context) ? "com.lenovo.lsf.account" : "com.lenovo.lsf.user.account";
    }

    /**
     * Yields 0 when the package is missing, disabled or has no info, so every version threshold
     * check below fails in those cases.
     */
    private static int getLsfVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            if (pkgInfo != null) {
                if (!pkgInfo.applicationInfo.enabled) {
                    return 0;
                }
                int versionCode = pkgInfo.versionCode;
                return versionCode;
            }
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getAccountType(String account) {
        boolean isEmailLogin = account != null && account.contains("@");
        return isEmailLogin ? 2 : 1;
    }

    /**
     * A null or empty account counts as a USS account. Otherwise the first three characters are
     * compared, ignoring case; a shorter account is not one.
     */
    public static boolean isUssAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return true;
        }
        return account.regionMatches(true, 0, "USS", 0, 3);
    }

    /**
     * An enabled user package is enough; otherwise the LSF version must be strictly above the
     * threshold, so 4500000 gives false and 4500001 gives true.
     */
    public static boolean supportsContactSync(Context context) {
        if (isUserPackageInstalled(context)) {
            return true;
        }
        int lsfVersionCode = getLsfVersionCode(context);
        return lsfVersionCode > 4500000;
    }

    /**
     * Uses the same test and threshold as supportsContactSync.
     */
    public static boolean supportsAccountLogin(Context context) {
        if (isUserPackageInstalled(context)) {
            return true;
        }
        int lsfVersionCode = getLsfVersionCode(context);
        return lsfVersionCode > 4500000;
    }

    /**
     * Same rule as supportsContactSync with a higher threshold: version 4600000 passes
     * supportsAccountLogin but fails here, because this check needs more than 4721900.
     */
    public static boolean supportsLongTermToken(Context context) {
        if (isUserPackageInstalled(context)) {
            return true;
        }
        int lsfVersionCode = getLsfVersionCode(context);
        return lsfVersionCode > 4721900;
    }

    /**
     * Counts as installed only when the package is found and its application is enabled; a missing
     * package gives false rather than an exception.
     */
    public static boolean isUserPackageInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pgkInfo = pm.getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES);
            return pgkInfo != null && pgkInfo.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the stream on the calling thread and blocks until decoding finishes. Any exception,
     * such as a malformed URL or a network failure, gives null, and try-with-resources closes the
     * stream.
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        try {
            URL saveFileUrl = new URL(url);
            try (InputStream in = saveFileUrl.openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies the same enabled test as isUserPackageInstalled to the LSF package.
     */
    public static boolean isLsfInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pgkInfo = pm.getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            if (pgkInfo != null) {
                return pgkInfo.applicationInfo.enabled;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Changes the prefix for every later stripCountryCode call in the process.
     */
    public static void setCountryCodePrefix(String code) {
        countryCodePrefix = code;
    }

    public static void setCountryName(String name) {
        countryName = name;
    }

    /**
     * Input containing "@" is returned unchanged. Other input loses as many leading characters as
     * the prefix has, without comparing them: with "+86", "+86123" becomes "123". A string shorter
     * than the prefix throws StringIndexOutOfBoundsException.
     */
    public static String stripCountryCode(String phone) {
        if (!phone.contains("@")) {
            return phone.substring(countryCodePrefix.length());
        }
        return phone;
    }

    public static String getCountryName() {
        return countryName;
    }

    /**
     * Matches exactly and case-sensitively, so "google" gives 5 but "Google" gives 0; unknown
     * names give 0, and a null platform throws NullPointerException.
     */
    public static int getThirdPartyType(String platform) {
        if (platform.equals("google")) {
            return 5;
        }
        if (platform.equals("facebook")) {
            return 6;
        }
        if (platform.equals("sina")) {
            return 3;
        }
        if (platform.equals("qqsns")) {
            return 4;
        }
        return 0;
    }

    /**
     * Decides in stages. A caller that is itself the user package gets false. If the user package
     * is enabled, its settings decide; otherwise the LSF package must be enabled and its version
     * name must not start with one of the listed prefixes. In either branch a null settings bean
     * means true, a non-half-contact setting returns is_contect_apk, and half-contact mode with
     * stored account names returns false. Only half-contact mode with no stored names falls
     * through to the system account check. Any exception in these checks, such as a null
     * versionName, gives false.
     */
    public static boolean hasLenovoAccount(Context context) {
        try {
            if ("com.lenovo.lsf.user".equals(context.getPackageName())) {
                return false;
            }
            PackageManager pm = context.getPackageManager();
            boolean userPackageEnabled = false;
            try {
                PackageInfo pgkInfo = pm.getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES);
                if (pgkInfo != null && pgkInfo.applicationInfo.enabled) {
                    userPackageEnabled = true;
                    LenovoSetBean lenovoSetBean = LenovoSetReader.read(context);
                    if (lenovoSetBean == null) {
                        return true;
                    }
                    if (!lenovoSetBean.half_contact_apk) {
                        return lenovoSetBean.is_contect_apk;
                    }
                    String[] accountNames = AccountStore.getAccountNames(context);
                    if (accountNames != null && accountNames.length > 0) {
                        return false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Reached when the user package is missing or disabled; a missing LSF package then
            // ends with false.
            if (!userPackageEnabled) {
                try {
                    PackageInfo pgkInfo = pm.getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
                    if (pgkInfo == null || !pgkInfo.applicationInfo.enabled || pgkInfo.versionName.startsWith("V3.5.") || pgkInfo.versionName.startsWith("V4.0.0.") || pgkInfo.versionName.startsWith("V4.0.5.")) {
                        return false;
                    }
                    LenovoSetBean lenovoSetBean = LenovoSetReader.read(context);
                    if (lenovoSetBean == null) {
                        return true;
                    }
                    if (!lenovoSetBean.half_contact_apk) {
                        return lenovoSetBean.is_contect_apk;
                    }
                    String[] accountNames = AccountStore.getAccountNames(context);
                    if (accountNames != null && accountNames.length > 0) {
                        return false;
                    }
                } catch (PackageManager.NameNotFoundException e2) {
                    return false;
                }
            }
        } catch (Exception e3) {
            return false;
        }
        // half contact mode without stored account names: look at the system accounts
        try {
            // 0 is PackageManager.PERMISSION_GRANTED; without the permission no lookup is made and
            // the result is false. Accounts are searched by the type that getAccountPackageName
            // picks, so the package probes also decide which accounts count.
            if (context.checkSelfPermission("android.permission.GET_ACCOUNTS") == 0) {
                AccountManager accountManager = AccountManager.get(context);
                String accPackageName = getAccountPackageName(context);
                Account[] accounts = accountManager.getAccountsByType(accPackageName);
                if (accounts != null && accounts.length > 0) {
                    return true;
                }
            }
        } catch (Exception e4) {
        }
        return false;
    }

    /**
     * Hashes the UTF-8 bytes and writes each digest byte as two lowercase hex digits; the padding
     * zero turns byte 0x0a into "0a". It keeps characters 8 to 23 of the 32-character result,
     * which are the middle 8 bytes as 16 hex digits. Returns null if MD5 or UTF-8 is unavailable.
     */
    private static String md5Hex(String message) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.log("Utility", e.getMessage());
            md = null;
        }
        if (md == null) {
            return null;
        }
        try {
            md.update(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            return null;
        }
        byte[] bArray = md.digest();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bArray.length; i++) {
            if ((bArray[i] & 255) < 16) {
                sb.append("0");
            }
            sb.append(Long.toString(bArray[i] & 255, 16));
        }
        return sb.toString().substring(8, 24);
    }

    /**
     * Adds 0.5 before the int cast so positive results round to the nearest integer: with density
     * 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, cast to 21.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * Uses internal files on API 21 and up and app external files below that, and returns silently
     * if the bitmap, context or directory is null. Any existing file of that name is deleted and
     * recreated. IO failures are swallowed after the stream is closed, while other throwables
     * close the stream and are rethrown.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String imageName) {
        File fileDirectory;
        if (bitmap == null || context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileDirectory = context.getFilesDir();
        } else {
            fileDirectory = context.getExternalFilesDir(null);
        }
        if (fileDirectory == null) {
            return;
        }
        File dir = new File(fileDirectory.getPath() + "/.lenovo/");
        File file = new File(fileDirectory.getPath() + "/.lenovo/" + imageName + ".jpg");
        FileOutputStream out = null;
        try {
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                out = new FileOutputStream(file);
                // Encodes as PNG, where the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                try {
                    out.close();
                } catch (IOException e) {
                }
            } catch (FileNotFoundException e2) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (IOException e4) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e5) {
                    }
                }
            }
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e6) {
                }
            }
            throw th;
        }
    }

    /**
     * Picks the directory with the same API check as saveBitmap, so a saved image is found.
     * Returns null for a null context or a missing directory or file; BitmapFactory also gives
     * null for contents it cannot decode.
     */
    public static Bitmap loadBitmap(Context context, String imageName) {
        File fileDirectory;
        if (context == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileDirectory = context.getFilesDir();
        } else {
            fileDirectory = context.getExternalFilesDir(null);
        }
        if (fileDirectory == null) {
            return null;
        }
        File file = new File(fileDirectory.getPath() + "/.lenovo/" + imageName + ".jpg");
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(fileDirectory.getPath() + "/.lenovo/" + imageName + ".jpg");
    }

    public static String getCountryCodePrefix() {
        return countryCodePrefix;
    }
}
