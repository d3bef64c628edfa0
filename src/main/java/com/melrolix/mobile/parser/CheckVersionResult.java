/*
 * Holds the outcome of a version check: whether a newer build exists, the local and latest version
 * strings, the download address, and whether the service is closed along with the notice to show.
 * It is a plain mutable bean with no logic, and every field is read back exactly as it was set.
 */
package com.melrolix.mobile.parser;

public class CheckVersionResult {

    private boolean hasNew;//是否有版本更新

    private String currentVersion ; //本机版本

    private String newVersion ; //最新版本

    private String apkUrl ; //apk下载地址

    private boolean sysClosed; //系统是否关闭

    private String sysCloseTip ; //系统不可用显示提示语

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public boolean isSysClosed() {
        return sysClosed;
    }

    public void setSysClosed(boolean sysClosed) {
        this.sysClosed = sysClosed;
    }

    public String getSysCloseTip() {
        return sysCloseTip;
    }

    public void setSysCloseTip(String sysCloseTip) {
        this.sysCloseTip = sysCloseTip;
    }

    /**
     * There is no no-argument constructor, so a caller must supply all six values in this order,
     * even when only the closed flag matters.
     */
    public CheckVersionResult(boolean hasNew,String currentVersion,String newVersion,
                              String apkUrl,boolean sysClosed,String sysCloseTip){
        this.hasNew = hasNew ;
        this.currentVersion = currentVersion ;
        this.newVersion = newVersion ;
        this.apkUrl = apkUrl ;
        this.sysClosed = sysClosed ;
        this.sysCloseTip = sysCloseTip ;
    }
}
