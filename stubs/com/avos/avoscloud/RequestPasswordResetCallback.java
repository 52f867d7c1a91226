// Stand-in for the cloud SDK's RequestPasswordResetCallback: e is null on success.
package com.avos.avoscloud;

public abstract class RequestPasswordResetCallback {
    public abstract void done(AVException e);
}
