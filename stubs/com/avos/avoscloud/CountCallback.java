// Stand-in for the cloud SDK's CountCallback: the count, or e on failure.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
