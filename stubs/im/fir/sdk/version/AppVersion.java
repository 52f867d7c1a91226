// Stand-in for the update/crash SDK's version info (im.fir.sdk.version.AppVersion).
package im.fir.sdk.version;

public class AppVersion {
    private int versionCode;
    private String versionName;
    private String changeLog;
    private String updateUrl;

    public AppVersion(int versionCode, String versionName, String changeLog, String updateUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.changeLog = changeLog;
        this.updateUrl = updateUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
