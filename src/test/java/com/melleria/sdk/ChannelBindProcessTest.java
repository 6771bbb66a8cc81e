/*
 * Drives ChannelBindAccountProcess.checkBindStatus for a logged-in user on a Robolectric game and
 * reads each answer as JSON through json. The first test walks the confirmation dialog's buttons.
 * It then changes the account's record in StandInAccounts between the check and the click, so the
 * bind request meets a state that the check did not see. Every answer lands in one shared
 * GameRun.Answers, so the size checks count answers across all the steps. The second test starts
 * the game again and checks which activity owns the dialog.
 */
package com.melleria.sdk;

import com.melleria.example.GameActivity;
import com.melleria.sdk.base.account.ChannelBindAccountProcess;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.standin.StandInAccounts;
import com.melleria.test.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * ChannelBindAccountProcess's result codes, and its confirmation on a game activity started later.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelBindProcessTest {

    @Test
    public void bindProcessAnswersCancelServerRefusalsAndFailedBinds() {
        // Login must succeed first, because checkBindStatus works on UserManager's login user,
        // whose id keys the account record that later steps change.
        GameActivity game = GameRun.start();
        assertEquals("1", json(GameRun.call("login").last()).get("status"));
        UserBean user = UserManager.getInstance().getLoginUser();
        StandInAccounts.Account account = StandInAccounts.ACCOUNTS.get(user.getUserId());
        GameRun.Answers answers = new GameRun.Answers();
        String facebookUser = "facebook-user-of-" + user.getUserId();

        // the confirmation's cancel and its close icon answer -1
        ChannelBindAccountProcess.getInstance().checkBindStatus(answers, game, "2", facebookUser, "", "Facebook Player", "");
        GameRun.await(() -> GameRun.latestDialog() instanceof OverseaTipsDialog);
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_left");
        assertEquals("-1", json(answers.last()).get("status"));
        ChannelBindAccountProcess.getInstance().checkBindStatus(answers, game, "2", facebookUser, "", "Facebook Player", "");
        // Waits for the new confirmation as well as the first answer, so the close icon is clicked
        // on the second dialog and not on the one already answered.
        GameRun.await(() -> answers.results.size() == 1 && GameRun.latestDialog() != null);
        GameRun.click(GameRun.latestDialog(), "lt_iv_dialog_close");
        // Exactly two answers, so the close icon gave one answer and no duplicate.
        assertEquals(2, answers.results.size());
        assertEquals("-1", json(answers.last()).get("status"));
        assertNull(GameRun.latestDialog());

        // the channel user gets bound on the server between the check and the bind: the refusal passes through
        ChannelBindAccountProcess.getInstance().checkBindStatus(answers, game, "2", facebookUser, "", "Facebook Player", "");
        GameRun.await(() -> GameRun.latestDialog() != null);
        // Binding the channel user to this account after the dialog shows, but before the confirm
        // click, makes the bind request meet the conflict rather than the check.
        account.channels.put("2", facebookUser);
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_right");
        GameRun.await(() -> answers.results.size() == 3);
        // The message joins the step and the status, as in bind fail[bind][70004].
        assertEquals(Arrays.asList("70004", "bind fail[bind][70004]"),
                Arrays.asList(json(answers.last()).get("status"), json(answers.last()).get("message")));
        // The refused bind leaves the user a guest.
        assertEquals("1", user.getIsGuest());

        // a check refused by the server (token expired) passes its status through
        account.fields.put("token", "expired");
        // Channel type 1 with the expired token set just before, so the refusal comes from the
        // check step itself and no dialog is awaited.
        ChannelBindAccountProcess.getInstance().checkBindStatus(answers, game, "1", "standin-google-token", "", "Google Player", "");
        GameRun.await(() -> answers.results.size() == 4);
        assertEquals("10002", json(answers.last()).get("status"));
        // Only the suffix is fixed: it names the check step and the status.
        assertTrue(String.valueOf(json(answers.last()).get("message")).endsWith("[checkBind-204][status=10002]1"));
    }

    @Test
    public void theConfirmationShowsOnTheGameActivityOfTheTime() {
        GameActivity first = GameRun.start();
        GameRun.call("login").last();
        GameRun.Answers answers = new GameRun.Answers();
        ChannelBindAccountProcess.getInstance().checkBindStatus(answers, first, "2", "facebook-player", "", "Facebook Player", "");
        GameRun.await(() -> GameRun.latestDialog() instanceof OverseaTipsDialog);
        GameRun.click(GameRun.latestDialog(), "lt_btn_dialog_left");
        // The first activity is finished before the restart, so a confirmation that kept its first
        // owner would belong to a finished activity.
        first.finish();

        // the game starts again: the same confirmation belongs to the new activity
        GameActivity second = GameRun.start();
        GameRun.call("login").last();
        ChannelBindAccountProcess.getInstance().checkBindStatus(answers, second, "2", "facebook-player", "", "Facebook Player", "");
        // answers still holds the one earlier cancel, so this waits for the new dialog and not for
        // a new answer.
        GameRun.await(() -> answers.results.size() == 1 && GameRun.latestDialog() instanceof OverseaTipsDialog);
        assertSame(second, GameRun.latestDialog().getOwnerActivity());
    }

    private static Map<?, ?> json(String text) {
        // Parses an answer into an untyped Map, and callers compare its status and message with
        // strings.
        return GsonUtils.fromJson(text, Map.class);
    }
}
