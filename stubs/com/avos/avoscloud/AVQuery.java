// Stand-in for the cloud SDK's AVQuery: reads fresh copies from the in-memory store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final List<String> targets; // 关系查询的 "类名/objectId", 类查询时为 null
    private int limit = 100;

    AVQuery(String className, List<String> targets) {
        this.className = className;
        this.targets = targets;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<T>(className, null);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @SuppressWarnings("unchecked")
    public T get(String objectId) throws AVException {
        AVObject object = AVObject.load(className, objectId);
        if (object == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object: " + objectId);
        return (T) object;
    }

    public void countInBackground(final CountCallback callback) {
        final int count = find(Integer.MAX_VALUE).size();
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(count, null);
            }
        });
    }

    /**
     * The lookup runs at once on the calling thread and only the callback is posted, unlike the
     * SDK's background query, so objects saved after this call are not in the list.
     */
    public void findInBackground(final FindCallback<T> callback) {
        final List<T> list = find(limit);
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<T> find(int max) {
        List<T> list = new ArrayList<>();
        synchronized (AVObject.STORE) {
            List<String> keys = targets;
            if (keys == null) {
                keys = new ArrayList<>();
                Map<String, Map<String, Object>> table = AVObject.STORE.get(className);
                if (table != null) {
                    for (String id : table.keySet()) keys.add(className + "/" + id);
                }
            }
            for (String key : keys) {
                if (list.size() >= max) break;
                String[] parts = key.split("/");
                AVObject object = AVObject.load(parts[0], parts[1]);
                if (object != null) list.add((T) object);
            }
        }
        return list;
    }
}
