package com.melleria.sdk.plug.view;

import android.app.Activity;

/**
 * The consent dialog shown after login: the first-run dialog's content and listeners, shown
 * through DialogStack.
 */
public class SeaLoginPrivacyProtocolDialog extends SeaPolicyProtocolsDialog {

    public SeaLoginPrivacyProtocolDialog(Activity activity) {
        super(activity);
    }
}
