// Stand-in for the cloud SDK's LogInCallback: the signed-in user, or e on failure.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
