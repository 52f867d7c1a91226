// Stand-in for the cloud SDK's AVRelation: added objects are written when the owner is saved.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AVRelation<T extends AVObject> {
    private final AVObject owner;
    private final String key;
    private final List<T> added = new ArrayList<>();

    AVRelation(AVObject owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public void add(T object) {
        added.add(object);
    }

    /**
     * Targets are copied when the query is made, not when it runs, unlike the SDK's relation
     * query, which the server evaluates when it is run.
     */
    public AVQuery<T> getQuery() {
        synchronized (AVObject.STORE) {
            Set<String> targets = owner.objectId == null ? null : AVObject.RELATIONS.get(path());
            return new AVQuery<T>(null, targets == null ? new ArrayList<String>() : new ArrayList<>(targets));
        }
    }

    // 由 owner.save() 调用 (已持有 STORE 锁)
    void write() {
        if (added.isEmpty()) return;
        Set<String> targets = AVObject.RELATIONS.get(path());
        if (targets == null) {
            targets = new LinkedHashSet<>();
            AVObject.RELATIONS.put(path(), targets);
        }
        for (T object : added) {
            if (object.objectId == null) object.save();
            targets.add(object.className + "/" + object.objectId);
        }
        added.clear();
    }

    private String path() {
        return owner.className + "/" + owner.objectId + "/" + key;
    }
}
