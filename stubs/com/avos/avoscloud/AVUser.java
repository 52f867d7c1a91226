// Stand-in for the cloud SDK's AVUser: users live in the in-memory store (class "_User"); the signed-in
// user's objectId is kept in the app's SharedPreferences.
package com.avos.avoscloud;

import android.content.SharedPreferences;

import java.util.Map;

public class AVUser extends AVObject {
    private static final String KEY_CURRENT_USER = "currentUser";
    static AVUser current;

    public AVUser() {
        super("_User");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getEmail() {
        return getString("email");
    }

    public void signUpInBackground(final SignUpCallback callback) {
        final AVException e;
        synchronized (STORE) {
            if (findUser("username", getString("username")) != null) {
                e = new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
            } else if (findUser("email", getEmail()) != null) {
                e = new AVException(AVException.EMAIL_TAKEN, "Email has already been taken.");
            } else {
                e = null;
                save();
                changeCurrentUser(this);
            }
        }
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        final AVUser user;
        final AVException e;
        synchronized (STORE) {
            AVUser found = findUser("username", username);
            if (found == null) {
                user = null;
                e = new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
            } else if (password == null || !password.equals(found.getString("password"))) {
                user = null;
                e = new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            } else {
                user = found;
                e = null;
                changeCurrentUser(found);
            }
        }
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(user, e);
            }
        });
    }

    public static AVUser getCurrentUser() {
        synchronized (STORE) {
            SharedPreferences sp = AVOSCloud.prefs();
            if (current == null && sp != null) {
                String id = sp.getString(KEY_CURRENT_USER, null);
                if (id != null) current = (AVUser) load("_User", id);
            }
            return current;
        }
    }

    public static void logOut() {
        synchronized (STORE) {
            changeCurrentUser(null);
        }
    }

    public static void requestPasswordResetInBackground(String email, final RequestPasswordResetCallback callback) {
        // 没有邮件服务: 只检查邮箱是否属于某个用户
        final AVException e = findUser("email", email) != null ? null
                : new AVException(AVException.EMAIL_NOT_FOUND, "Could not find user by email: " + email);
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    /**
     * The code argument is ignored and the callback always gets OTHER_CAUSE, whereas the cloud SDK
     * sends the code to its server to confirm the phone number.
     */
    public static void verifyMobilePhoneInBackground(String code, final AVMobilePhoneVerifyCallback callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(new AVException(AVException.OTHER_CAUSE, "SMS is not available."));
            }
        });
    }

    /**
     * No SMS goes out and the phone argument is ignored; the callback always gets OTHER_CAUSE,
     * whereas the cloud SDK asks its server to text a code to that number.
     */
    public static void requestMobilePhoneVerifyInBackground(String phone, final RequestMobileCodeCallback callback) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(new AVException(AVException.OTHER_CAUSE, "SMS is not available."));
            }
        });
    }

    private static AVUser findUser(String field, String value) {
        synchronized (STORE) {
            Map<String, Map<String, Object>> users = STORE.get("_User");
            if (value == null || users == null) return null;
            for (Map.Entry<String, Map<String, Object>> entry : users.entrySet()) {
                if (value.equals(entry.getValue().get(field))) return (AVUser) load("_User", entry.getKey());
            }
            return null;
        }
    }

    private static void changeCurrentUser(AVUser user) {
        current = user;
        SharedPreferences sp = AVOSCloud.prefs();
        if (sp == null) return;
        if (user == null) {
            sp.edit().remove(KEY_CURRENT_USER).commit();
        } else {
            sp.edit().putString(KEY_CURRENT_USER, user.getObjectId()).commit();
        }
    }
}
