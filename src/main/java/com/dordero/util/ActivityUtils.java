/*
 * Keeps a process-wide registry of activities keyed by name so that one can later be closed from
 * anywhere by that name.
 */
package com.dordero.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * activity管理工具类
 * 添加Activity：  ActivityUtils.getInstance().addActivity(name,this);
 * 删除对应名称Activity :  ActivityUtils.getInstance().delActivity(name);
 */

public class ActivityUtils {
    private static ActivityUtils activityUtils;
    // 创建一个Map，用于保存所有Activity和name
    private Map<String, Activity> activityMap = new HashMap<>();

    public static ActivityUtils getInstance() {
        if (activityUtils == null) {
            activityUtils = new ActivityUtils();
        }
        return activityUtils;
    }

    /**
     * 向Map中添加Activity。
     *
     * @param name
     * @param activity
     */
    public void addActivity(String name, Activity activity) {
        // The first activity registered under a name is kept; a later add with the same name is
        // ignored until delActivity removes it or the kept one is finishing or destroyed.
        Activity existing = activityMap.get(name);
        if (existing == null || existing.isDestroyed() || existing.isFinishing()) {
            activityMap.put(name, activity);
        }
    }

    /**
     * 从Map中删除Activity。
     */
    public void delActivity(String name) {
        Activity activity = activityMap.get(name);
        if (activity != null) {
            // An activity that is already finishing or destroyed is only dropped from the map; a
            // live one is finished first, and either way the entry is removed.
            if (activity.isDestroyed() || activity.isFinishing()) {
                activityMap.remove(name);
            } else {
                activity.finish();
                activityMap.remove(name);
            }
        }
    }

}
