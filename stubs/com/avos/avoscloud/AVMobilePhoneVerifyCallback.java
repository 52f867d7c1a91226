// Stand-in for the cloud SDK's AVMobilePhoneVerifyCallback: e is null on success.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
