/*
 * One selectable language. The list goes to the game as JSON, so the keys "code" (language code,
 * e.g. "en") and "name" (its display name from languageConfig.json) are part of the game API.
 */
package com.melleria.sdk.plug.bean;

public class LanguageTypeBean {
    private final String code;
    private final String name;

    public LanguageTypeBean(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
