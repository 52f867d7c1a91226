/*
 * Robolectric tests for sign-up, log-in, password reset, account info and account editing, each
 * driving activities through their views and reading the outcome through shadows. Helper methods
 * create a signed-in user with a unique email, start activities with an intent, type into and
 * click views and then drain the main looper, and read the latest dialog, toast or started
 * activity. next asserts the class of each started activity, so a wrong screen fails inside that
 * helper.
 */
package com.jaeger.justdo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.jaeger.justdo.activity.*;
import com.jaeger.justdo.model.Habit;
import com.jaeger.justdo.model.Record;
import com.jaeger.justdo.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.jaeger.justdo.StartAppTest.launch;
import static com.jaeger.justdo.StartAppTest.saveHabit;
import static com.jaeger.justdo.StartAppTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in, find password, account info, edit account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Password of every user created here: 7 characters, inside the 6 to 12 range that sign-up
     * accepts.
     */
    static final String PWD = "secret1";

    /** Signs up a new user (left signed in) and returns its email. */
    static String signUp(String nickname, String sign) {
        // nanoTime makes each email unique, so users created by earlier tests or runs do not
        // collide.
        String email = "u" + System.nanoTime() + "@t.cn";
        AVUser user = new AVUser();
        // The email is also the username, because LoginActivity passes the email as the username.
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(PWD);
        user.put("nickname", nickname);
        user.put("sign", sign);
        user.signUpInBackground(new SignUpCallback() {
            public void done(AVException e) {
            }
        });
        // Drains the main looper so queued callbacks have run before the email is returned.
        idle();
        return email;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup runs create, start and resume in order; a null intent gives the activity a default
     * one.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Each click is followed by idle so that posted work finishes before the test asserts.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the positive button of the most recent dialog, then drains the looper.
     */
    static void positive() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Pops the next recorded start, so each call consumes one intent; when nothing was started it
     * fails on the null intent.
     */
    static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills all three fields and taps sign up; each call overwrites the fields, so one activity
     * serves several attempts.
     */
    private void fillSignUp(SignUpActivity a, String email, String pwd, String confirm) {
        type(a, R.id.et_email, email);
        type(a, R.id.et_pwd, pwd);
        type(a, R.id.et_confirm_pwd, confirm);
        click(a, R.id.tv_sign_up);
    }

    @Test
    public void signUpOpensAccountEditor() {
        String email = "new" + System.nanoTime() + "@t.cn";
        SignUpActivity a = start(SignUpActivity.class, null);
        fillSignUp(a, email, PWD, PWD);
        // A valid sign-up opens the account editor and leaves the new user signed in.
        Intent edit = next(a, AccountEditActivity.class);
        assertEquals(email, AVUser.getCurrentUser().getEmail());
        // RESULT_OK from the editor makes sign-up finish with RESULT_OK, which LoginActivity in
        // turn passes on to its own caller.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void signUpRefusesBadInputAndTakenEmail() {
        String taken = signUp("x", "");
        // Logged out so that the final assertion shows the taken-email attempt did not sign anyone
        // in.
        AVUser.logOut();
        SignUpActivity a = start(SignUpActivity.class, null);
        fillSignUp(a, "", PWD, PWD);
        assertEquals("输入不可以为空，请检查您的输入。", dialog().getContentView().getText().toString());
        fillSignUp(a, "a@t.cn", PWD, PWD + "2");
        assertEquals("两次输入的密码不一致，请检查您的输入。", dialog().getContentView().getText().toString());
        // 5 and 13 characters sit just outside the 6 to 12 range.
        for (String pwd : new String[]{"12345", "1234567890123"}) {
            // Reset so each pass checks its own toast instead of the one left by the previous
            // pass.
            ShadowToast.reset();
            fillSignUp(a, "a@t.cn", pwd, pwd);
            assertEquals("密码为6~12位，请检查", toast());
        }
        fillSignUp(a, taken, PWD, PWD);
        assertEquals("邮箱已经被注册,请尝试登录", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void logInShowsAccountInDrawer() throws Exception {
        String email = signUp("小明", "坚持");
        AVUser.logOut();
        // Marks the welcome page as seen so that launch opens the main screen.
        new SPUtils("AppInfo").putInt("version", 1);
        Activity main = launch();
        // With nobody signed in, the account area opens LoginActivity.
        click(main, R.id.ll_account_info);
        Intent intent = next(main, LoginActivity.class);
        LoginActivity a = start(LoginActivity.class, intent);
        click(a, R.id.tv_sign_up);
        // Only the start of sign-up is checked; popping it lets the next call to next see the
        // find-password intent.
        next(a, SignUpActivity.class);
        type(a, R.id.et_email, email);
        click(a, R.id.tv_find_pwd);
        assertEquals(email, next(a, FindPasswordActivity.class).getStringExtra("email"));
        type(a, R.id.et_pwd, PWD);
        click(a, R.id.tv_login);
        assertTrue(a.isFinishing());
        // Robolectric does not deliver results by itself, so the login result code is passed to
        // main with the original intent.
        shadowOf(main).receiveResult(intent, shadowOf(a).getResultCode(), null);
        assertEquals("小明", text(main, R.id.tv_name));
        assertEquals("坚持", text(main, R.id.tv_sign));
    }

    @Test
    public void logInRefusesEmptyWrongAndUnknown() {
        String email = signUp("x", "");
        AVUser.logOut();
        LoginActivity a = start(LoginActivity.class, null);
        click(a, R.id.tv_login);
        assertEquals("邮箱和密码不能为空", toast());
        type(a, R.id.et_email, email);
        // A wrong password gives the password-mismatch code; an unregistered email below gives the
        // user-does-not-exist code.
        type(a, R.id.et_pwd, PWD + "x");
        click(a, R.id.tv_login);
        assertEquals("密码错误，请重试", toast());
        type(a, R.id.et_email, "no" + email);
        type(a, R.id.et_pwd, PWD);
        click(a, R.id.tv_login);
        assertEquals("该邮箱还没有注册", toast());
        assertNull(AVUser.getCurrentUser());
        // Failed logins keep the screen open and nobody signed in.
        assertFalse(a.isFinishing());
    }

    @Test
    public void findPasswordChecksEmail() {
        String email = signUp("x", "");
        FindPasswordActivity a = start(FindPasswordActivity.class, null);
        click(a, R.id.tv_verify);
        assertEquals("请输入邮箱地址", toast());
        // An unregistered address makes the reset request fail, and the screen stays open.
        type(a, R.id.et_email, "no" + email);
        click(a, R.id.tv_verify);
        assertEquals("邮件发送失败，请重试", toast());
        assertFalse(a.isFinishing());
        type(a, R.id.et_email, email);
        click(a, R.id.tv_verify);
        assertEquals("重置密码邮件发送成功，请查收", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void accountInfoShowsCountsEditsAndLogsOut() {
        signUp("小红", "早睡");
        // Three habits: one checked today, one unchecked and one deleted; the deleted habit must
        // not be counted.
        saveHabit("读书", "21:00").setTodayRecord();
        saveHabit("跑步", "07:00");
        saveHabit("弃", "08:00").changeDeleted(true);
        AccountInfoActivity a = start(AccountInfoActivity.class, null);
        assertEquals("小红", text(a, R.id.tv_name));
        assertEquals("早睡", text(a, R.id.tv_sign));
        assertEquals("2", text(a, R.id.tv_all_habits_num));
        assertEquals("1", text(a, R.id.tv_today_finished_num));
        Object ring = a.findViewById(R.id.rp_finished_percent);
        // Reads the private max and progress fields of RoundProgressBar by name, so renaming them
        // breaks this test.
        assertEquals(2, (int) ReflectionHelpers.getField(ring, "max"));
        assertEquals(1, (int) ReflectionHelpers.getField(ring, "progress"));
        shadowOf(a).clickMenuItem(R.id.action_edit);
        // The edit menu opens the editor with account_edit_mode true, which makes it prefill the
        // current profile.
        assertTrue(next(a, AccountEditActivity.class).getBooleanExtra("account_edit_mode", false));
        shadowOf(a).clickMenuItem(R.id.action_exit);
        // Confirming exit deletes every local Habit and Record row, logs out and closes the
        // screen.
        positive();
        assertEquals(0, DataSupport.count(Habit.class) + DataSupport.count(Record.class));
        assertNull(AVUser.getCurrentUser());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editAccountSavesToUser() throws Exception {
        signUp("旧名", "旧签名");
        Intent intent = new Intent().putExtra("account_edit_mode", true);
        AccountEditActivity a = start(AccountEditActivity.class, intent);
        assertEquals("旧名", text(a, R.id.et_nickname));
        assertEquals("旧签名", text(a, R.id.et_sign));
        type(a, R.id.et_nickname, "新名");
        type(a, R.id.et_sign, "新签名");
        click(a, R.id.tv_save);
        assertEquals("新名", AVUser.getCurrentUser().getString("nickname"));
        // Fetching the user from the _User class by objectId shows that the sign reached the
        // backend and not only the local object.
        AVUser stored = (AVUser) AVQuery.getQuery("_User").get(AVUser.getCurrentUser().getObjectId());
        assertEquals("新签名", stored.getString("sign"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
