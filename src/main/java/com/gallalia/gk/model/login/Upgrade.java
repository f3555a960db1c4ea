/*
 * REST upgrade-check result: a new-version indicator, APK URL, update text, configured version
 * name and code, and a compulsory-upgrade indicator.
 */
package com.gallalia.gk.model.login;

import com.gallalia.gk.model.GacRestObject;

public interface Upgrade extends GacRestObject {
    /**
     * This indicator and the compulsory-upgrade one are ints, not booleans. Their meaning depends
     * on values this interface does not define.
     */
    public int getHasNewVersion();

    public void setHasNewVersion(int newVersion);

    public String getApkUrl();

    public void setApkUrl(String apkUrl);

    public String getUpdateContent();

    public void setUpdateContent(String content);

    public String getVersionNameConfig();

    public void setVersionNameConfig(String versionName);

    public int getVersionCodeConfig();

    public void setVersionCodeConfig(int versionCode);


    public int getCompulsoryUpgrade();

    public void setCompulsoryUpgrade(int compulsoryUpgrade);
}
