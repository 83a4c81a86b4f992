/*
 * Holds one holiday's date text and name as public fields for Gson.
 */
package com.quavitia.kingbed.bean;

/**
 * 一天节假日: mDate 形如 "2026-10-01", mName 是节日名称. 由Gson保存在Sp.
 */
public class Vacation {
    public String mDate;
    public String mName;

    public Vacation() {
    }
}
