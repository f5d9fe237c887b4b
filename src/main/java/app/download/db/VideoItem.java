/*
 * Holds one download record. Through @Table and @Column it is a VID_TABLE row, and as a Parcelable
 * it travels inside broadcasts. VideoDao.fromCursor fills a no-argument instance from a row, and
 * the Parcel constructor rebuilds what writeToParcel wrote. Both forms carry the same fields,
 * except the extra arrays, which only the parcel keeps.
 */
package app.download.db;

import android.os.Parcel;
import android.os.Parcelable;

import app.database.annotation.Column;
import app.database.annotation.Entity;
import app.database.annotation.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

@Table(name="VID_TABLE")
public class VideoItem extends Entity implements Parcelable {
	
	@Column(name="col_title")
    public String title ;
	
	@Column(name="col_file_name")
    public String fileName ;
	
	@Column(name="col_ext")
    public String ext ;
	
	@Column(name="col_url")
    public String url ;
	
	@Column(name="col_bitmap_url")
    public String bitmapUrl ;
	
	@Column(name="col_duration")
    public String duration ;
    
	/**
	 * size is the total and downloadSize the part received; onItemUpdated sets both, and their
	 * ratio gives the notification percent.
	 */
	@Column(name="col_size")
    public long size ;
    
	@Column(name="col_parent")
	public String parent ;
    
	/**
	 * Holds a TaskState code that the VideoDao finders filter on.
	 */
	@Column(name="col_download_status")
    public int downloadStatus ;
    
	@Column(name="col_unseen")
    public int unseen ;
    
    /**
     * extraUrls, extraSizes and extraExts are not columns. They survive only in memory and in
     * parcels, never a reload through VideoDao.
     */
    public String[] extraUrls ;
    
    public long[] extraSizes ;
    
    public String[] extraExts ;
	
	/**
	 * 0 means no live download; otherwise markErrorByProcessor looks it up together with
	 * downloadProcessor.
	 */
	@Column(name="col_download_id")
    public long downloadId ;
	
	@Column(name="col_download_processor")
    public int downloadProcessor ;
    
	@Column(name="col_download_size")
    public long downloadSize ;
    
	@Column(name="col_password")
    public String password ;
    
	@Column(name="col_name_archive")
    public String nameArchive ;
    
	@Column(name="col_download_time")
    public long downloadTime ;
	
	@Column(name="col_source", type="INTEGER")
    public int source ;

	@JsonIgnore
	public String getFilePath(){
		return this.parent + File.separator + this.fileName;
	}
	
	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
	
	public long[] getExtraSizes() {
		return extraSizes;
	}
	
	public String[] getExtraExts() {
		return extraExts;
	}
	
	public String getPassword() {
		return password;
	}
	
	public int getSource() {
		return source;
	}
	
	public void setDownloadSize(long size) {
		this.downloadSize = size;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	   @Override
	    public void writeToParcel(Parcel dest, int flags){
	        dest.writeLong(this.id);
	        dest.writeString(this.title);
	        dest.writeString(this.fileName);
	        dest.writeString(this.ext);
	        dest.writeString(this.url);
	        dest.writeString(this.bitmapUrl);
	        dest.writeString(this.duration);
	        dest.writeLong(this.size);
	        dest.writeString(this.parent);
	        dest.writeInt(this.downloadStatus);
	        dest.writeInt(this.unseen);
	        dest.writeStringArray(this.extraUrls);
	        dest.writeLongArray(this.extraSizes);
	        dest.writeStringArray(this.extraExts);
	        dest.writeLong(this.downloadId);
	        dest.writeInt(this.downloadProcessor);
	        dest.writeLong(this.downloadSize);
	        dest.writeString(this.password);
	        dest.writeString(this.nameArchive);
	        dest.writeLong(this.downloadTime);
	        dest.writeInt(this.source);
	    }

    /**
     * Android finds this field by name when unparceling, e.g. the key_vid_module extra sent by
     * onItemUpdated.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new Creator() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public VideoItem(Parcel parcel) {
        this.id = parcel.readLong();
        this.title = parcel.readString();
        this.fileName = parcel.readString();
        this.ext = parcel.readString();
        this.url = parcel.readString();
        this.bitmapUrl = parcel.readString();
        this.duration = parcel.readString();
        this.size = parcel.readLong();
        this.parent = parcel.readString();
        this.downloadStatus = parcel.readInt();
        this.unseen = parcel.readInt();
        this.extraUrls = parcel.createStringArray();
        this.extraSizes = parcel.createLongArray();
        this.extraExts = parcel.createStringArray();
        this.downloadId = parcel.readLong();
        this.downloadProcessor = parcel.readInt();
        this.downloadSize = parcel.readLong();
        this.password = parcel.readString();
        this.nameArchive = parcel.readString();
        this.downloadTime = parcel.readLong();
        this.source = parcel.readInt();
    }

    public VideoItem() {
    }
}
