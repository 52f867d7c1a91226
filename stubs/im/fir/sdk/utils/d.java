// Stand-in for the update/crash SDK's count sender (im.fir.sdk.utils.d): posts each stored files/count record.
package im.fir.sdk.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.entity.StringEntity;

final class d implements Runnable {

    final Context a_2;

    d(Context context) {
        this.a_2 = context;
    }

    @Override
    public void run() {
        HashMap countMap = b.e(a_2);
        Iterator iterator = countMap.keySet().iterator();
        while (iterator.hasNext()) {
            String fileName = (String) iterator.next();
            im.fir.sdk.data.a.b(a_2, new StringEntity((String) countMap.get(fileName), "utf-8"), new e(this, fileName));
        }
    }
}
