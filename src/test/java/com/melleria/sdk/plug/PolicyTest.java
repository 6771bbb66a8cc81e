/*
 * Tests the consent flow: the first-run dialog, the privacy and terms pages, the reports of
 * consent, and their withdrawal from the account center. The first-run activity shows the policy
 * dialog until the user agrees, and after agreeing a restarted game skips it. Reports go to
 * StandInPolicy.REPORTS and are tracked per user. A failed report is kept in preferences and sent
 * after the next login. A release after each test makes the next one launch the game anew.
 */
package com.melleria.sdk.plug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melleria.MelleRiaSdk;
import com.melleria.base.utils.SPUtils;
import com.melleria.example.GameActivity;
import com.melleria.overseas.activity.SdkFirstActivity;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.melleria.sdk.plug.view.AccountCenterPrivacyDialog;
import com.melleria.sdk.plug.view.SeaPolicyProtocolsDialog;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.standin.StandInPolicy;
import com.melleria.test.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the first-run consent dialog, the policy pages, the consent reports and their withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    /** The game quits: the next test launches it anew. */
    @After
    public void quit() {
        MelleRiaSdk.release();
    }

    @Test
    public void firstLaunchAsksConsentOnceAndGoesOnAfterAgree() {
        // Until the user agrees, the first activity starts nothing.
        SdkFirstActivity first = Robolectric.buildActivity(SdkFirstActivity.class).setup().get();
        GameRun.await(() -> GameRun.latestDialog() instanceof SeaPolicyProtocolsDialog);
        Dialog dialog = GameRun.latestDialog();
        assertNull(shadowOf(first).peekNextStartedActivity());

        // The right button agrees, after which the dialog closes and the next activity starts.
        GameRun.click(dialog, "lt_btn_dialog_right");
        GameRun.await(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());

        // the game quits and starts again: no dialog
        MelleRiaSdk.release();
        // Restarts the SDK in the same application; the stored consent means no dialog appears
        // this time.
        MelleRiaSdk.initApplication(RuntimeEnvironment.getApplication());
        SdkFirstActivity second = Robolectric.buildActivity(SdkFirstActivity.class).setup().get();
        GameRun.await(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertNull(GameRun.latestDialog());
    }

    @Test
    public void declineSchedulesTheExitAndTheGameDoesNotStart() {
        SdkFirstActivity first = Robolectric.buildActivity(SdkFirstActivity.class).setup().get();
        GameRun.await(() -> GameRun.latestDialog() instanceof SeaPolicyProtocolsDialog);
        Dialog dialog = GameRun.latestDialog();
        // The left button declines, so the dialog stays open and nothing is started.
        GameRun.click(dialog, "lt_btn_dialog_left");
        // the exit waits one second on the main looper (not run here: it ends the process)
        assertTrue(exitQueuedAt(SystemClock.uptimeMillis() + 1000));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(first).peekNextStartedActivity());
    }

    @Test
    public void showPrivacyAndShowLicenseOpenTheirPagesInSdkActivity() {
        GameActivity game = GameRun.start();
        MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin", "showPrivacy");
        Intent privacy = shadowOf(game).getNextStartedActivity();
        String url = privacy.getStringExtra(SdkActivity.PARAM_URL);
        // The page URL carries the game id and the current language as query parameters.
        assertTrue(url, url.endsWith("/privacy?game=1001&languageCode=en"));
        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, privacy).setup().get();
        WebView web = page.getWebView();
        // Built from the started intent, SdkActivity loads exactly the URL it was given.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin", "showLicense");
        url = shadowOf(game).getNextStartedActivity().getStringExtra(SdkActivity.PARAM_URL);
        assertTrue(url, url.endsWith("/terms?game=1001&languageCode=en"));
    }

    @Test
    public void consentIsReportedOncePerUserAndTheAccountCenterWithdrawsItAndLogsOut() {
        GameRun.start();
        assertTrue(GameRun.call("login").last().contains("\"status\":\"1\""));
        String userId = UserManager.getInstance().getLoginUser().getUserId();

        // the server out of reach: the report is kept and sent after the next login
        assertEquals("0", MelleRiaSdk.setEnv("test"));
        MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin", "reportPolicy", userId, true);
        GameRun.await(() -> !SPUtils.getString("oversea_policy_tags_file", "fail_report_data", "").isEmpty());
        assertEquals("0", MelleRiaSdk.setEnv("release"));
        assertTrue(reports(userId).isEmpty());
        GameRun.call("login").last();
        // The login resends the saved report, and the user is then flagged as reported.
        GameRun.await(() -> UserManager.getInstance().isSeaPolicyAgreementReport(userId));
        Map<?, ?> agree = reports(userId).get(0);
        assertEquals("agree", agree.get("type"));
        assertEquals("en", agree.get("languageCode"));
        assertEquals(LocalLanguageUtil.getInstance().getCurrentVersion("en"), agree.get("languageVersion"));
        assertEquals(SeaResUtil.getString("lt_privacy_common_read_protocol"), agree.get("privacyInfo"));
        // recorded: not sent again
        MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin", "reportPolicy", userId, false);
        assertEquals(1, reports(userId).size());

        // account center, privacy row, withdraw, confirm
        MelleRiaSdk.showAccountCenter("");
        GameRun.await(() -> GameRun.latestDialog() != null);
        ViewGroup rows = (ViewGroup) GameRun.view(GameRun.latestDialog(), "lt_ll_account_center_item_panel");
        rowWithText(rows, SeaResUtil.getString("lt_login_common_account_center_privacy")).performClick();
        GameRun.await(() -> GameRun.latestDialog() instanceof AccountCenterPrivacyDialog);
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_right");
        Dialog sure = GameRun.latestDialog();
        assertEquals(SeaResUtil.getString("lt_privacy_common_protocol_sure_cancel"),
                ((TextView) GameRun.view(sure, "lt_tv_dialog_message")).getText().toString());
        // The left button of the confirmation confirms the withdrawal: the user is logged out, the
        // flag is cleared, and a "withdraw" report follows.
        GameRun.click(sure, "lt_btn_dialog_left");

        assertFalse(UserManager.getInstance().isUserLogin());
        assertFalse(UserManager.getInstance().isSeaPolicyAgreementReport(userId));
        GameRun.await(() -> reports(userId).size() == 2);
        assertEquals("withdraw", reports(userId).get(1).get("type"));
        assertNull(GameRun.latestDialog());
    }

    /** Whether the main looper holds a task of SeaPolicy due at that time. */
    private static boolean exitQueuedAt(long when) {
        // Reads the main queue's private message chain by reflection and walks it through each
        // message's next link.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getWhen() == when && m.getCallback() != null
                    && m.getCallback().getClass().getName().startsWith(SeaPolicy.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static List<Map<?, ?>> reports(String userId) {
        // Keeps only the reports sent for this user, in the order they arrived.
        return StandInPolicy.REPORTS.stream().filter(r -> userId.equals(r.get("userId"))).collect(Collectors.toList());
    }

    private static View rowWithText(ViewGroup panel, String text) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // Newlines in the label are replaced with spaces before searching, and the whole row
            // is returned, so clicking it clicks the row; null is returned if no row has the text.
            panel.getChildAt(i).findViewsWithText(found, text.replace("\n", " "), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return panel.getChildAt(i);
            }
        }
        return null;
    }
}
