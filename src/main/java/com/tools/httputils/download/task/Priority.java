package com.tools.httputils.download.task;

/**
 * 用于区分每个下载任务的优先级
 */
public enum Priority {
    /** 下载UI界面-最高 */
    UI_TOP,
    /** 下载UI界面-普通 */
    UI_NORMAL,
    /** 下载UI界面-最低 */
    UI_LOW,

    /** 默认 */
    DEFAULT,
    /** 后台任务-最高 */
    BG_TOP,
    /** 后台任务-普通 */
    BG_NORMAL,
    /** 后台任务-最低 */
    BG_LOW
}
