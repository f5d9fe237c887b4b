/*
 * Holds an app-version message that Jackson reads from JSON. It has the same notification text,
 * icon and showType fields as NotificationMod, plus an app id, an integer version and a
 * force-upgrade flag. Unknown JSON properties are skipped. Absent ones keep Java defaults, so a
 * message without forceUpgrade reads as false and one without version reads as 0.
 */
package com.example.sdkgeneral.appMod;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifiedAppMod {

    public int showType;
    public String bitmapSmall; //通知显示图标
    public String bitmapLarge; //通知显示图标
    public String title;
    public String msgShort; //通知内容(短显示)
    public String msgLong; //通知内容(长显示)
    /**
     * The getter for this flag is named isForceUpgrade, the boolean bean form that Jackson maps to
     * the property forceUpgrade.
     */
    public boolean forceUpgrade;
    public String appId;
    public int version;

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isForceUpgrade() {
        return this.forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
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
}
