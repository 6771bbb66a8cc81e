/*
 * Robolectric tests of the account center flows, driven as a game would drive them. Each test logs
 * in through GameRun, as a guest or with Google, then finds dialog views by resource name and
 * clicks rows by their text. It checks the answers collected in GameRun.Answers, the UserBean, and
 * the account records in StandInAccounts. The helpers at the end flatten a row's texts and idle
 * the main looper after clicks so posted work has run before the next check. @After clears every
 * account's channels so a channel bound in one test is free in the next. One test drives
 * UserManager's bound-channel list directly, without dialogs.
 */
package com.melleria.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleria.MelleRiaSdk;
import com.melleria.base.utils.ResUtil;
import com.melleria.example.GameActivity;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.js.BaseObject;
import com.melleria.sdk.js.BindPhoneObject;
import com.melleria.sdk.overseaui.dialog.AccountCenterDialog;
import com.melleria.sdk.overseaui.dialog.AccountCenterUnbindDialog;
import com.melleria.sdk.overseaui.dialog.LoginEntryDialog;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.standin.StandInAccounts;
import com.melleria.test.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 to J15: the account center, binding, unbinding, cancelling a deletion, the phone and email pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    /**
     * Set by the login helpers. Activities started by the SDK and the welcome bar are read from
     * it.
     */
    private GameActivity mGame;

    /** Launches the game and logs a guest in as a game does. */
    private UserBean loginGuest() {
        mGame = GameRun.start();
        // A guest login answers status "1" as JSON. The logged-in user is then read from
        // UserManager.
        assertEquals("1", json(GameRun.call("login").last()).get("status"));
        return UserManager.getInstance().getLoginUser();
    }

    /** Launches the game and signs a player in with Google from the entry dialog (silent login off). */
    private UserBean loginGoogle() {
        mGame = GameRun.start();
        // Silent login is off only for this one login call, so the entry dialog appears. It is
        // turned back on before Google is picked.
        GameRun.call("switchSilentLogin", "0");
        GameRun.Answers login = GameRun.call("login");
        GameRun.call("switchSilentLogin", "1");
        clickRow(GameRun.latestDialog(), "lt_ll_login_entry_panel", "Google");
        assertEquals("1", json(login.last()).get("status"));
        return UserManager.getInstance().getLoginUser();
    }

    /** Every channel user is free again on the server for the next test. */
    @After
    public void freeChannelUsers() {
        // The channels map is keyed by channel type, "1" for Google and "2" for Facebook, as the
        // asserts below read it.
        StandInAccounts.ACCOUNTS.values().forEach(account -> account.channels.clear());
    }

    @Test
    public void accountCenterShowsTheUserAndItsRows() {
        UserBean user = loginGuest();
        MelleRiaSdk.showAccountCenter("");
        GameRun.await(() -> GameRun.latestDialog() instanceof AccountCenterDialog);
        Dialog center = GameRun.latestDialog();
        // A guest's name shows as the localized guest text, and the id shows with the "ID: "
        // prefix.
        assertEquals(SeaResUtil.getString("lt_login_common_account_center_guest"), text(center, "lt_tv_username"));
        assertEquals("ID: " + user.getUserId(), text(center, "lt_tv_userid"));
        // no CSPlugin and no consent plug here: no customer service and no cookie row
        assertEquals(Arrays.asList(s("lt_login_common_account_center_bind"), s("lt_login_common_account_center_privacy"),
                s("lt_login_common_unbind"), s("lt_login_common_delete_account"), s("lt_account_center_bind_phone_number"),
                s("lt_account_center_subscribe_email")), rowTexts(center, "lt_ll_account_center_item_panel"));
    }

    @Test
    public void bindAccountSignsInBindsAndAnswersTheListener() {
        UserBean user = loginGuest();
        // The returned Answers collects every later bind result, not just one.
        GameRun.Answers bind = GameRun.call("setBindAccountListener");
        // Taking the count first lets the wait below see this bind's own status check.
        int checks = GameRun.requests("/login/checkChannelBindStatusV2.do");
        GameRun.call("showBindAccountView");
        GameRun.await(() -> GameRun.latestDialog() instanceof LoginEntryDialog);
        assertEquals(Arrays.asList("Google", "Facebook"), rowTexts(GameRun.latestDialog(), "lt_ll_login_entry_panel"));
        clickRow(GameRun.latestDialog(), "lt_ll_login_entry_panel", "Google");
        // Waits for both the server check and the reminder dialog. Its right button then confirms
        // the bind.
        GameRun.await(() -> GameRun.requests("/login/checkChannelBindStatusV2.do") > checks
                && message(GameRun.latestDialog()).equals(s("lt_android_bind_remind_msg")));
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_right");

        Map<?, ?> result = json(bind.last());
        // The bind keeps the guest's userId and reports Google as channel type "1".
        assertEquals(Arrays.asList("1", "1", "Google Player", user.getUserId()),
                Arrays.asList(result.get("status"), result.get("channelType"), result.get("nickName"), result.get("userId")));
        assertEquals("0", user.getIsGuest());
        assertEquals("1", user.getBind());
        // The server now holds the Google token under channel "1" for this user.
        assertEquals("standin-google-token", StandInAccounts.ACCOUNTS.get(user.getUserId()).channels.get("1"));
        // The welcome bar is looked up in the game's own content view as the localized greeting
        // plus the channel nickname.
        assertTrue(texts(mGame.findViewById(android.R.id.content)).contains(ResUtil.getString(mGame, "lt_welcome_bar_text") + ", Google Player"));
        // Nothing is left open after a successful bind.
        assertNull(GameRun.latestDialog());

        // the Facebook user is already linked on the server: the picker offers only Facebook, which answers -2
        StandInAccounts.ACCOUNTS.get(user.getUserId()).channels.put("2", "standin-facebook-token");
        MelleRiaSdk.showAccountCenter("");
        // The bind row of the account center opens the channel picker again.
        clickRow(GameRun.latestDialog(), "lt_ll_account_center_item_panel", s("lt_login_common_account_center_bind"));
        assertEquals(Arrays.asList("Facebook"), rowTexts(GameRun.latestDialog(), "lt_ll_login_entry_panel"));
        // Cleared so that last() below is this click's answer.
        bind.results.clear();
        clickRow(GameRun.latestDialog(), "lt_ll_login_entry_panel", "Facebook");
        // "-2" is the listener's answer for a channel already linked on the server.
        assertEquals("-2", json(bind.last()).get("status"));
        assertTrue(message(GameRun.latestDialog()).startsWith("This sign-in method is already linked"));

        // the guest record saved by the bind still logs the same account in
        MelleRiaSdk.logout();
        // Logging in again after logout gives the same userId.
        assertEquals(user.getUserId(), json(GameRun.call("login").last()).get("userId"));
    }

    @Test
    public void unbindListsTheBoundChannelsAndUnbindsOne() {
        UserBean user = loginGoogle();
        // Signing in with Google marks the user as bound.
        assertEquals("1", user.getBind());

        MelleRiaSdk.showAccountCenter("");
        Dialog center = GameRun.latestDialog();
        assertEquals("Google Player", text(center, "lt_tv_username"));
        clickRow(center, "lt_ll_account_center_item_panel", s("lt_login_common_unbind"));
        // A tips dialog comes before the list. Its right button goes on to the unbind list.
        assertEquals(s("lt_account_unbind_tips"), message(GameRun.latestDialog()));
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_right");
        GameRun.await(() -> GameRun.latestDialog() instanceof AccountCenterUnbindDialog);
        Dialog unbind = GameRun.latestDialog();
        // texts() joins each row's label and button text, so "GoogleUnlink" is the Google row with
        // its button.
        assertEquals(Arrays.asList("GoogleUnlink"), rowTexts(unbind, "lt_ll_account_center_unbind_item_panel"));
        // The row's own unbind_button is clicked, not the row.
        row(unbind, "lt_ll_account_center_unbind_item_panel", "Google").findViewById(id("unbind_button")).performClick();
        // Idling lets the confirmation dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // the confirmation's OK (left) waits five seconds
        int unbinds = GameRun.requests("/sdk/bind/unbind.do");
        Dialog confirm = GameRun.latestDialog();
        assertEquals(s("lt_account_unbind_confirm_msg"), message(confirm));
        // OK starts disabled.
        assertFalse(GameRun.view(confirm, "lt_btn_dialog_left").isEnabled());
        // idleFor moves the looper clock five seconds, so the delayed enable runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(GameRun.view(confirm, "lt_btn_dialog_left").isEnabled());
        GameRun.click(confirm, "lt_btn_dialog_left");
        GameRun.await(() -> message(GameRun.latestDialog()).equals(s("lt_account_unbind_success_msg")));

        // Exactly one unbind request per confirmed unbind.
        assertEquals(unbinds + 1, GameRun.requests("/sdk/bind/unbind.do"));
        assertTrue(StandInAccounts.ACCOUNTS.get(user.getUserId()).channels.isEmpty());
        // With no channel left, the bind list is empty and the channel type falls back to "0".
        // Both the login user and the auto-login record become guests.
        assertEquals("", user.getBind());
        assertEquals("0", user.getChannelType());
        assertEquals("1", user.getIsGuest());
        assertEquals("1", UserManager.getInstance().getAutoLoginUser().getIsGuest());
        // The account center that was already open now shows the guest name.
        assertEquals(s("lt_login_common_account_center_guest"), text(center, "lt_tv_username"));
    }

    @Test
    public void unbindListShowsTheChannelsLeftAfterAnUnbind() {
        // The server holds both Google and Facebook for this user before the unbind.
        StandInAccounts.ACCOUNTS.get(loginGoogle().getUserId()).channels.put("2", "standin-facebook-token");
        MelleRiaSdk.showAccountCenter("");
        Dialog center = GameRun.latestDialog();
        clickRow(center, "lt_ll_account_center_item_panel", s("lt_login_common_unbind"));
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_right");
        GameRun.await(() -> GameRun.latestDialog() instanceof AccountCenterUnbindDialog);
        // The Facebook row is found by its leading text and its button is clicked.
        row(GameRun.latestDialog(), "lt_ll_account_center_unbind_item_panel", "Facebook").findViewById(id("unbind_button")).performClick();
        // After five seconds the confirmation's left OK is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_left");
        GameRun.await(() -> message(GameRun.latestDialog()).equals(s("lt_account_unbind_success_msg")));

        // opened again: only Google is left to unbind
        clickRow(center, "lt_ll_account_center_item_panel", s("lt_login_common_unbind"));
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_right");
        GameRun.await(() -> GameRun.latestDialog() instanceof AccountCenterUnbindDialog);
        // Only the Google row is left on the list.
        assertEquals(Arrays.asList("GoogleUnlink"), rowTexts(GameRun.latestDialog(), "lt_ll_account_center_unbind_item_panel"));
    }

    @Test
    public void loginOfAnAccountBeingDeletedOffersToCancelAndLogsInAgain() {
        UserBean user = loginGuest();
        // The server now reports this account as being deleted at its next login.
        StandInAccounts.ACCOUNTS.get(user.getUserId()).deleting = true;
        MelleRiaSdk.logout();
        GameRun.Answers login = GameRun.call("login");
        GameRun.await(() -> message(GameRun.latestDialog()).startsWith("This account is scheduled for deletion in 30 days 0 hours"));
        // The login is held, with no answer, until the player picks an option in the dialog.
        assertFalse(login.any());

        // Counted first so the check below shows exactly one cancel request.
        int cancels = GameRun.requests("/user_apply_destroy/sdk_cancel");
        // The right button cancels the deletion, and the held login then answers for the same
        // user.
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_right");
        Map<?, ?> result = json(login.last());
        assertEquals(Arrays.asList("1", user.getUserId()), Arrays.asList(result.get("status"), result.get("userId")));
        assertEquals(cancels + 1, GameRun.requests("/user_apply_destroy/sdk_cancel"));
        assertFalse(StandInAccounts.ACCOUNTS.get(user.getUserId()).deleting);
    }

    @Test
    public void bindPhoneAndSubscribeEmailOpenTheirPages() {
        UserBean user = loginGuest();
        GameRun.Answers phone = GameRun.call("setBindPhoneListener");
        GameRun.call("showBindPhoneView");
        // The phone page is started from the game activity as an SdkActivity intent.
        Intent intent = shadowOf(mGame).getNextStartedActivity();
        Uri url = Uri.parse(intent.getStringExtra(SdkActivity.PARAM_URL));
        // The query is cleared so the base URL can be compared on its own. user_id and token are
        // then checked one by one.
        assertEquals("http://127.0.0.1:18080/userOperation/bindUserPhoneInfo", url.buildUpon().clearQuery().build().toString());
        assertEquals(user.getUserId(), url.getQueryParameter("user_id"));
        assertEquals(user.getToken(), url.getQueryParameter("token"));

        // no script runs here: call the bridge as the page's script does
        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        // The page registers its bridge under the name "jsObject".
        Object bridge = shadowOf(page.getWebView()).getJavascriptInterface("jsObject");
        String json = "{\"status\":\"1\",\"message\":\"phone linked\",\"user_id\":\"" + user.getUserId() + "\",\"phone\":\"+10000000000\"}";
        ((BindPhoneObject) bridge).bindPhoneResult(json);
        // The listener gets the page's JSON exactly as it was passed in.
        assertEquals(json, phone.last());

        GameRun.call("showSubscribeEmailView");
        intent = shadowOf(mGame).getNextStartedActivity();
        url = Uri.parse(intent.getStringExtra(SdkActivity.PARAM_URL));
        // Only the path is compared, since the domain was checked for the phone page.
        assertEquals("/userOperation/bindUserEmailInfo", url.getPath());
        assertEquals(user.getUserId(), url.getQueryParameter("user_id"));
        // The email page runs with BaseObject as its bridge class.
        assertEquals(BaseObject.class.getName(), intent.getStringExtra(SdkActivity.PARAM_OBJECT_NAME));
    }

    @Test
    public void switchesAnswerAsTheirCodeSays() {
        // the example's config does not grant the game control: the answer is the SDK's own setting
        assertEquals("1", MelleRiaSdk.getService().executeSDKFuncSync("switchMainlandIntercept", "0"));

        // The status is saved so the finally block can restore it for the tests that follow.
        String silent = GlobalVariableHolder.getInstance().getSilentLoginStatus();
        try {
            GameRun.call("switchSilentLogin", "0");
            assertEquals("0", GlobalVariableHolder.getInstance().getSilentLoginStatus());
            // a value other than "0" or "1" changes nothing
            GameRun.call("switchSilentLogin", "2");
            assertEquals("0", GlobalVariableHolder.getInstance().getSilentLoginStatus());
        } finally {
            // Restored even when an assert fails.
            GlobalVariableHolder.getInstance().setSilentLoginStatus(silent);
        }
    }

    @Test
    public void userManagerKeepsTheOtherBoundChannels() {
        // A bare user with channel type "0" is set as the login user with no bound channels.
        UserBean user = new UserBean();
        user.setUserId("1");
        user.setChannelType("0");
        UserManager.getInstance().setLoginUser(user);
        // The first bound channel, "2", also becomes the login channel.
        UserManager.getInstance().updateBindChannels("2");
        // a second channel is added to the list; the login channel stays the first
        UserManager.getInstance().updateBindChannels("1");
        // Channels are added in bind order, and channel type stays "2" after "1" is added.
        assertEquals("2,1", user.getBind());
        assertEquals("2", user.getChannelType());

        // unbinding another channel keeps the login channel
        UserManager.getInstance().updateUnboundChannel("1");
        // Unbinding "1" from "2,1" leaves "2", and channel type stays "2".
        assertEquals("2", user.getBind());
        assertEquals("2", user.getChannelType());
        // unbinding the login channel makes the one left the login channel
        UserManager.getInstance().updateBindChannels("4");
        UserManager.getInstance().updateUnboundChannel("2");
        assertEquals("4", user.getBind());
        assertEquals("4", user.getChannelType());
    }

    private static Map<?, ?> json(String text) {
        // Gson reads the JSON text into a raw map. The fields read here are JSON strings, so they
        // come back as strings.
        return GsonUtils.fromJson(text, Map.class);
    }

    private static String s(String key) {
        // Each newline becomes a space, and every expected text in this file is compared in that
        // form.
        return SeaResUtil.getString(key).replace("\n", " ");
    }

    private static int id(String name) {
        // Looks up a view id by its resource name at runtime.
        return ResUtil.getResId(RuntimeEnvironment.getApplication(), "id", name);
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) GameRun.view(dialog, id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // Any dialog other than a tips dialog, null included, gives "". This lets the waits poll
        // before a tips dialog is open.
        return dialog instanceof OverseaTipsDialog ? text(dialog, "lt_tv_dialog_message") : "";
    }

    /** The texts of a view and the views in it, joined. */
    private static String texts(View view) {
        // The view's own text comes first, then its children's texts, depth first. A row with
        // "Google" and a button "Unlink" gives "GoogleUnlink".
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        // For a view that is not a ViewGroup the loop does not run, so only the view's own text
        // counts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static List<String> rowTexts(Dialog dialog, String panel) {
        List<String> rows = new ArrayList<>();
        // The panel must be a ViewGroup, or the cast fails.
        ViewGroup group = (ViewGroup) GameRun.view(dialog, panel);
        for (int i = 0; i < group.getChildCount(); i++) {
            rows.add(texts(group.getChildAt(i)));
        }
        return rows;
    }

    private static void clickRow(Dialog dialog, String panel, String text) {
        row(dialog, panel, text).performClick();
        // Idling runs the work the click posted, so the next dialog is showing when the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Dialog dialog, String panel, String text) {
        ViewGroup group = (ViewGroup) GameRun.view(dialog, panel);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Rows match by leading text, and the first match wins.
            if (texts(group.getChildAt(i)).startsWith(text)) {
                return group.getChildAt(i);
            }
        }
        // The failure message lists every row text so a wrong label is easy to see.
        throw new AssertionError(text + " not in " + rowTexts(dialog, panel));
    }
}
