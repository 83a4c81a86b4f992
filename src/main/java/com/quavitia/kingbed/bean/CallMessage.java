/*
 * Value object for one call log entry made of an event string and a touch string. equals and
 * hashCode compare both fields, treating null as a value of its own. Two entries with the same
 * pair, including both null, therefore count as duplicates in hash-based collections.
 */
package com.quavitia.kingbed.bean;

/**
 * 一条拨打电话的统计日志 (evt: 事件, touch: 拨打的号码等). 由Gson保存在Sp, 提交前按 mEvt+mTouch 去重.
 */
public class CallMessage {
    private String mEvt;
    private String mTouch;

    public CallMessage() {
    }

    public CallMessage(String evt, String touch) {
        mEvt = evt;
        mTouch = touch;
    }

    public String getmEvt() {
        return mEvt;
    }

    public void setmEvt(String mEvt) {
        this.mEvt = mEvt;
    }

    public String getmTouch() {
        return mTouch;
    }

    public void setmTouch(String mTouch) {
        this.mTouch = mTouch;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CallMessage)) {
            return false;
        }
        CallMessage other = (CallMessage) o;
        // Each field is compared null-safely, e.g. ("call","123") equals ("call","123"), while
        // (null,"123") equals only another (null,"123").
        return (mEvt == null ? other.mEvt == null : mEvt.equals(other.mEvt))
                && (mTouch == null ? other.mTouch == null : mTouch.equals(other.mTouch));
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as evt hash times 31 plus touch hash, with 0 for null, so equal
        // entries always hash alike.
        return (mEvt == null ? 0 : mEvt.hashCode()) * 31 + (mTouch == null ? 0 : mTouch.hashCode());
    }
}
