/*
 * Collects the device's IMEI and IMSI values by trying several telephony lookups in turn and
 * pooling whatever each returns. getImeiList and getImsiList first query each name in
 * mServiceNames through TelephonyManagerFactory. They then call four reflection-based helpers,
 * each of which reads two slots. Every candidate must pass validNumber, which keeps strings of 11
 * to 19 characters that are not a single repeated character, and a HashMap then removes
 * duplicates. Each helper catches its own exceptions and returns null, so a failing lookup adds
 * nothing. Two small getters also expose the network operator name and the SIM operator code.
 */
package com.u8.control;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SIM卡信息
 */

public class SimInfoUtils {
    /**
     * Selector values passed as imeiOrImsi to the slot helpers to choose between device-id and
     * subscriber-id lookups.
     */
    private static final int SIM_INFO_TYPE_IMEI = 0;
    private static final int SIM_INFO_TYPE_IMSI = 1;
    /**
     * Marker in mServiceNames that TelephonyManagerFactory does not hand to getSystemService
     * directly; it asks PhoneFactory.getServiceName for a service name instead.
     */
    private static final String SPREAD_DOUBLE_SIM_SERVICE_NAME = "SpreadDoubleSim";

    /**
     * Service names tried in order by method 1 of both list getters; a name that yields no
     * TelephonyManager is skipped.
     */
    private static String[] mServiceNames = new String[]{
            "phone",	// 单卡的通用名称
            "phone1",
            "phone2",
            SPREAD_DOUBLE_SIM_SERVICE_NAME,
    };


