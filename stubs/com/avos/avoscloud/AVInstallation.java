// Stand-in for the cloud SDK's push installation: saving does nothing.
package com.avos.avoscloud;

public class AVInstallation {
    public static AVInstallation getCurrentInstallation() {
        return new AVInstallation();
    }

    public void saveInBackground() {
    }
}
