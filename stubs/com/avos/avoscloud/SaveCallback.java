// Stand-in for the cloud SDK's SaveCallback: e is null on success.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
