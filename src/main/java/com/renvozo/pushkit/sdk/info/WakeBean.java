/*
 * Describes one launch target, given as an action, interval, package, class, launch method and
 * minimum version. It also filters lists of these targets by launch method.
 */
package com.renvozo.pushkit.sdk.info;

import java.util.LinkedList;
import java.util.List;

/**
 * 该实体包装了灯塔每一个调起App的东西， 同时可作为业务数据存储
 */
public class WakeBean {
    public static final int SERVICE = 1; //Service
    public static final int ACTIVITY = 2;//Activity
    public String action; //启动行为
    public long interval; //时间间隔
    public String pkg; // 目标包名
    public String clazz; // 目标类名
    public int method; // 启动方式
    public int min_version; // 最低版本

    /**
     * 返回去掉启动方式为 clearMethod 的任务后的新列表
     */
    public static List<WakeBean> clearExceptionTask(List<WakeBean> list, int clearMethod) {
        // Always returns a new list, which is empty for null or empty input. The input list is
        // left unchanged, and elements are kept in their original order.
        List<WakeBean> result = new LinkedList<>();
        if (list != null && list.size() != 0) {
            for (WakeBean bean : list) {
                if (bean.method != clearMethod) {
                    result.add(bean);
                }
            }
        }
        return result;
    }

}
