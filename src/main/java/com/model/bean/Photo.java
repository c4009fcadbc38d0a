package com.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one document handed between screens.
 */
public class Photo implements Parcelable {
    public List<String> paths;
    public String typeName;
    public String name;
    public String text;
    public int level;
    /** The record's creation time, which identifies it inside its parent's JSON. */
    public long id;

    public Photo(List<String> paths, String typeName, String name, String text, int level, long id) {
        this.paths = paths;
        this.typeName = typeName;
        this.name = name;
        this.text = text;
        this.level = level;
        this.id = id;
    }

    protected Photo(Parcel in) {
        paths = new ArrayList<>();
        in.readStringList(paths);
        typeName = in.readString();
        name = in.readString();
        text = in.readString();
        level = in.readInt();
        id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(paths);
        dest.writeString(typeName);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeInt(level);
        dest.writeLong(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
