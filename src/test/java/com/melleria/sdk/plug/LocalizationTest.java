package com.melleria.sdk.plug;

import com.melleria.MelleRiaSdk;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.standin.StandInLanguages;
import com.melleria.standin.StandInServer;
import com.melleria.test.GameRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J27: the language list, switching to a pack from the language server, and the update rule. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationTest {

    /**
     * Captured once at class load, before any test replaces the "fr" entry.
     */
    private static final StandInLanguages.Pack FRENCH = StandInLanguages.PACKS.get("fr");

    /** The game quits (the next test launches it anew) and the server offers its first French again. */
    @After
    public void quit() {
        MelleRiaSdk.release();
        StandInLanguages.PACKS.put("fr", FRENCH);
    }

    @Test
    public void languagesAreListedAndSwitchingLoadsTheServersPack() {
        GameRun.start();
        // at launch the server's newer English replaced the bundled one
        assertEquals("en", sync("getCurrentLanguage"));
        assertEquals("en", sync("getSystemLanguage"));
        // English version 2 is now stored on disk.
        assertTrue(pack("en", "2").exists());

        Map<?, ?> list = answer(call("getLanguageCodeList"));
        assertEquals("1", list.get("status"));
        // The list is in code order, and each entry has a code and a display name.
        assertEquals("[{code=en, name=English}, {code=fr, name=Français}]", String.valueOf(list.get("data")));

        Map<?, ?> switched = answer(call("switchLanguage", "fr"));
        assertEquals("1", switched.get("status"));
        assertEquals("fr", switched.get("data"));
        assertEquals("fr", sync("getCurrentLanguage"));
        assertEquals("fr", sync("getLastTimeLanguageCode"));
        // The switch applies the French pack's strings at once.
        assertEquals("D'accord", SeaResUtil.getString("lt_other_common_ok"));
        // a key the pack lacks comes from the default language
        assertEquals("Please read and accept the terms of service and privacy policy.",
                SeaResUtil.getString("lt_privacy_common_read_protocol"));
    }

    @Test
    public void aNewerPackReplacesTheOldOneAndAPackNotMatchingItsMd5IsRejected() {
        GameRun.start();
        assertEquals("1", answer(call("switchLanguage", "fr")).get("status"));
        assertTrue(pack("fr", "1").exists());

        // Offers French version 2 with a different text, so the next switch must download it.
        StandInLanguages.PACKS.put("fr", new StandInLanguages.Pack("Français", "2", "{\"lt_other_common_ok\":\"Très bien\"}"));
        assertEquals("1", answer(call("switchLanguage", "fr")).get("status"));
        assertEquals("Très bien", SeaResUtil.getString("lt_other_common_ok"));
        assertTrue(pack("fr", "2").exists());
        // The whole version-1 directory is deleted once version 2 is stored, not just its file.
        assertFalse(pack("fr", "1").getParentFile().exists());

        StandInLanguages.Pack corrupt = new StandInLanguages.Pack("Français", "3", "{\"lt_other_common_ok\":\"Bien\"}");
        // An md5 that does not match the content, so the downloaded pack must be rejected.
        corrupt.md5 = "0123456789abcdef0123456789abcdef";
        StandInLanguages.PACKS.put("fr", corrupt);
        call("switchLanguage", "fr");
        // The file was requested, yet the pack is neither stored nor applied, and version 2's text
        // is kept.
        assertTrue(StandInServer.REQUESTS.contains("/language/fr/3/fr.json"));
        assertFalse(pack("fr", "3").exists());
        assertEquals("Très bien", SeaResUtil.getString("lt_other_common_ok"));

        // a lost pack of the current version is fetched again
        StandInLanguages.PACKS.put("fr", new StandInLanguages.Pack("Français", "2", "{\"lt_other_common_ok\":\"Très bien\"}"));
        assertTrue(pack("fr", "2").delete());
        call("switchLanguage", "fr");
        assertTrue(pack("fr", "2").exists());
    }

    /**
     * Builds filesDir/language/<code>/<version>/<code>.json; for example, ("fr", "2") gives
     * language/fr/2/fr.json.
     */
    private static File pack(String code, String version) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "language/" + code + "/" + version + "/" + code + ".json");
    }

    /**
     * Synchronous call, for functions that return a value directly.
     */
    private static Object sync(String function) {
        return MelleRiaSdk.getService().executeSDKFuncSync("LocalizationPlugin", function);
    }

    private static String call(String function, Object... args) {
        GameRun.Answers answers = new GameRun.Answers();
        MelleRiaSdk.getService().executeSDKFuncAsync(answers, "LocalizationPlugin", function, args);
        return answers.last();
    }

    private static Map<?, ?> answer(String json) {
        return GsonUtils.fromJson(json, Map.class);
    }
}
