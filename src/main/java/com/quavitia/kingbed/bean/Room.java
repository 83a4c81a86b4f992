/*
 * Holds one room type, filled from the rooms array of a hotel detail response.
 */
package com.quavitia.kingbed.bean;

/**
 * 酒店的一种房型.
 */
public class Room {
    public String mName;
    public String mPrice;
    public String mBookUrl; // 预订页面, 可能为空
}
