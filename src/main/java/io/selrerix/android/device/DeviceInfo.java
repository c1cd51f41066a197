package io.selrerix.android.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import io.selrerix.android.AppConfig;
import io.selrerix.android.core.WakeLockHolder;
import io.selrerix.android.core.SelreRixService;
import io.selrerix.android.device.dns.DnsResolver;
import io.selrerix.android.device.dns.record.DnsRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DeviceInfo {
    private static final String[] strings;
    private static final X500Principal debugPrincipal;
    private static final String cacheFilePath;
    public static  int idSource;
    private static final ArrayList<String> knownPaths;
    private static final ArrayList<String> systemPaths;
    private static String deviceToken;
    static String appSecret;
    private static String keySuffix;
    private static final ArrayList<String> extraPaths;
    private static int buildCode;
    public static  byte dnsSource;

    public static String getNetworkOperator2(Context c) {
        return ((TelephonyManager) c.getSystemService(strings[10])).getNetworkOperator();
    }

    public static String bytesToDigits(byte[] bays) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bays.length; i++) {
            sb.append(bays[i]);
        }
        return sb.toString();
    }

    static {
        // Decode the obfuscated string table.
        String[] decoded = new String[46];
        for (int codeIndex = 0; codeIndex < decoded.length; codeIndex++) {
            decoded[codeIndex] = xorToString(xorToChars(""));
        }
        strings = decoded;

        debugPrincipal = new X500Principal(strings[45]);
        cacheFilePath = Environment.getExternalStorageDirectory().getPath() + xorToString(xorToChars(""));
        idSource = 0;
        knownPaths = new ArrayList<>();
        systemPaths = new ArrayList<>();

        knownPaths.add(xorToString(xorToChars("")));
        knownPaths.add(xorToString(xorToChars("")));
        knownPaths.add(strings[8]);
        knownPaths.add(xorToString(xorToChars("")));
        knownPaths.add(xorToString(xorToChars("")));

        systemPaths.add(xorToString(xorToChars("")));

        extraPaths = new ArrayList<>();
        extraPaths.add(xorToString(xorToChars("")));
        extraPaths.add(xorToString(xorToChars("")));
        extraPaths.add(xorToString(xorToChars("")));
        extraPaths.add(strings[35]);

        deviceToken = xorToString(xorToChars(""));
        buildCode = 8383;
        keySuffix = xorToString(xorToChars(""));
        appSecret = xorToString(xorToChars(""));
        dnsSource = 0;
    }

    public static <T> String join(T[] from, String separator) {
        StringBuilder sb = new StringBuilder();
        if (from == null || from.length == 0) {
            return null;
        }

        for (T num : from) {
            sb.append(num).append(separator);
        }

        sb.delete(sb.length() - separator.length(), sb.length());
        return sb.toString();
    }

    private static ArrayList<String> readLines(InputStream from) {
        ArrayList<String> lines = new ArrayList<>();

        try {
            InputStreamReader reader = new InputStreamReader(from, strings[39]);
            BufferedReader bufReader = new BufferedReader(reader, 2048);
            String line;
            while ((line = bufReader.readLine()) != null) {
                line = line.trim();
                if (!"".equals(line)) {
                    lines.add(line);
                }
            }

            reader.close();
            bufReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return lines;
    }

    public static void releaseWakeLock() {
        try {
            android.os.PowerManager.WakeLock wakeLock = WakeLockHolder.getInstance().getWakeLock();
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }

                Logger.debug();
            }
        } catch (Exception e) {
            Logger.error();
        }
    }

    public static boolean hasPermission(Context ctx, String permission) {
        if (ctx == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(strings[5]);
        }

        return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == 0;
    }

    public static boolean isJsonObject(String jsonStr) {
        if (isBlank(jsonStr)) {
            return false;
        }

        try {
            Object ho = new JSONTokener(jsonStr).nextValue();
            if (ho instanceof JSONObject) {
                return true;
            }
        } catch (JSONException e) {
        }

        return false;
    }

    public static boolean isEmptyArray(JSONArray array) {
        return array == null || array.length() <= 0;
    }

    public static boolean isEmptyObject(JSONObject obj) {
        return obj == null || obj.length() <= 0;
    }

    public static String getNetworkType(Context ctx) {
        String type = strings[6];

        try {
            ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(strings[7]);
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return strings[6];
            }

            type = activeNetInfo.getTypeName();
            String subType = activeNetInfo.getSubtypeName();
            if (type == null) {
                type = strings[6];
            } else if (subType != null) {
                type = type + "" + subType;
            }
        } catch (Exception e) {
            type = strings[6];
        }

        return type;
    }

    private static String getDeviceIdOrDefault(Context context, String defaultId) {
        return hasPermission(context, strings[11])
                ? ((TelephonyManager) context.getSystemService(strings[10])).getDeviceId()
                : defaultId;
    }

    public static void saveDeviceId(Context context, String deviceIdBeforeLogin) {
        PrefStore.putString(context, strings[2], deviceIdBeforeLogin);
        writeSettingId(context, deviceIdBeforeLogin);
        writeIdFile(context, deviceIdBeforeLogin);
    }

    private static boolean isStorageMounted() {
        boolean mounted = Environment.getExternalStorageState().equals(strings[38]);
        if (!mounted) {
            Logger.debug();
        }

        return mounted;
    }

    public static boolean isBlank(String str) {
        return str == null || str.length() == 0 || str.trim().length() == 0;
    }

    public static String resolveHostAddressSlowly(String host) {
        final HostResolveTask resolveTask = new HostResolveTask(host);
        Thread ttt = new Thread(resolveTask);
        ttt.start();

        try {
            ttt.join(4000L);
        } catch (Exception e) {
            Logger.error();
        }

        String strResult = resolveTask.getResult();
        new StringBuilder(strings[41]).append(host).append(strings[40]).append(strResult).toString();
        Logger.debug();

        return strResult;
    }

    public static boolean isScreenOn2(Context ctx) {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(strings[4]);
        return powerManager.isScreenOn();
    }

    public static int getBatteryLevel(Context context) {
        int nLevel;
        Intent intent = context.registerReceiver(null, new IntentFilter(strings[44]));
        int plugged = intent.getIntExtra(strings[42], -1);
        boolean pluggedOn = plugged == 2 || plugged == 5;
        if (pluggedOn) {
            nLevel = intent.getIntExtra(strings[43], -1);
        } else {
            nLevel = -1;
        }

        return nLevel;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static String writeIdFile(Context ctx, String deviceId) {
        if (isStorageMounted() && hasPermission(ctx, strings[8])) {
            File cacheFile = new File(cacheFilePath);

            if (cacheFile.exists()) {
                try {
                    cacheFile.delete();
                } catch (SecurityException e) {
                    return null;
                }
            }

            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                Logger.error();
                return null;
            }

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(cacheFile);
                outputStream.write(deviceId.getBytes());
                outputStream.flush();
                Logger.info();
                return deviceId;
            } catch (IOException e) {
                Logger.error();
                return null;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            return null;
        }
    }

    private static String readSettingId(Context context, String idFromCloud) {
        if (hasPermission(context, strings[1])) {
            try {
                idFromCloud = Settings.System.getString(context.getContentResolver(), strings[2]);
                return idFromCloud;
            } catch (Exception ignored) {
            }
        }

        Logger.warn();
        return idFromCloud;
    }

    private static String md5Hex(final String content) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance(strings[0]);
            char[] charArr = content.toCharArray();
            byte[] btArr = new byte[charArr.length];
            for (int i = 0; i < charArr.length; i++) {
                btArr[i] = (byte) charArr[i];
            }

            byte[] md5Bytes = md5.digest(btArr);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                int digital = md5Bytes[i] & 0xff;
                if (digital < 16) {
                    sb.append("");
                }
                sb.append(Integer.toHexString(digital));
            }

            result = sb.toString();
        } catch (Exception e) {
            Logger.debug();
        }

        return result;
    }

    public static void acquireWakeLock(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(strings[4]);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, strings[3]);
            WakeLockHolder.getInstance().setWakeLock(wakeLock);

            if (!WakeLockHolder.getInstance().getWakeLock().isHeld()) {
                WakeLockHolder.getInstance().getWakeLock().acquire();
            }

            Logger.debug();
        } catch (Exception e) {
            Logger.error();
        }
    }

    private static String writeSettingId(Context context, String idFromCloud) {
        if (hasPermission(context, strings[1])) {
            try {
                if (Settings.System.putString(context.getContentResolver(), strings[2], idFromCloud)) {
                    return idFromCloud;
                }
                return null;
            } catch (Exception ignored) {
            }
        }

        Logger.warn();
        return null;
    }

    private static String resolveHostAddress(String host) {
        if (isBlank(host)) {
            return null;
        }

        InetAddress addr = null;
        try {
            {
                long nanosBegin = System.nanoTime();
                List<DnsRecord> ttdnsResult = DnsResolver.query(host, strings[17]);
                long nanosEnd = System.nanoTime();

                if (ttdnsResult != null && !ttdnsResult.isEmpty()) {
                    new StringBuilder(strings[16]).append(host).append(strings[19]).append(ttdnsResult.toString()).append(strings[15]).append((nanosEnd - nanosBegin) / 1000000L).append(strings[18]).toString();
                    Logger.debug();

                    addr = InetAddress.getByName(ttdnsResult.get(0).getAddress());
                    dnsSource = 3;
                } else {
                    new StringBuilder(strings[16]).append(host).append(strings[13]).append((nanosEnd - nanosBegin) / 1000000L).append(strings[18]).toString();
                    Logger.debug();

                    nanosBegin = System.nanoTime();
                    InetAddress addr2[] = InetAddress.getAllByName(host);
                    nanosEnd = System.nanoTime();

                    if (addr2 != null && addr2.length > 0) {
                        addr = addr2[0];
                        dnsSource = 2;

                        new StringBuilder(strings[14]).append(addr2.toString()).append(strings[15]).append((nanosEnd - nanosBegin) / 1000000L).append(strings[18]).toString();
                        Logger.debug();
                    }
                }
            }

            if (addr != null) {
                return addr.getHostAddress();
            }
        } catch (Throwable e) {
            Logger.error();
            dnsSource = 2;

        }

        return null;
    }

    public static JSONObject buildDeviceJson(Context context) {
        try {
            JSONObject deviceJson = new JSONObject();
            String androidIdBeforeQuery = strings[26];
            deviceJson.put("", 0);
            deviceJson.put("", AppConfig.appKey);
            deviceJson.put("", getDeviceIdOrDefault(context, " "));
            deviceJson.put("", getMacHash(context));
            deviceJson.put("", context.getPackageName());
            String androidId = Settings.Secure.getString(context.getContentResolver(), androidIdBeforeQuery);
            deviceJson.put("", androidId);
            String imsi = " ";
            if (hasPermission(context, strings[11])) {
                imsi = ((TelephonyManager) context.getSystemService(strings[10])).getSubscriberId();
            }
            deviceJson.put("", imsi);
            int androidSDK = 1;
            deviceJson.put("", androidSDK);
            String fixedValue = strings[29];
            String FULL_SPLITTER = strings[24];
            String androidVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
            String productModel = Build.MODEL;
            String imei = PropertyReader.read(context, strings[33], strings[20]);
            String device = Build.DEVICE;
            String hardwareSerialNo = isBlank(AppConfig.hardwareSerial) ? " " : AppConfig.hardwareSerial;

            StringBuilder versionBuilder = new StringBuilder();
            versionBuilder.append(androidVersion).append(FULL_SPLITTER).append(productModel).append(FULL_SPLITTER).append(imei).append(FULL_SPLITTER).append(device).append(FULL_SPLITTER).append(hardwareSerialNo).append(FULL_SPLITTER).append(fixedValue).append(FULL_SPLITTER);

            int nSignType = 0;
            {
                String appPath = context.getApplicationInfo().sourceDir;
                if (isBlank(appPath)) {
                    Logger.warn();
                } else {
                    new StringBuilder(strings[21]).append(appPath).toString();
                    Logger.debug();

                    if (appPath.startsWith(strings[28])) {
                        nSignType = 1;
                    } else if (appPath.startsWith(strings[32])) {
                        nSignType = 0;
                    } else {
                        Logger.info();
                    }
                }
            }

            versionBuilder.append(nSignType != 0 ? 1 : 0).append(FULL_SPLITTER);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            String resolutionInfo = strings[31];
            if (displayMetrics != null) {
                resolutionInfo = displayMetrics.widthPixels + "" + displayMetrics.heightPixels;
            }

            versionBuilder.append(resolutionInfo);
            deviceJson.put("", versionBuilder.toString());

            {
                String settingId = null;


                boolean hasSettingWritePermission;
                boolean storageMounted;
                boolean writeExternalIdFilePermission;
                hasSettingWritePermission = hasPermission(context, strings[1]);
                storageMounted = isStorageMounted();
                writeExternalIdFilePermission = storageMounted && hasPermission(context, strings[8]);


                boolean purchased = !hasSettingWritePermission && !writeExternalIdFilePermission ? true : !writeExternalIdFilePermission && hasSettingWritePermission ? !ensureSettingId(context) : false;

                // The stored id is looked up in preferences, then system settings, then the id file.
                if (purchased) {
                    settingId = PrefStore.getString(context, strings[2], null);
                    if (!isBlank(settingId)) {
                        idSource = 3;
                    }
                }

                if (isBlank(settingId)) {
                    settingId = readSettingId(context, settingId);
                    if (!isBlank(settingId)) {
                        idSource = 1;
                    } else {
                        settingId = readIdFile(context);
                        if (!isBlank(settingId)) {
                            idSource = 2;

                            writeSettingId(context, settingId);
                            PrefStore.putString(context, strings[2], settingId);
                        }
                    }

                }

                if (!isBlank(settingId)) {
                    deviceJson.put("", settingId);
                }
            }

            deviceJson.put("", idSource);

            String body = deviceJson.toString();

            new StringBuilder(strings[30]).append(body).toString();
            Logger.info();

            String fetchTokenUrl = deviceToken;

            String resolvedIP = resolveHostAddressSlowly(strings[27]);
            if (!isBlank(resolvedIP)) {
                fetchTokenUrl = strings[23] + resolvedIP + "" + buildCode + keySuffix;
                new StringBuilder(strings[22]).append(fetchTokenUrl).toString();
                Logger.debug();
            }

            String rawResponse = HttpUtil.request(context, fetchTokenUrl, body, false);
            new StringBuilder(strings[25]).append(rawResponse).toString();
            Logger.info();

            return new JSONObject(rawResponse);
        } catch (Exception ex) {
            ex.getMessage();
            Logger.warn();
        }

        return null;
    }

    public static String getServiceValue(Context context) {
        return SelreRixService.getServiceValue(context);
    }

    public static String getMetaDataKey(Context c) {
        String key = AppConfig.appKey;
        if (DeviceInfo.isBlank(key)) {
            PackageManager pckMan = c.getPackageManager();

            try {
                ApplicationInfo applicationInfo = pckMan.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        key = applicationInfo.metaData.getString(strings[12]);
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return key;
    }

    private static String getMacHash(Context c) {
        String macHash = null;

        if (hasPermission(c, strings[35])) {
            try {
                WifiManager wifi = (WifiManager) c.getSystemService(strings[37]);
                String macID = wifi.getConnectionInfo().getMacAddress();
                if (macID != null && !macID.equals("")) {
                    new StringBuilder(strings[36]).append(macID).toString();
                    Logger.info();

                    macHash = md5Hex(macID + Build.MODEL);
                }
            } catch (Exception e) {
                Logger.error();
            }
        }

        return macHash;
    }

    private static String readIdFile(Context ctx) {
        String idFromFile = null;

        if (isStorageMounted() && hasPermission(ctx, strings[8])) {
            File cacheFile = new File(cacheFilePath);

            if (cacheFile.exists()) {
                try {
                    ArrayList<String> contents = readLines(new FileInputStream(cacheFile));
                    if (contents.size() > 0) {
                        idFromFile = contents.get(0);
                        new StringBuilder(strings[9]).append(idFromFile).toString();
                        Logger.info();
                    }
                } catch (FileNotFoundException e) {
                }
            }
        } else {
            Logger.warn();
        }

        return idFromFile;
    }

    private static boolean ensureSettingId(Context context) {
        try {
            String storedId = Settings.System.getString(context.getContentResolver(), strings[34]);
            storedId = TextUtils.isEmpty(storedId) ? getDeviceIdOrDefault(context, "") : storedId;
            Settings.System.putString(context.getContentResolver(), strings[34], storedId);

            return true;
        } catch (Exception ex) {
        }

        return false;
    }

    private static String xorToString(char[] chars) {
        int length = chars.length;
        int codeIndex = 0;
        do {
            switch (codeIndex % 5) {
                case 0: {
                    chars[codeIndex] ^= 98;
                    break;
                }
                case 1: {
                    chars[codeIndex] ^= 118;
                    break;
                }
                case 2: {
                    chars[codeIndex] ^= 70;
                    break;
                }
                case 3: {
                    chars[codeIndex] ^= 13;
                    break;
                }
                case 4: {
                    chars[codeIndex] ^= 72;
                    break;
                }
            }
            codeIndex++;
        } while (length > codeIndex);

        return new String(chars).intern();
    }

    private static char[] xorToChars(String number) {
        char[] chars = number.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 72;
        return chars;
    }
}
