/*
 * Drives login, logout and account switching through GameRun, reads each answer's JSON and clicks
 * LoginEntryDialog's entries by label through pick. Each test first sets switchSilentLogin. With
 * 1, login goes straight to a guest without the dialog; with 0, the entry dialog shows. Accounts
 * are looked up in StandInAccounts, and GameRun's request counter tells a check of the saved user
 * from a new registration.
 */
package com.melleria.sdk.base.account;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleria.MelleRiaSdk;
import com.melleria.base.http.BackupDomainsModel;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.overseas.channel.ShushuReportPlugin;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.overseaui.dialog.LoginEntryDialog;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.standin.StandInAccounts;
import com.melleria.test.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J8 to J10: login, logout, switching account, against the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static JSONObject json(GameRun.Answers answers) throws Exception {
        return new JSONObject(answers.last());
    }

    /** Clicks the entry dialog's button whose label starts with the given text. */
    static void pick(String label) {
        Dialog dialog = GameRun.dialog(LoginEntryDialog.class);
        ViewGroup panel = (ViewGroup) GameRun.view(dialog, "lt_ll_login_entry_panel");
        // Entries are matched in panel order by label prefix and the first match wins; each child
        // is cast to TextView.
        for (int i = 0; i < panel.getChildCount(); i++) {
            View item = panel.getChildAt(i);
            if (((TextView) item).getText().toString().startsWith(label)) {
                item.performClick();
                return;
            }
        }
        // With no match the test fails, naming the label.
        throw new AssertionError("no entry " + label);
    }

    @Test
    public void firstLoginRegistersAGuestAndTheNextLogsTheSavedUserIn() throws Exception {
        GameRun.start();
        // Silent login on, so login needs no dialog and registers a guest the first time.
        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", "1");
        JSONObject first = json(GameRun.call("login"));
        assertEquals("1", first.getString("status"));
        assertEquals("1", first.getString("isGuest"));
        assertTrue(StandInAccounts.ACCOUNTS.containsKey(first.getString("userId")));

        // Counted before the second login, which must make exactly one check request for the saved
        // user.
        int checks = GameRun.requests("/login/sdk/check_login.do");
        JSONObject again = json(GameRun.call("login"));
        assertEquals("1", again.getString("status"));
        assertEquals(first.getString("userId"), again.getString("userId"));
        assertEquals(checks + 1, GameRun.requests("/login/sdk/check_login.do"));
    }

    @Test
    public void loginReportsNeitherThePasswordNorTheKey() throws Exception {
        GameRun.start();
        // Cleared so only this test's events are scanned.
        ShushuReportPlugin.EVENTS.clear();
        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", "1");
        json(GameRun.call("login"));
        // the saved user logs in again, then the stored guest after a logout
        json(GameRun.call("login"));
        MelleRiaSdk.logout();
        assertEquals("1", json(GameRun.call("login")).getString("status"));
        for (String[] event : ShushuReportPlugin.EVENTS) {
            // The escaped quotes match a key field inside a JSON string nested in the event's
            // value.
            assertFalse(event[2], event[2].contains("userpwd") || event[2].contains("\\\"key\\\""));
        }
    }

    @Test
    public void entryDialogLoginLogoutAndSwitch() throws Exception {
        GameRun.start();
        // Silent login off, so every login shows the entry dialog.
        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", "0");
        GameRun.Answers login = GameRun.call("login");
        pick("Google");
        // The Google entry answers channel type 1, and Facebook below answers 2, which
        // SdkConfigManager also keeps.
        assertEquals("1", json(login).getString("channelType"));

        assertEquals("1", json(GameRun.call("logout")).getString("status"));
        GameRun.Answers logoutListener = new GameRun.Answers();
        MelleRiaSdk.setLogoutListener(logoutListener);
        // The SDK's logout answers the listener set just before it.
        MelleRiaSdk.logout();
        assertEquals("1", json(logoutListener).getString("status"));

        // the next login shows the entry dialog again
        login = GameRun.call("login");
        pick("Facebook");
        assertEquals("2", json(login).getString("channelType"));
        assertEquals("2", SdkConfigManager.getInstance().getLoginChannelType());

        // switching account ends in a new login on the game's login callback
        login.results.clear();
        GameRun.call("showSwitchAccountView");
        pick("Guest");
        assertEquals("1", json(login).getString("isGuest"));
    }

    @Test
    public void guestLoginStatusBranches() throws Exception {
        GameRun.start();
        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", "1");
        String first = json(GameRun.call("login")).getString("userId");
        MelleRiaSdk.logout();

        // 10001: the saved guest is unknown to the server, so a new guest is registered
        StandInAccounts.ACCOUNTS.clear();
        JSONObject registered = json(GameRun.call("login"));
        assertEquals("1", registered.getString("status"));
        assertNotEquals(first, registered.getString("userId"));
        MelleRiaSdk.logout();

        // 70024: the area is limited, the game hears it
        String area = PhoneUtil.getUserArea();
        // The area is saved and put back so later tests keep their own area.
        PhoneUtil.setUserArea("0");
        try {
            assertEquals("70024", json(GameRun.call("login")).getString("status"));
        } finally {
            PhoneUtil.setUserArea(area);
        }

        // no server: the failure JSON
        MelleRiaSdk.logout();
        // The test environment with empty backup domains leaves no server to reach.
        MelleRiaSdk.setEnv("test");
        DomainRaceHelper.getInstance().setBackupDomains(new BackupDomainsModel());
        try {
            assertEquals("-3", json(GameRun.call("login")).getString("status"));
        } finally {
            // the game quits and starts again on the release servers: the config sets the backup domains anew
            MelleRiaSdk.setEnv("release");
            // Release and then initApplication build the SDK state again after the changes made
            // here.
            MelleRiaSdk.release();
            MelleRiaSdk.initApplication(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void switchAccountLogsOutOrOpensTheEntryDialogByType() throws Exception {
        GameRun.start();
        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", "1");
        GameRun.Answers login = GameRun.call("login");
        assertEquals("1", json(login).getString("status"));
        GameRun.Answers logoutListener = new GameRun.Answers();
        MelleRiaSdk.setLogoutListener(logoutListener);

        // type 2: the user is logged out and the game hears it
        GameRun.call("switchAccount", "{\"type\":\"2\"}");
        assertEquals("1", json(logoutListener).getString("status"));
        // The logout also ends the session in UserManager, not only the answer.
        assertFalse(UserManager.getInstance().isUserLogin());

        // another type: the entry dialog, whose login answers the game's login callback
        login.results.clear();
        GameRun.call("switchAccount", "{\"type\":\"1\"}");
        pick("Google");
        assertEquals("1", json(login).getString("channelType"));
    }
}