    /**
     * 查询安卓L及以上双卡设备
     */
    private static List<String> getAndroidLDoubleSimNumber(Context context, int imeiOrImsi) {
        try {

            TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager == null) {
                return null;
            }

            int instanceSlot1;
            int instanceSlot2;
            // Slot ids come from PhoneConstants.SIM_ID_1 and SIM_ID_2 when readable, otherwise 0
            // and 1. If the class itself cannot be loaded, Class.forName throws past the inner try
            // and the method returns null.
            Class<?> cPhoneConstants = Class.forName("com.android.internal.telephony.PhoneConstants");
            try {
                Field simIdSlot1 = cPhoneConstants.getField("SIM_ID_1");
                simIdSlot1.setAccessible(true);
                instanceSlot1 = (Integer) simIdSlot1.get(null);

                Field simIdSlot2 = cPhoneConstants.getField("SIM_ID_2");
                simIdSlot2.setAccessible(true);
                instanceSlot2 = (Integer) simIdSlot2.get(null);
            } catch (Exception ex) {
                instanceSlot1 = 0;
                instanceSlot2 = 1;
            }

            String number1 = "";
            String number2 = "";

            if (imeiOrImsi == SIM_INFO_TYPE_IMEI) {    // imei
                // Calls the getDeviceId(int) overload once per slot. A null from either slot makes
                // trim() throw, so the outer catch returns null for both slots.
                Method getNumberMethod = TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);
                number1 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot1);
                number1 = number1.trim();
                number2 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot2);
                number2 = number2.trim();

            } else if (imeiOrImsi == SIM_INFO_TYPE_IMSI) {    // imsi
                Method getNumberMethod = TelephonyManager.class.getDeclaredMethod("getSubscriberId", int.class);
                number1 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot1);
                number1 = number1.trim();
                number2 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot2);
                number2 = number2.trim();
            }

            // Each slot is added only if validNumber accepts it, so the list holds zero, one or
            // two entries. If both slots report the same value, it appears twice here; the
            // caller's map removes the duplicate.
            List<String> result = new ArrayList<String>();
            if (validNumber(number1)) {
                result.add(number1);
            }
            if (validNumber(number2)) {
                result.add(number2);
            }

            return result;

        } catch (Exception ignored) {
        }

        // Reached only after an exception; callers treat null the same as an empty list.
        return null;
    }


    /**
     * 查询IMEI列表
     */
    public static List<String> getImeiList(Context context) {

        // The keys of this map are the deduplicated IMEIs; the empty-string values are never read.
        Map<String, String> mapImei = new HashMap<String, String>();
        List<String> result = new ArrayList<String>();

        // Gathers raw candidates from all five methods before the final filter, so the same IMEI
        // can appear several times, for example when phone and phone1 resolve to the same manager.
        List<String> listTelephonyImei = new ArrayList<String>();

        // method 1
        try {
            // The try wraps the whole loop, so one exception stops the remaining service names,
            // but IMEIs already gathered stay in the list.
            for (String serviceName : mServiceNames) {
                TelephonyManager tm = TelephonyManagerFactory.factory(context, serviceName);
                if (tm != null) {
                    String imei = tm.getDeviceId();
                    // The check uses the trimmed value, but the untrimmed string is stored and
                    // later becomes the map key.
                    if (imei != null && validNumber(imei.trim())) {
                        listTelephonyImei.add(imei);
                    }
                }
            }
        } catch (Exception ignored) {

        }

        // method 2
        List<String> list = getQualcommDoubleSimNumber(context, SIM_INFO_TYPE_IMEI);
        if (list != null && list.size() > 0) {
            listTelephonyImei.addAll(list);
        }

        // method 3
        list = getMtkDoubleSimNumber(context, SIM_INFO_TYPE_IMEI);
        if (list != null && list.size() > 0) {
            listTelephonyImei.addAll(list);
        }

        // method 4
        list = getMtkSecondDoubleSimNumber(context, SIM_INFO_TYPE_IMEI);
        if (list != null && list.size() > 0) {
            listTelephonyImei.addAll(list);
        }

        // method 5
        list = getAndroidLDoubleSimNumber(context, SIM_INFO_TYPE_IMEI);
        if (list != null && list.size() > 0) {
            listTelephonyImei.addAll(list);
        }

        // Re-checks every candidate and inserts it as a map key, so an IMEI reported by three
        // methods ends up once in the result.
        for (String s : listTelephonyImei) {
            if (s != null && validNumber(s.trim())) {
                mapImei.put(s, "");
            }
        }

        // HashMap iteration order is unspecified, so the returned list does not follow slot or
        // method order.
        for (String key : mapImei.keySet()) {
            result.add(key);
        }

        // Never null: if every method fails, the list is simply empty.
        return result;
    }

    /**
     * 查询IMSI列表
     */
    public static List<String> getImsiList(Context context) {
        Map<String, String> mapImsi = new HashMap<String, String>();
        List<String> result = new ArrayList<String>();


        // Same five-method pooling as getImeiList, here with subscriber ids; duplicates are
        // collapsed by mapImsi below.
        List<String> listTelephonyImsi = new ArrayList<String>();

        // method 1
        try {
            // One exception ends the loop early, but IMSIs already added are kept.
            for (String serviceName : mServiceNames) {
                TelephonyManager tm = TelephonyManagerFactory.factory(context, serviceName);
                if (tm != null) {
                    String imsi = tm.getSubscriberId();
                    if (imsi != null && validNumber(imsi.trim())) {
                        listTelephonyImsi.add(imsi);
                    }
                }
            }
        } catch (Exception ignored) {

        }

        // method 2
        List<String> list = getQualcommDoubleSimNumber(context, SIM_INFO_TYPE_IMSI);
        if (list != null && list.size() > 0) {
            listTelephonyImsi.addAll(list);
        }

        // method 3
        list = getMtkDoubleSimNumber(context, SIM_INFO_TYPE_IMSI);
        if (list != null && list.size() > 0) {
            listTelephonyImsi.addAll(list);
        }


        // method 4
        list = getMtkSecondDoubleSimNumber(context, SIM_INFO_TYPE_IMSI);
        if (list != null && list.size() > 0) {
            listTelephonyImsi.addAll(list);
        }


        // method 5
        list = getAndroidLDoubleSimNumber(context, SIM_INFO_TYPE_IMSI);
        if (list != null && list.size() > 0) {
            listTelephonyImsi.addAll(list);
        }

        // Re-validates each candidate before deduplicating it through the map keys.
        for (String s : listTelephonyImsi) {
            if (s != null && validNumber(s.trim())) {
                mapImsi.put(s, "");
            }
        }

        for (String key : mapImsi.keySet()) {
            result.add(key);
        }

        // Never null; the order is whatever the HashMap key set yields.
        return result;
    }

    /**
     * 查询MTK厂商双卡设备
     */
    private static List<String> getMtkDoubleSimNumber(Context context, int imeiOrImsi) {
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager == null) {
                return null;
            }

            int instanceSlot1;
            int instanceSlot2;
            // Slot ids are read from Phone.GEMINI_SIM_1 and GEMINI_SIM_2, falling back to 0 and 1
            // if either field cannot be read.
            Class<?> cPhone = Class.forName("com.android.internal.telephony.Phone");
            try {
                Field GEMINI_SIM_1 = cPhone.getField("GEMINI_SIM_1");
                GEMINI_SIM_1.setAccessible(true);
                instanceSlot1 = (Integer) GEMINI_SIM_1.get(null);

                Field GEMINI_SIM_2 = cPhone.getField("GEMINI_SIM_2");
                GEMINI_SIM_2.setAccessible(true);
                instanceSlot2 = (Integer) GEMINI_SIM_2.get(null);

            } catch (Exception ignored) {
                instanceSlot1 = 0;
                instanceSlot2 = 1;
            }

            String number1 = "";
            String number2 = "";

            // For any selector other than the two constants, methodName stays empty,
            // getDeclaredMethod throws, and the method returns null.
            String methodName = "";
            if (imeiOrImsi == SIM_INFO_TYPE_IMEI) {
                methodName = "getDeviceIdGemini";
            } else if (imeiOrImsi == SIM_INFO_TYPE_IMSI) {
                methodName = "getSubscriberIdGemini";
            }

            // getDeclaredMethod finds only methods declared on TelephonyManager itself, so a
            // device without getDeviceIdGemini or getSubscriberIdGemini lands in the catch and
            // returns null.
            Method getNumberMethod = TelephonyManager.class.getDeclaredMethod(methodName, int.class);
            number1 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot1);
            number1 = number1.trim();
            number2 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot2);
            number2 = number2.trim();

            List<String> result = new ArrayList<String>();

            if (validNumber(number1)) {
                result.add(number1);
            }
            if (validNumber(number2)) {
                result.add(number2);
            }
            return result;

        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 查询MTK厂商双卡设备
     */
    private static List<String> getMtkSecondDoubleSimNumber(Context context, int imeiOrImsi) {
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager == null) {
                return null;
            }

            int instanceSlot1;
            int instanceSlot2;

            Class<?> cPhone = Class.forName("com.android.internal.telephony.Phone");
            try {
                Field GEMINI_SIM_1 = cPhone.getField("GEMINI_SIM_1");
                GEMINI_SIM_1.setAccessible(true);
                instanceSlot1 = (Integer) GEMINI_SIM_1.get(null);

                Field GEMINI_SIM_2 = cPhone.getField("GEMINI_SIM_2");
                GEMINI_SIM_2.setAccessible(true);
                instanceSlot2 = (Integer) GEMINI_SIM_2.get(null);
            } catch (Exception ignored) {
                instanceSlot1 = 0;
                instanceSlot2 = 1;
            }

            String number1 = "";
            String number2 = "";

            // Instead of calling a per-slot getter, this obtains a separate TelephonyManager for
            // each slot through getDefault(int), then asks each one for its plain id.
            Method getDefaultMethod = TelephonyManager.class.getMethod("getDefault", int.class);
            TelephonyManager tm1 = (TelephonyManager) getDefaultMethod.invoke(telephonyManager, instanceSlot1);
            TelephonyManager tm2 = (TelephonyManager) getDefaultMethod.invoke(telephonyManager, instanceSlot2);

            // Other selector values leave both numbers empty; validNumber rejects those, so the
            // result is an empty list.
            if (imeiOrImsi == SIM_INFO_TYPE_IMEI) {
                number1 = tm1.getDeviceId().trim();
                number2 = tm2.getDeviceId().trim();

            } else if (imeiOrImsi == SIM_INFO_TYPE_IMSI) {
                number1 = tm1.getSubscriberId().trim();
                number2 = tm2.getSubscriberId().trim();
            }

            List<String> result = new ArrayList<String>();
            if (validNumber(number1)) {
                result.add(number1);
            }
            if (validNumber(number2)) {
                result.add(number2);
            }

            return result;

        } catch (Exception ignored) {
            return null;
        }
    }


    /**
     * 取得运营商名称
     */
    public static String getNetworkOperatorName(Context context) {
        // Returns an empty string rather than null when no TelephonyManager is available;
        // otherwise it passes on what the platform reports.
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return "";
        }
        return tm.getNetworkOperatorName();
    }


    /**
     * 查询高通双卡设备
     */
    public static List<String> getQualcommDoubleSimNumber(Context context, int imeiOrImsi) {

        try {
            // Needs both the MSimTelephonyManager class and the phone_msim service. A missing
            // class throws into the catch; a missing service returns null directly.
            Class<?> cMSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
            Object telephonyManager = context.getSystemService("phone_msim");
            if (telephonyManager == null) {
                return null;
            }

            // Slots are fixed at 0 and 1 here, with no constants lookup as in the other helpers.
            int instanceSlot1 = 0;
            int instanceSlot2 = 1;

            String number1 = "";
            String number2 = "";
            if (imeiOrImsi == SIM_INFO_TYPE_IMEI) {
                // getMethod resolves public methods only, including inherited ones.
                Method getNumberMethod = cMSimTelephonyManager.getMethod("getDeviceId", int.class);
                number1 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot1);
                number1 = number1.trim();

                number2 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot2);
                number2 = number2.trim();

            } else if (imeiOrImsi == SIM_INFO_TYPE_IMSI) {
                Method getNumberMethod = cMSimTelephonyManager.getMethod("getSubscriberId", int.class);
                number1 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot1);
                number1 = number1.trim();

                number2 = (String) getNumberMethod.invoke(telephonyManager, instanceSlot2);
                number2 = number2.trim();
            }

            // An empty list means the lookup ran but neither slot held a value validNumber
            // accepts; null means the lookup itself failed.
            List<String> result = new ArrayList<String>();
            if (validNumber(number1)) {
                result.add(number1);
            }
            if (validNumber(number2)) {
                result.add(number2);
            }

            return result;

        } catch (Exception ignored) {
        }

        return null;
    }


    /**
     * 取得运营商代码
     */
    public static String getSimOperater(Context context) {
        // As with getNetworkOperatorName, returns an empty string when no manager is available.
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return "";
        }
        return tm.getSimOperator();
    }


    /**
     * Maps a name from mServiceNames to a TelephonyManager and returns null on any failure, so
     * method 1 can skip that name.
     */
    private static class TelephonyManagerFactory {

        public static TelephonyManager factory(Context context, String serviceName) {
            TelephonyManager tm = null;

            try {
                if (serviceName.equals(SPREAD_DOUBLE_SIM_SERVICE_NAME)) {
                    // 展讯双卡查询
                    Class<?> phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");
                    Method method = phoneFactoryClass.getMethod("getServiceName", String.class, int.class);
                    // For the marker name, this asks PhoneFactory.getServiceName for the phone
                    // service name at index 1 and looks up that name instead.
                    String serviceName1 = (String) method.invoke(phoneFactoryClass, Context.TELEPHONY_SERVICE, 1);
                    tm = getTelephonyManager(context, serviceName1);

                } else {
                    tm = getTelephonyManager(context, serviceName);
                }

            } catch (Exception ignored) {
            }
            return tm;
        }
    }

    /**
     * Returns null for a null context or when the service is missing or is not a TelephonyManager,
     * so callers need only one null check.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        Object serviceInstance = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (serviceInstance instanceof TelephonyManager) {
            return (TelephonyManager) serviceInstance;
        } else {
            return null;
        }
    }

    /**
     * Same guards as the one-argument overload, but it looks up the given service name.
     */
    private static TelephonyManager getTelephonyManager(Context context, String serviceName) {
        if (context == null) {
            return null;
        }
        Object serviceInstance = context.getSystemService(serviceName);
        if (serviceInstance instanceof TelephonyManager) {
            return (TelephonyManager) serviceInstance;
        } else {
            return null;
        }
    }


    /**
     * Accepts only strings of length 11 to 19 that are not one repeated character. For example, a
     * 15-digit mixed value passes, fifteen '0' characters fail, and a 10-character value fails on
     * length.
     */
    private static boolean validNumber(String number) {
        if (number == null) {
            return false;
        }
        int length = number.length();

        // Length is measured before the trim below, so surrounding spaces count toward the 11 to
        // 19 range.
        if (length > 10 && length < 20) {
            if (!validNumberSame(number.trim()))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Returns true when every character equals the first. An empty string also returns true, and
     * null returns false.
     */
    private static boolean validNumberSame(String numberstr) {
        if (numberstr == null) {
            return false;
        }

        boolean same = true;
        // The default '0' only matters for an empty string, where the loop never runs.
        char temp = '0';

        if (numberstr.length() > 0) {
            temp = numberstr.charAt(0);
        }

        for (int i = 0; i < numberstr.length(); i++) {
            if (temp != numberstr.charAt(i)) {
                same = false;
                break;
            }
        }
        return same;
    }
}
