/*
 * Plain fields for an update check result, including download links, a force flag and the file's
 * MD5 checksum.
 */
package com.quatatec.credit.info;

public class CheckVersionInfo {
    public String latestVersion;
    public String downloadUrl;
    public String apkDownloadUrl;
    public String updateDesc;
    public int updateFlag;
    public boolean isForce;
    public String fileMd5;
    public String wxId;
}
