/*
 * Holds one notification message that Jackson reads from JSON. It carries a title, short and long
 * text, icon references, a target app id, and numeric type and count fields. Each value is a
 * public field with a plain getter and setter. Properties in the JSON that have no field here are
 * skipped instead of failing the read. A property the JSON lacks keeps its Java default: 0 for the
 * ints and null for the strings.
 */
package com.example.sdkgeneral.appMod;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationMod {
    public int msgType;
    public int showTimes;
    public String title; //通知title
    public String msgShort; //通知内容(短显示)
    public String msgLong; //通知内容(长显示)
    public int showType;
    public String appId;
    public String bitmapSmall; //通知显示图标
    public String bitmapLarge; //通知显示图标

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgShort() {
        return msgShort;
    }

    public void setMsgShort(String msgShort) {
        this.msgShort = msgShort;
    }

    public String getMsgLong() {
        return msgLong;
    }

    public void setMsgLong(String msgLong) {
        this.msgLong = msgLong;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBitmapSmall() {
        return bitmapSmall;
    }

    public void setBitmapSmall(String bitmapSmall) {
        this.bitmapSmall = bitmapSmall;
    }

    public String getBitmapLarge() {
        return bitmapLarge;
    }

    public void setBitmapLarge(String bitmapLarge) {
        this.bitmapLarge = bitmapLarge;
    }
}
