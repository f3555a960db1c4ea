/*
 * Holds a new medal's id, name, icon, description and awards text in an Android Bundle, and
 * supports two ways of moving it. The Parcelable path writes and reads the bundle whole. Java
 * serialization marks the bundle transient, writes the five string values by hand and rebuilds a
 * fresh bundle when reading. Every accessor goes through getBundle, so a bundle must be set first.
 */
package com.gallalia.gk.model.medal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

//======新的勋章======
public class NewMedalInfo  implements Serializable, Parcelable {
    /**
     * Bundle is not Serializable, so default serialization skips this field and writeObject and
     * readObject carry its contents instead.
     */
    private transient Bundle bundle;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A presence flag lets readObject tell a null bundle apart from one with values. Only the
        // five known keys are written, so any other keys in the bundle are lost in Java
        // serialization.
        out.writeBoolean(bundle != null);
        if (bundle != null) {
            out.writeObject(getId());
            out.writeObject(getName());
            out.writeObject(getIcon());
            out.writeObject(getDesc());
            out.writeObject(getAwards());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in.readBoolean()) {
            // The new Bundle has to exist before the setters run, because each setter puts into
            // getBundle(). The values are read back in exactly the order writeObject wrote them.
            setBundle(new Bundle());
            setId((String) in.readObject());
            setName((String) in.readObject());
            setIcon((String) in.readObject());
            setDesc((String) in.readObject());
            setAwards((String) in.readObject());
        }
    }

    public NewMedalInfo() {
    }

    public NewMedalInfo(String id, String name, String icon, String desc, String medalAwardInfos) {
        setBundle(new Bundle());
        getBundle().putString("id", id);
        getBundle().putString("name", name);
        getBundle().putString("icon", icon);
        getBundle().putString("desc", desc);
        getBundle().putString("awards", medalAwardInfos);
    }

    public String getId() {
        return getBundle().getString("id");
    }

    public void setId(String id) {
        getBundle().putString("id", id);
    }

    public String getName() {
        return getBundle().getString("name");
    }

    public void setName(String name) {
        getBundle().putString("name", name);
    }

    public String getIcon() {
        return getBundle().getString("icon");
    }

    public void setIcon(String icon) {
        getBundle().putString("icon", icon);
    }

    public String getDesc() {
        return getBundle().getString("desc");
    }

    public void setDesc(String desc) {
        getBundle().putString("desc", desc);
    }

    public String getAwards() {
        return getBundle().getString("awards");
    }

    public void setAwards(String awards) {
        getBundle().putString("awards", awards);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike Java serialization, the parcel carries the whole bundle, including any keys
        // beyond the five named ones.
        dest.writeBundle(bundle);
    }

    public static final Creator<NewMedalInfo> CREATOR = new Creator<NewMedalInfo>() {
        @Override
        public NewMedalInfo createFromParcel(Parcel source) {
            NewMedalInfo info = new NewMedalInfo();
            info.setBundle(source.readBundle());
            return info;
        }

        @Override
        public NewMedalInfo[] newArray(int size) {
            return null;
        }
    };

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
