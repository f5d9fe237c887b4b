/*
 * Maps rows of SITE_TABLE (title, url, type, time, a bitmap blob and a bitmap asset name) to
 * annotated columns. It is also Parcelable, so it can be passed between Android components. header
 * has no @Column, so it travels only through parcels and accessors. id is inherited from Entity,
 * and the parcel constructor and writeToParcel must stay in step field for field.
 */
package com.exam.provids.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import app.database.annotation.Column;
import app.database.annotation.Table;
import app.database.annotation.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "SITE_TABLE")
@JsonIgnoreProperties
@Keep
public class DBSiteMod extends Entity implements Parcelable {

    public String header;

    @Column(name = "col_bitmap_asset")
    public String bitmapAsset;

    @Column(name = "col_bitmap", type = "BLOB")
    public byte []bitmap;

    @Column(name = "col_time")
    public long time;

    @Column(name = "col_title")
    public String title;

    @Column(name = "col_url")
    public String url;

    @Column(name = "col_type")
    public int type;

    public DBSiteMod(){}

    public DBSiteMod(String header) {
        this.header = header;
    }

    /**
     * Reads in exactly the order and types that writeToParcel writes: id, title, url, type,
     * bitmapAsset, header, bitmap length and bytes, then time. Any reordering shifts every later
     * field.
     */
    public DBSiteMod(Parcel in) {
        id = in.readLong();
        title = in.readString();
        url = in.readString();
        type = in.readInt();
        bitmapAsset = in.readString();
        header = in.readString();
        // writeToParcel stores the length twice, once by writeInt and once inside writeByteArray.
        // This readInt sizes the array, and readByteArray then checks it against the second copy.
        bitmap = new byte[in.readInt()];
        in.readByteArray(bitmap);
        time = in.readLong();
    }
    /**
     * Android looks up this static CREATOR field to rebuild DBSiteMod objects and arrays from a
     * Parcel.
     */
    public static final Creator<DBSiteMod> CREATOR = new Creator<DBSiteMod>() {

        public DBSiteMod createFromParcel(Parcel in) {
            return new DBSiteMod(in);
        }

        public DBSiteMod[] newArray(int size) {
            return new DBSiteMod[size];
        }
    };

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBitmapAsset() {
        return bitmapAsset;
    }

    public void setBitmapAsset(String bitmapAsset) {
        this.bitmapAsset = bitmapAsset;
    }

    public byte[] getBitmap() {
        return bitmap;
    }

    public void setBitmap(byte[] bitmap) {
        this.bitmap = bitmap;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeString(bitmapAsset);
        dest.writeString(header);
        // A null bitmap cannot be written, since its length is read here.
        dest.writeInt(bitmap.length);
        dest.writeByteArray(bitmap);
        dest.writeLong(time);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
