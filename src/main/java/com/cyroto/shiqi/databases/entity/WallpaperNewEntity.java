/*
 * A plain holder whose fields mirror the table's columns one for one: WPDBManager fills it with
 * setters from a cursor and reads it with getters when inserting. The Parcel constructor and
 * writeToParcel move the same eighteen fields in the same order, and CREATOR rebuilds single
 * instances and arrays on the receiving side.
 */
package com.cyroto.shiqi.databases.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper or sticker: a row of wallpaper.db's WallpaperList table and an item of the
 * server's image lists. Parcelable so that lists of it travel in Intents and Bundles.
 */
public class WallpaperNewEntity implements Parcelable {
    private String CreateDateUtc;
    private String Categories;
    private String Description;
    private int Height;
    /**
     * ID is stored in its own column, separate from the table's _id row key.
     */
    private int ID;
    private int Width;
    private String FullPath;
    private int imageContentsType;
    private String Url;
    private String ThumbUrl;
    /**
     * Stored in the database as 1 or 0, and in a Parcel as one byte.
     */
    private boolean IsPortrait;
    private String Labels;
    private String Name;
    /**
     * The key WPDBManager uses to skip inserting the same wallpaper twice.
     */
    private int NameHash;
    private String PublishDateUtc;
    private int Download;
    private int Rate;
    private int Vote;

    /**
     * Needed by WPDBManager.queryList, which then sets every field one by one.
     */
    public WallpaperNewEntity() {
    }

    /**
     * A Parcel carries no field names, so the reads must follow writeToParcel's order exactly; a
     * new field must be added at the same position in both methods.
     */
    protected WallpaperNewEntity(Parcel in) {
        CreateDateUtc = in.readString();
        Categories = in.readString();
        Description = in.readString();
        Height = in.readInt();
        ID = in.readInt();
        Width = in.readInt();
        FullPath = in.readString();
        imageContentsType = in.readInt();
        Url = in.readString();
        ThumbUrl = in.readString();
        // Any non-zero byte reads back as true.
        IsPortrait = in.readByte() != 0;
        Labels = in.readString();
        Name = in.readString();
        NameHash = in.readInt();
        PublishDateUtc = in.readString();
        Download = in.readInt();
        Rate = in.readInt();
        Vote = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CreateDateUtc);
        dest.writeString(Categories);
        dest.writeString(Description);
        dest.writeInt(Height);
        dest.writeInt(ID);
        dest.writeInt(Width);
        dest.writeString(FullPath);
        dest.writeInt(imageContentsType);
        dest.writeString(Url);
        dest.writeString(ThumbUrl);
        dest.writeByte((byte) (IsPortrait ? 1 : 0));
        dest.writeString(Labels);
        dest.writeString(Name);
        dest.writeInt(NameHash);
        dest.writeString(PublishDateUtc);
        dest.writeInt(Download);
        dest.writeInt(Rate);
        dest.writeInt(Vote);
    }

    @Override
    public int describeContents() {
        // Zero: the written contents include no file descriptors.
        return 0;
    }

    /**
     * The static field the Parcelable framework looks up to recreate instances from a Parcel.
     */
    public static final Creator<WallpaperNewEntity> CREATOR = new Creator<WallpaperNewEntity>() {
        @Override
        public WallpaperNewEntity createFromParcel(Parcel in) {
            return new WallpaperNewEntity(in);
        }

        @Override
        public WallpaperNewEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new WallpaperNewEntity[size];
        }
    };

    public String getCreateDateUtc() {
        return CreateDateUtc;
    }

    public void setCreateDateUtc(String createDateUtc) {
        CreateDateUtc = createDateUtc;
    }

    public String getCategories() {
        return Categories;
    }

    public void setCategories(String categories) {
        Categories = categories;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public String getFullPath() {
        return FullPath;
    }

    public void setFullPath(String fullPath) {
        FullPath = fullPath;
    }

    public int getImageContentsType() {
        return imageContentsType;
    }

    public void setImageContentsType(int imageContentsType) {
        this.imageContentsType = imageContentsType;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getThumbUrl() {
        return ThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        ThumbUrl = thumbUrl;
    }

    /**
     * Follows the boolean getter form, so the property name loses the Is prefix here and in
     * setPortrait.
     */
    public boolean isPortrait() {
        return IsPortrait;
    }

    public void setPortrait(boolean portrait) {
        IsPortrait = portrait;
    }

    public String getLabels() {
        return Labels;
    }

    public void setLabels(String labels) {
        Labels = labels;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getNameHash() {
        return NameHash;
    }

    public void setNameHash(int nameHash) {
        NameHash = nameHash;
    }

    public String getPublishDateUtc() {
        return PublishDateUtc;
    }

    public void setPublishDateUtc(String publishDateUtc) {
        PublishDateUtc = publishDateUtc;
    }

    public int getDownload() {
        return Download;
    }

    public void setDownload(int download) {
        Download = download;
    }

    public int getRate() {
        return Rate;
    }

    public void setRate(int rate) {
        Rate = rate;
    }

    public int getVote() {
        return Vote;
    }

    public void setVote(int vote) {
        Vote = vote;
    }
}
