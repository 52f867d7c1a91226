// Stand-in for the cloud SDK's RequestMobileCodeCallback: e is null on success.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
