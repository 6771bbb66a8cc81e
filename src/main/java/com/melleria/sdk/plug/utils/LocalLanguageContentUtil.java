/*
 * Where language packs live and how they are read. A downloaded pack is
 * files/language/<code>/<version>/<code>.json; a bundled one is assets/language/<code>.json, and
 * assets/language/languageConfig.json lists the bundled ones in the server's format.
 */
package com.melleria.sdk.plug.utils;

import android.content.Context;

import com.melleria.base.utils.AssetsCopyer;
import com.melleria.base.utils.FileUtil;
import com.melleria.base.utils.MapUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class LocalLanguageContentUtil {

    private static final LocalLanguageContentUtil INSTANCE = new LocalLanguageContentUtil();

    public static LocalLanguageContentUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The version's directory, relative to the files directory.
     */
    public String getLanguageFileOnlyPath(String languageCode, String version) {
        return "/language/" + languageCode + "/" + version;
    }

    public String getLanguageFilePath(String languageCode, String version) {
        return getLanguageFileOnlyPath(languageCode, version) + "/" + languageCode + ".json";
    }

    public String getLanguageContent(Context context, String languageCode, String version) throws IOException {
        return FileUtil.readTxt(new FileInputStream(context.getFilesDir().getAbsolutePath() + getLanguageFilePath(languageCode, version)));
    }

    /**
     * "" when no pack for the code is bundled.
     */
    public String getGuaranteeLanguageContent(Context context, String languageCode) {
        return readAsset(context, "language/" + languageCode + ".json");
    }

    public String getGuaranteeLanguageVersion(Context context, String languageCode) {
        return getLanguageVersion(languageCode, getGuaranteeLanguageConfigContent(context));
    }

    public String getGuaranteeLanguageConfigContent(Context context) {
        return readAsset(context, "language/languageConfig.json");
    }

    /**
     * The "version" of the code's entry in a languageConfig.json text, "" when there is none.
     */
    public String getLanguageVersion(String languageCode, String configJson) {
        Map<String, Object> config = MapUtil.getInstance().getMapParams(configJson);
        Map<String, Object> language = config == null ? null : MapUtil.getInstance().getMapParams(config.get(languageCode));
        return language == null || language.get("version") == null ? "" : String.valueOf(language.get("version"));
    }

    private static String readAsset(Context context, String path) {
        String text = AssetsCopyer.readFromAssets(context, path);
        return text == null ? "" : text;
    }
}
