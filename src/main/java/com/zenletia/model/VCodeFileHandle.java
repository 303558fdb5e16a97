/*
 * Decides whether this device is licensed, in a trial period, or unlicensed, and stores the data
 * that decision needs. A device ID is built from a stored value or from the serial number or MAC
 * address, padded with zeros to at least 16 characters, and checked first by
 * NavFrameSDK.IsRightUser and then against a license key kept in SystemCenter. When both checks
 * fail, a first-use time kept in SystemCenter decides whether the 30-day trial still applies. The
 * result is cached in rightState, which the shared instance computes at construction and
 * reloadRightState can refresh.
 */
package com.zenletia.model;

import android.os.Build;

import com.dordero.NavFrameSDK;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.zenletia.database.dbmodel.SystemAllInfo;
import com.zenletia.database.manager.SystemCenter;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import zuo.biao.library.util.MD5Util;

/**
 * vcode文件操作处理
 */

public class VCodeFileHandle {
    /**
     * Built eagerly when the class loads, so the license state is computed on first use of the
     * class; the public constructor still allows further instances, each computing its own state.
     */
    private static VCodeFileHandle instance = new VCodeFileHandle();

    /**
     * Record keys under which SystemCenter stores the license key, the cached device ID (MacCode)
     * and the first-use time in milliseconds (USETIME).
     */
    private static final String LICENSEKEY = "licensekey";
    private static final String PROPERTY_BUILD_VERSION_CUSTOM = "ro.custom.build.version";
    private static final String MacCode = "MacCode";
    private static final String USETIME = "firstuse";

    public static VCodeFileHandle getInstance() {
        return instance;
    }

    /**
     * Starts at -13, which is neither 1 nor -2, so the constructor's call to reloadRightState does
     * a full check instead of returning early.
     */
    private int rightState = -13;
    public VCodeFileHandle() {
        rightState = reloadRightState();
    }

	/*
     * 版本状态: -2没有设备ID 1本地证书认可 0本地证书不认可但仍在30天试用期内 -1本地证书不认可
	 */

    private String getProperty(String key, String value) {
        // Reads an Android system property through reflection on the hidden SystemProperties
        // class; a missing property yields "unknown", and value is returned only when the
        // reflective lookup or call throws.
        try {
            Class clzSystemProperties = Class
                    .forName("android.os.SystemProperties");
            Method mGet = clzSystemProperties.getMethod("get", new Class[]{
                    String.class, String.class});
            String retVal = (String) mGet.invoke(clzSystemProperties,
                    new Object[]{key, "unknown"});
            return retVal;
        } catch (Exception e5) {
            e5.printStackTrace();
            return value;
        } catch (Throwable e6) {
            return value;
        }
    }

    /**
     * 获得一个设备ID号
     *
     * @return
     */
    public String getDeviceID() {
        // Uses the cached ID when one is stored; on 240x320 devices getMacCode always returns
        // empty and setMacCode stores nothing, so the ID is read from Build.SERIAL on every call.
        String deviceID = getMacCode();

        if (deviceID.length() < 1) {
            String macCode = "";
            if (SysUtils.getInstance().is240x320)
                macCode = Build.SERIAL;
            else
                macCode = Utils.getLocalMacAddress();
            // Colons are stripped before the ID is cached, so later padding and hashing work on
            // the bare characters.
            deviceID = macCode.replace(":", "");
            setMacCode(deviceID);
        }

        if (deviceID == null)
            deviceID = "";

        return deviceID;
    }

    public int getRightState() {
        return rightState;
    }

    public int reloadRightState() {
        // States 1 (licensed) and -2 (no device ID) are final: once reached, later calls return
        // them without rechecking.
        if (rightState == 1 || rightState == -2)
            return rightState;

        // Assume unlicensed until one of the checks below says otherwise.
        rightState = -1;
        String deviceID = getDeviceID();
        if (deviceID.length() < 1) {
            rightState = -2;
            return rightState;
        }

        // 设备ID不足16位时补0
        String key = "";
        // Example: a 12-character ID gets key "0000", giving 16 characters; IDs of 16 or more
        // characters get no padding and are not truncated.
        int namLen = deviceID.length();
        if (namLen < 16) {
            while (namLen < 16) {
                key += "0";
                namLen++;
            }
        }

        // The padded ID goes first to the SDK's own user check, called with an empty second
        // argument.
        boolean bright = NavFrameSDK.getInstance().IsRightUser(
                deviceID + key, "");

        if (!bright) {
            // Fallback: compare the stored license key with the one derived from the padded ID.
            String licenseKey = getLicenseKey();
            bright = checkVersion(deviceID + key, licenseKey);
        }

        if (!bright) {
            // Without a valid license, state 0 marks a device still within 30 days of first use;
            // otherwise the state stays -1.
            if (isInforce()) {
                rightState = 0;
            }
        } else {
            rightState = 1;
        }

        return rightState;
    }

