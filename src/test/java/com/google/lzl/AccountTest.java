/*
 * Robolectric tests that drive the real screens for registering, logging in, changing and
 * resetting a password, logging out, the person tab, avatar upload, nickname and real-name
 * attestation. They check results on screen and, through call(...), on the server. Each test uses
 * its own phone number, so accounts never collide. The private helpers at the end type into
 * fields, read texts, fetch SMS codes and play the gallery and crop steps of picture picking; they
 * act on current, the activity being driven.
 */
package com.google.lzl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.lzl.activity.AccountUpdateActivity;
import com.google.lzl.activity.LoginActivity;
import com.google.lzl.activity.RegisterActivity;
import com.google.lzl.activity.SelectPictureActivity;
import com.google.lzl.activity.TrueNameActivity;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.activity.searchhome.CarMesterInfoActivity;
import com.google.lzl.activity.searchhome.EditNicknameActivity;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.common.CommonUtil;
import com.google.lzl.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** Account jobs: register, log in, password, log out, person tab, avatar, nickname, real-name attestation. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
    /**
     * Holds the generated gallery image; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void smsGatewayThroughStandIn() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(URI.create(CommonDefine.BASE).getPort()));
    }

    @Test
    public void registerWithSmsCodeLogsInShipper() {
        String phone = "13920000001";
        loginScreen();
        click(R.id.setting);
        follow(RegisterActivity.class);
        type(R.id.account, phone);
        String code = smsCode(R.id.re_get, phone);
        type(R.id.password, "abc123");
        type(R.id.re_password, "abc123");
        click(R.id.goodsMasterIb);
        // Types a code sure to differ from the real one: 654321 if the real one is 123456,
        // otherwise 123456.
        type(R.id.id_entifying, code.equals("123456") ? "654321" : "123456");
        click(R.id.ok);
        assertEquals("验证码错误", text(R.id.tip));
        type(R.id.id_entifying, code);
        type(R.id.password, "abc");
        type(R.id.re_password, "abc");
        // The code is now right, so only the length rule can fail: "abc" is under 6 characters.
        click(R.id.ok);
        assertEquals("密码长度为6-15位", text(R.id.tip));
        // Neither rejected attempt may have created the account.
        assertEquals("该账号未注册", call("login", "cellPhone", phone).optString("msg"));
        type(R.id.password, "abc123");
        type(R.id.re_password, "abc123");
        click(R.id.ok);
        // Choosing the goods owner button registers with userSign 3 and goes straight to
        // attestation, and from there the settings button leads home.
        follow(TrueNameActivity.class);
        assertEquals(3, user(phone).optInt("userSign"));
        click(R.id.setting);
        follow(CarMesterInfoActivity.class);
    }

    @Test
    public void logInWithPhoneAndPassword() {
        String phone = "13920000002";
        // Creates the account on the server directly, with userSign 1 and the password given as
        // its MD5 hash.
        call("register", "cellPhone", phone, "password", CommonUtil.MD5("abc123"), "userSign", "1");
        loginScreen();
        logIn(phone, "abc124");
        waitFor(() -> ShadowToast.showedToast("密码错误"));
        logIn(phone, "abc123");
        follow(CarMesterInfoActivity.class);
        // The saved Ticket must be the one the server issued for this user.
        assertEquals(user(phone).optString("ticket"), current.getSharedPreferences("Setting", 0).getString("Ticket", ""));
        assertFalse(current.getSharedPreferences("Setting", 0).contains("Password")); // the ticket is the session, no password is kept
    }

    @Test
    public void changeAndForgetPasswordWithSmsCode() {
        String phone = "13920000003";
        personTab(phone, 1);
        click(R.id.change_password_ll);
        follow(AccountUpdateActivity.class);
        newPassword(phone, "newpw1");
        // After a change, the app must drop the session and return to the login screen.
        waitFor(() -> ShadowToast.showedToast("密码修改成功，请重新登录"));
        follow(LoginActivity.class);
        assertEquals("", text(R.id.password)); // the new password was not kept to fill in
        // The old password 123456 must now be rejected.
        logIn(phone, "123456");
        waitFor(() -> ShadowToast.showedToast("密码错误"));
        click(R.id.forget_password_tv);
        follow(AccountUpdateActivity.class);
        assertEquals("忘记密码", text(R.id.title));
        type(R.id.account, phone);
        newPassword(phone, "newpw2");
        follow(LoginActivity.class);
        // Clears earlier toasts, so the next waitFor sees only the toast from this attempt.
        ShadowToast.reset();
        logIn(phone, "newpw1");
        waitFor(() -> ShadowToast.showedToast("密码错误"));
        logIn(phone, "newpw2");
        follow(CarMesterInfoActivity.class);
    }

    @Test
    public void logOutForgetsSavedLogin() {
        personTab("13920000004", 1);
        click(R.id.quitAppBtn);
        follow(BeforeLoginActivity.class);
        // Logging out must clear the saved ticket.
        assertEquals("", current.getSharedPreferences("Setting", 0).getString("Ticket", ""));
        start(BeforeLoginActivity.class);
    }

    @Test
    public void personTabShowsProfileFromServer() {
        String phone = "13920000005";
        personTab(phone, 1);
        // The tab shows the phone, the owner role for userSign 1 and the non-member text.
        assertTrue(texts(view(R.id.person_page_ll).getRootView()).containsAll(List.of(phone, "车主", "未开通会员")));
        assertEquals(R.drawable.notvip_mark, mark(R.id.iv_vip_mark));
        // Makes the account a 30-day member on the server, then reopens the tab so it loads the
        // profile again.
        call("operator", "cellPhone", phone, "phoneOpenFlag", "1", "userType", "1", "serveDays", "30");
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
        // The end date is today plus 30 days, e.g. a run on day 1 of a 31-day month expects day
        // 31.
        assertEquals("至" + DateUtils.getYMDFromLong(System.currentTimeMillis() + 30L * 86400000), text(R.id.iv_member_end_time));
        assertEquals(R.drawable.vip_mark, mark(R.id.iv_vip_mark));
    }

    @Test
    public void avatarUploadedAndShownFromItsAddress() throws Exception {
        String phone = "13920000006";
        personTab(phone, 1);
        click(R.id.personPhotoIV);
        File picked = pickPicture();
        waitFor(() -> ShadowToast.showedToast("上传头像成功"));
        String headUrl = user(phone).optString("head_url");
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
        Uri shown = ((SimpleDraweeView) view(R.id.personPhotoIV)).getController().getUri();
        // The view must load from the image base plus the stored head_url, and the bytes served
        // there must equal the cropped file, so the upload arrived unchanged.
        assertEquals(CommonDefine.URL_BASE_IMG + headUrl, shown.toString());
        try (InputStream in = new URL(shown.toString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void nicknameSavedOnServer() {
        String phone = "13920000007";
        personTab(phone, 1);
        click(R.id.ll_edit_nickname);
        follow(EditNicknameActivity.class);
        type(R.id.et_nickname, "老张");
        click(R.id.btn_submit);
        waitFor(() -> ShadowToast.showedToast("保存成功"));
        assertEquals("老张", user(phone).optString("userName"));
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
        assertEquals("老张", text(R.id.tv_nickname));
    }

    @Test
    public void realNameAttestationReviewedThenPublishAllowed() throws Exception {
        String phone = "13920000008";
        // userSign 3 without attestation, so publishing is refused at first.
        personTab(phone, 3);
        Activity home = current;
        click(R.id.goodsPublishBtn);
        assertEquals("没有通过认证，无法发布信息", ShadowToast.getTextOfLatestToast());
        click(R.id.personTureNameAttestationLl);
        follow(TrueNameActivity.class);
        type(R.id.autonymNameEt, "张三");
        type(R.id.userCardEt, "130602199001011234");
        click(R.id.submitUserCardPhotoIv);
        pickPicture();
        click(R.id.autonymSubmit);
        // Submitting leaves the account under review, and the server must hold the typed identity
        // number.
        waitFor(() -> text(R.id.attestationResutTv).contains("正在审核"));
        assertEquals("130602199001011234", user(phone).optString("identity"));
        // Marks the account as verified and allowed to publish, so the next publish attempt passes
        // the attestation check and stops at the missing region instead.
        call("operator", "cellPhone", phone, "verifyFlag", "1", "infoPublishFlag", "2");
        start(CarMesterInfoActivity.class);
        click(R.id.goodsPublishBtn);
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        click(R.id.person_page_ll);
        click(R.id.personTureNameAttestationLl);
        follow(TrueNameActivity.class);
        assertEquals("恭喜您，您通过了实名认证!", text(R.id.attestationResutTv));
    }

    private void loginScreen() {
        start(BeforeLoginActivity.class);
        // Before login, the person tab opens a dialog, and confirming it leads to LoginActivity.
        click(R.id.person_page_ll);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        follow(LoginActivity.class);
    }

    private void personTab(String phone, int userSign) {
        // Logs in an account with this userSign, then opens the person tab from the home screen.
        loggedIn(phone, userSign);
        start(CarMesterInfoActivity.class);
        click(R.id.person_page_ll);
    }

    private void logIn(String phone, String password) {
        type(R.id.account, phone);
        type(R.id.password, password);
        click(R.id.login_btn);
    }

    private void newPassword(String phone, String password) {
        String code = smsCode(R.id.re_getvd, phone);
        type(R.id.id_entifying, code);
        type(R.id.password, password);
        type(R.id.re_password, password);
        click(R.id.ok);
    }

    /** Taps "get code" and reads the code from the text the SMS gateway stand-in was asked to send. */
    private String smsCode(int button, String phone) {
        // Counts the messages sent so far, so the wait ends only on a new one and not on one left
        // over from an earlier request.
        int before = call("sms", "phone", phone).optJSONArray("data").length();
        click(button);
        waitFor(() -> call("sms", "phone", phone).optJSONArray("data").length() > before);
        JSONArray a = call("sms", "phone", phone).optJSONArray("data");
        // Takes the newest message and keeps only its digits, e.g. "code 123456" becomes "123456".
        return a.optString(a.length() - 1).replaceAll("\\D", "");
    }

    /** Takes "album" in the open picture popup and plays the gallery and crop apps: returns the cropped file. */
    private File pickPicture() throws Exception {
        Activity host = current;
        // Taps the album button in the picture popup that the calling click opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pickPhotoBtn).performClick();
        SelectPictureActivity picker = follow(SelectPictureActivity.class);
        File gallery = tmp.newFile("gallery.png");
        // An 8x6 black PNG serves as the picked picture.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", gallery);
        Intent get = shadowOf(picker.getApplication()).getNextStartedActivity();
        // Answers the gallery request with that file, after which the picker asks for a crop.
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        Intent crop = shadowOf(picker.getApplication()).getNextStartedActivity();
        // The crop request names its output file in the output extra, and the test writes the
        // picture there itself, as a crop app would.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        cropped.getParentFile().mkdirs();
        Files.copy(gallery.toPath(), cropped.toPath());
        // Finishing the crop must make the picker finish, and its result is then handed back to
        // the screen that opened it.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Restores current to the calling screen, since follow had moved it to the picker.
        current = host;
        return cropped;
    }

    private JSONObject user(String phone) {
        return call("operator", "cellPhone", phone).optJSONObject("data");
    }

    private int mark(int id) {
        // Reads which drawable resource the ImageView was built from, to tell the vip and non-vip
        // marks apart.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sets the text directly, without key events, so no input method is involved.
     */
    private void type(int id, String s) {
        ((TextView) view(id)).setText(s);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
