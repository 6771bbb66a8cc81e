package com.melleria.sdk.base.account;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleria.MelleRiaSdk;
import com.melleria.base.http.BackupDomainsModel;
import com.melleria.base.http.DomainRaceHelper;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.overseaui.dialog.LoginEntryDialog;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.standin.StandInAccounts;
import com.melleria.standin.StandInServer;
import com.melleria.test.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
        for (int i = 0; i < panel.getChildCount(); i++) {
            View item = panel.getChildAt(i);
            if (((TextView) item).getText().toString().startsWith(label)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    @Test
    public void firstLoginRegistersAGuestAndTheNextLogsTheSavedUserIn() throws Exception {
        GameRun.start();
        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", "1");
        JSONObject first = json(GameRun.call("login"));
        assertEquals("1", first.getString("status"));
        assertEquals("1", first.getString("isGuest"));
        assertTrue(StandInAccounts.ACCOUNTS.containsKey(first.getString("userId")));

        JSONObject again = json(GameRun.call("login"));
        assertEquals("1", again.getString("status"));
        assertEquals(first.getString("userId"), again.getString("userId"));
        assertTrue(StandInServer.REQUESTS.contains("/login/sdk/check_login.do"));
    }

    @Test
    public void entryDialogLoginLogoutAndSwitch() throws Exception {
        GameRun.start();
        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", "0");
        GameRun.Answers login = GameRun.call("login");
        pick("Google");
        assertEquals("1", json(login).getString("channelType"));

        assertEquals("1", json(GameRun.call("logout")).getString("status"));
        GameRun.Answers logoutListener = new GameRun.Answers();
        MelleRiaSdk.setLogoutListener(logoutListener);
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
        PhoneUtil.setUserArea("0");
        assertEquals("70024", json(GameRun.call("login")).getString("status"));
        PhoneUtil.setUserArea("1");

        // no server: the failure JSON
        MelleRiaSdk.logout();
        MelleRiaSdk.setEnv("test");
        DomainRaceHelper.getInstance().setBackupDomains(new BackupDomainsModel());
        assertEquals("-3", json(GameRun.call("login")).getString("status"));
    }
}
