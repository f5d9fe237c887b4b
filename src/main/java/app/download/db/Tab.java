/*
 * Holds one browser tab, mapped by annotations to TAB_TABLE columns and made Parcelable so it can
 * cross Android component boundaries. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: id, title, url, bitmap, current.
 */
package app.download.db;

import android.os.Parcel;
import android.os.Parcelable;

import app.database.annotation.Column;
import app.database.annotation.Table;
import app.database.annotation.Entity;

@Table(name = "TAB_TABLE")
public class Tab extends Entity implements Parcelable {
    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };

    @Column(name = "col_bitmap", type = "BLOB")
    public byte[] bitmap;

    /**
     * TabDao treats 1 as the current tab and resetCurrent writes 0 to every row.
     */
    @Column(name = "col_current")
    public int current;

    @Column(name = "col_title")
    public String title;

    @Column(name = "col_url")
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel exactly, or the fields shift.
     */
    private Tab(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        // A bitmap written as null (no thumbnail yet) reads back as null.
        this.bitmap = in.createByteArray();
        this.current = in.readInt();
    }

    /**
     * Used by TabDao, which fills the fields from a cursor row.
     */
    public Tab() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        // Writes the length, or -1 for a null bitmap, then the bytes.
        dest.writeByteArray(this.bitmap);
        dest.writeInt(this.current);
    }
}
