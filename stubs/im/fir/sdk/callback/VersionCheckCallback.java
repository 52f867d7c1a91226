// Stand-in for the update/crash SDK's version check callback (im.fir.sdk.callback.VersionCheckCallback).
package im.fir.sdk.callback;

import im.fir.sdk.version.AppVersion;

public abstract class VersionCheckCallback {

    // isUpdate: the server's version code is higher than the installed one
    public abstract void onSuccess(AppVersion appVersion, boolean isUpdate);

    // non-2xx reply (its body and status) or no reply (status 0)
    public abstract void onFail(String message, int status);

    // malformed reply
    public abstract void onError(Exception e);

    public abstract void onStart();

    public abstract void onFinish();
}
