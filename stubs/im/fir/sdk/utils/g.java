// Stand-in for the update/crash SDK's count record remover (im.fir.sdk.utils.g): deletes files/count/<fileName>.
package im.fir.sdk.utils;

import android.content.Context;

import java.io.File;

final class g implements Runnable {

    private final Context context;
    private final String fileName;

    g(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        new File(context.getFilesDir() + "/count/" + fileName).delete();
    }
}
