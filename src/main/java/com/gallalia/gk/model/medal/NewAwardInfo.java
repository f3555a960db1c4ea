/*
 * Carries a new medal reward's count and URL inside an Android Bundle, so the whole object can
 * pass through a Parcel as a single bundle. The two-argument constructor creates and fills the
 * bundle, and every accessor reads from it or writes to it.
 */
package com.gallalia.gk.model.medal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

//======新的勋章奖励======
public class NewAwardInfo  implements Parcelable {
    /**
     * Backing store for both fields. The no-argument constructor leaves it null, so setBundle must
     * be called before any getter or setter is used.
     */
    private Bundle bundle;

    public NewAwardInfo() {
    }

    public NewAwardInfo(String num, String url) {
        setBundle(new Bundle());
        getBundle().putString("num", num);
        getBundle().putString("url", url);
    }

    public String getNum() {
        return getBundle().getString("num");
    }

    public void setNum(String number) {
        getBundle().putString("num", number);
    }

    public String getUrl() {
        return getBundle().getString("url");
    }

    public void setUrl(String url) {
        getBundle().putString("url", url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the bundle is written to the parcel, so createFromParcel rebuilds the object by
        // reading that same bundle back through setBundle.
        dest.writeBundle(getBundle());
    }

    public static final Creator<NewAwardInfo> CREATOR = new Creator<NewAwardInfo>() {
        @Override
        public NewAwardInfo createFromParcel(Parcel source) {
            NewAwardInfo info = new NewAwardInfo();
            info.setBundle(source.readBundle());
            return info;
        }

        @Override
        public NewAwardInfo[] newArray(int size) {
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
