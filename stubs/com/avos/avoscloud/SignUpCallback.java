// Stand-in for the cloud SDK's SignUpCallback: e is null on success.
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
