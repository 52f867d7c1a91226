// Stand-in for the update/crash SDK's crash log remover (im.fir.sdk.utils.f): deletes files/crashLog/<fileName>.
package im.fir.sdk.utils;

import android.content.Context;

import java.io.File;

final class f implements Runnable {

    private final Context context;
    private final String fileName;

    f(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        new File(context.getFilesDir() + "/crashLog/" + fileName).delete();
    }
}
