/*
 * Holds the application reference and defines no tables, queries or other behaviour.
 */
package com.quavitia.kingbed.model;

import com.quavitia.kingbed.TheApplication;

/**
 * 数据库模型：目前没有表，收藏与日志都保存在Sp中
 */
public class DatabaseModel {
    private TheApplication mApplication;

    public DatabaseModel(TheApplication app) {
        mApplication = app;
    }
}
