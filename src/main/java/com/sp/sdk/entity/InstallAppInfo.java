/*
 * Immutable pair of an installed flag and a version code, both fixed by the constructor.
 */
package com.sp.sdk.entity;

/**
 * 已安装应用的信息
 */
public class InstallAppInfo {
    private boolean install;
    private int versionCode;

    public InstallAppInfo(boolean install, int versionCode) {
        this.install = install;
        this.versionCode = versionCode;
    }

    public boolean isInstall() {
        return install;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
