// Stand-in for the cloud SDK's AVObject: the "cloud" is a static in-memory store in this process.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject {
    // 云端数据: 类名 -> objectId -> 字段
    static final Map<String, Map<String, Map<String, Object>>> STORE = new HashMap<>();
    // 关系: "类名/objectId/键" -> 目标 "类名/objectId"
    static final Map<String, Set<String>> RELATIONS = new HashMap<>();
    private static int lastId;

    final String className;
    String objectId;
    final Map<String, Object> fields = new HashMap<>();
    private final Map<String, AVRelation<?>> relations = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = fields.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public String getObjectId() {
        return objectId;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> AVRelation<T> getRelation(String key) {
        AVRelation<T> relation = (AVRelation<T>) relations.get(key);
        if (relation == null) {
            relation = new AVRelation<T>(this, key);
            relations.put(key, relation);
        }
        return relation;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Writes to the store at once on the calling thread, and only the callback is posted to the
     * main looper; the SDK saves over the network in the background.
     */
    public void saveInBackground(SaveCallback callback) {
        save();
        deliver(callback);
    }

    public static void saveAllInBackground(List<AVObject> objects, SaveCallback callback) {
        synchronized (STORE) {
            for (AVObject object : objects) {
                object.save();
            }
        }
        deliver(callback);
    }

    private static void deliver(final SaveCallback callback) {
        if (callback == null) return;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    // 写入云端: 第一次保存时分配 objectId, 同时写入暂存的关系
    void save() {
        synchronized (STORE) {
            Map<String, Map<String, Object>> table = STORE.get(className);
            if (table == null) {
                table = new LinkedHashMap<>();
                STORE.put(className, table);
            }
            if (objectId == null) {
                // Ids come from a process-wide counter printed as 24 hex digits, so they are
                // sequential, while the SDK receives ids from the server.
                objectId = String.format("%024x", ++lastId);
                table.put(objectId, new HashMap<String, Object>());
            }
            table.get(objectId).putAll(fields);
            for (AVRelation<?> relation : relations.values()) {
                relation.write();
            }
        }
    }

    // 从云端读出一份新的副本, 没有则返回 null
    static AVObject load(String className, String objectId) {
        synchronized (STORE) {
            Map<String, Map<String, Object>> table = STORE.get(className);
            Map<String, Object> stored = table == null ? null : table.get(objectId);
            if (stored == null) return null;
            AVObject object = "_User".equals(className) ? new AVUser() : new AVObject(className);
            object.objectId = objectId;
            object.fields.putAll(stored);
            return object;
        }
    }
}
