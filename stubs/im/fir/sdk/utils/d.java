// Stand-in for the update/crash SDK's count sender (im.fir.sdk.utils.d): posts each stored files/count record.
package im.fir.sdk.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.entity.StringEntity;

final class d implements Runnable {

    final Context context;

    d(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        HashMap countMap = b.e(context);
        Iterator iterator = countMap.keySet().iterator();
        while (iterator.hasNext()) {
            String fileName = (String) iterator.next();
            im.fir.sdk.data.a.b(context, new StringEntity((String) countMap.get(fileName), "utf-8"), new e(this, fileName));
        }
    }
}
