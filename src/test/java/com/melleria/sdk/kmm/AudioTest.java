package com.melleria.sdk.kmm;

import android.Manifest;
import android.content.pm.PackageManager;

import com.gme.TMG.ITMGPTT;
import com.melleria.MelleRiaSdk;
import com.melleria.example.GameActivity;
import com.melleria.sdk.kmm.audio.TXAudio;
import com.melleria.standin.StandInAccounts;
import com.melleria.standin.StandInAudio;
import com.melleria.test.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: record to text, translation, upload and playback, against the voice engine and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Set by ready(); the denial test uses it to read the permission request the SDK made.
     */
    private GameActivity game;

    /** Starts the game, logs a user in, grants the microphone when asked, sets the audio callback and initialises the engine. */
    private GameRun.Answers ready(boolean microphone) throws Exception {
        game = GameRun.start();
        assertEquals("1", new JSONObject(GameRun.call("login").last()).getString("status"));
        if (microphone) {
            // Granted before any recording starts, so startRecordToText has no need to ask; when
            // it is left out, the SDK asks and the test can deny.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        GameRun.Answers answers = new GameRun.Answers();
        // The callback is registered before initialisation so that every later audio answer is
        // collected in the same object.
        MelleRiaSdk.setAudioCallback(answers);
        assertEquals("1", MelleRiaSdk.initializeAudio("20001"));
        return answers;
    }

    /** What the callback hears next. */
    private static JSONObject next(GameRun.Answers answers, Runnable action) throws Exception {
        // The count is taken before the action, so the wait is satisfied only by a new answer and
        // not by one left over from an earlier step; last() is then that new answer.
        int before = answers.results.size();
        action.run();
        GameRun.await(() -> answers.results.size() > before);
        return new JSONObject(answers.last());
    }

    private static JSONObject recordToText(GameRun.Answers answers, String utterance, String language) throws Exception {
        ITMGPTT.utterance = utterance;
        return next(answers, () -> {
            MelleRiaSdk.startRecordToText(language);
            // Stop answers "1" at once, while the text, translation and upload result reaches the
            // callback later, which is what next() waits for.
            assertEquals("1", MelleRiaSdk.stopRecordToText());
        });
    }

    @Test
    public void recordToTextAnswersTheTextItsTranslationAndTheUploadedFile() throws Exception {
        JSONObject result = recordToText(ready(true), "Hello my friend", "fr");
        assertEquals("1", result.getString("status"));
        assertEquals("recordToText", result.getString("method"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("Hello my friend", data.getString("sourceText"));
        assertEquals("bonjour mon ami", data.getString("content"));
        String fileId = data.getString("fileId");
        // FILES is keyed by the last path segment of fileId, so ".../audio/file/abc.ptt" looks up
        // "abc.ptt". The stored bytes equal the UTF-8 bytes of the utterance.
        assertArrayEquals("Hello my friend".getBytes(StandardCharsets.UTF_8),
                StandInAudio.FILES.get(fileId.substring(fileId.lastIndexOf('/') + 1)));
    }

    @Test
    public void playRecordDownloadsTheUploadedFileAndPlaysIt() throws Exception {
        GameRun.Answers answers = ready(true);
        String fileId = recordToText(answers, "good morning", "es").getJSONObject("data").getString("fileId");
        // The request count for the file's path is taken before playback, so the +1 below shows
        // that playRecord downloaded the file exactly once more.
        int downloads = GameRun.requests(URI.create(fileId).getPath());
        JSONObject played = next(answers, () -> MelleRiaSdk.playRecord(fileId));
        assertEquals("playRecord", played.getString("method"));
        assertEquals("1", played.getString("status"));
        assertEquals(downloads + 1, GameRun.requests(URI.create(fileId).getPath()));
    }

    @Test
    public void playRecordOfAnUnknownFileAnswersFailure() throws Exception {
        GameRun.Answers answers = ready(true);
        JSONObject played = next(answers, () -> MelleRiaSdk.playRecord("http://127.0.0.1:18080/audio/file/unknown.ptt"));
        assertEquals("playRecord", played.getString("method"));
        assertEquals("2", played.getString("status"));
    }

    @Test
    public void cancelAndUnInitAnswer() throws Exception {
        ready(true);
        MelleRiaSdk.startRecordToText("fr");
        assertEquals("1", MelleRiaSdk.cancelRecordToText());
        // nothing is left recording to stop: the engine's invalid-argument code
        assertEquals("1004", MelleRiaSdk.stopRecordToText());
        assertEquals("1", MelleRiaSdk.unInitAudio());
    }

    @Test
    public void startWithoutTheMicrophoneAnswersDenied() throws Exception {
        GameRun.Answers answers = ready(false);
        JSONObject denied = next(answers, () -> {
            MelleRiaSdk.startRecordToText("fr");
            ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
            // Simulates the user refusing by feeding the activity's last permission request back
            // with a denied result; the callback then answers status "3".
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
        });
        assertEquals("3", denied.getString("status"));
    }

    @Test
    public void initWithAnEmptyOpenIdAnswersItsCode() {
        // Without ready() there is no login, and an empty openId makes initialisation answer
        // "-103" directly.
        assertEquals("-103", MelleRiaSdk.initializeAudio(""));
    }

    @Test
    public void translateRepliesOtherThanATranslationReachTheGame() throws Exception {
        GameRun.Answers answers = ready(true);
        // Each case reuses the same callback; recordToText returns only the newest answer, so the
        // three results stay apart.
        JSONObject noLanguage = recordToText(answers, "hello", "");
        assertEquals("2", noLanguage.getString("status"));
        assertTrue(noLanguage.getString("message").endsWith("[9103][1001]"));

        JSONObject refused = recordToText(answers, "you idiot", "fr");
        assertEquals("70020", refused.getString("status"));
        assertEquals("you ***", refused.getJSONObject("data").getString("sensitive"));

        JSONObject notServed = recordToText(answers, "hello", "ja");
        assertEquals("70028", notServed.getString("status"));
        assertEquals("hello", notServed.getJSONObject("data").getString("sourceText"));
    }

    @Test
    public void uploadRefusedReachesTheGame() throws Exception {
        GameRun.Answers answers = ready(true);
        // the account is gone from the server by the time the recording is uploaded
        StandInAccounts.ACCOUNTS.remove(TXAudio.INSTANCE.getUserId());
        // The upload fails because the account was removed, and the recording answers status "2"
        // with the codes at the end of its message.
        JSONObject result = recordToText(answers, "hello", "fr");
        assertEquals("2", result.getString("status"));
        assertTrue(result.getString("message").endsWith("[9203][1003]"));
    }
}