    /**
     * Returns the stored device ID, or empty when none is stored or on 240x320 devices, where no
     * record is read.
     */
    private String getMacCode() {
        if (SysUtils.getInstance().is240x320 == false) {
            SystemAllInfo model = SystemCenter.getInstance().getSysInfo(
                    MacCode);
            if (model == null) {
                return "";
            } else {
                return model.getContent();
            }
        }
        return "";
    }

    /**
     * Inserts a new record or updates the existing one, and skips storage entirely on 240x320
     * devices.
     */
    private void setMacCode(String macCode) {// MacCode
        if (macCode == null)
            return;

        if (SysUtils.getInstance().is240x320 == false) {
            SystemAllInfo model = SystemCenter.getInstance().getSysInfo(
                    MacCode);

            if (model == null) {
                model = new SystemAllInfo(null, MacCode, macCode);
            } else {
                model.setContent(macCode);
            }

            SystemCenter.getInstance().saveSysInfo(model);
        }

    }

    private boolean isInforce() {
        // The first call records the current time and returns true; later calls compare against
        // that stored time. A stored value that is not a number makes Long.valueOf throw
        // NumberFormatException.
        SystemAllInfo model = SystemCenter.getInstance().getSysInfo(USETIME);
        Long fistusetime = 0l;
        if (model != null) {
            fistusetime = Long.valueOf(model.getContent());
        }
        if (fistusetime == 0) {
            long ctime = System.currentTimeMillis();// 获取当前时间的毫秒数
            if (model == null) {
                model = new SystemAllInfo(null, USETIME, ctime + "");
            } else {
                model.setContent(ctime + "");
            }
            SystemCenter.getInstance().saveSysInfo(model);
        } else {
            SimpleDateFormat simpleDate = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            long curtime = System.currentTimeMillis();
            String sctime = Utils.DateConverToString(new Date(curtime),
                    simpleDate);
            String fistusetimestr = Utils.DateConverToString(new Date(
                    fistusetime), simpleDate);
            // 24 * 3600000 is the milliseconds in a day and integer division drops partial days,
            // so 30 days and 23 hours counts as 30 and stays in trial while 31 days returns false.
            long days = (curtime - fistusetime) / (24 * 3600000);
            if (days > 30) {
                return false;
            }
        }
        return true;
    }

    public String getLicenseKey() {
        SystemAllInfo model = SystemCenter.getInstance().getSysInfo(LICENSEKEY);
        if (model == null) {
            return "";
        } else {
            return model.getContent();
        }
    }

    /**
     * A null key is stored as empty; the record is created or updated in place.
     */
    public void setLicenseKey(String licenseKey) {
        if (licenseKey == null)
            licenseKey = "";
        SystemAllInfo model = SystemCenter.getInstance().getSysInfo(LICENSEKEY);

        if (model == null) {
            model = new SystemAllInfo(null, LICENSEKEY, licenseKey);
        } else {
            model.setContent(licenseKey);
        }

        SystemCenter.getInstance().saveSysInfo(model);
    }

    /**
     * Hashes the padded device ID with a fixed suffix through MD5Util, takes the characters at
     * indices 0, 5, 6, 8, 13 and 23 of the digest to form a six-character key, and compares it
     * with licenseKey ignoring case.
     */
    private boolean checkVersion(String deviceid, String licenseKey) {
        String digest = deviceid + "YOUR_LICENSE_SALT";
        String localLicenKey = MD5Util.MD5(digest);
        if (localLicenKey.length() < 15)
            return false;

        int[] npos = new int[]{0, 5, 6, 8, 13, 23};

        String lkey = "";
        int posLen = npos.length;
        for (int pi = 0; pi < posLen; pi++) {
            int spos = npos[pi];
            lkey += localLicenKey.substring(spos, spos + 1);
        }

        boolean bequal = licenseKey.compareToIgnoreCase(lkey) == 0;
        if (bequal) {
            // Persisting a match lets later checks find the key through getLicenseKey.
            setLicenseKey(licenseKey);
        }

        return bequal;
    }
}
