package com.ixmevo.managecenter.ysy.utils;

/**
 * 萤石云后台任务管理（BaseActivity.getTaskManager 持有一个实例）
 */
public class TaskManager {
}
