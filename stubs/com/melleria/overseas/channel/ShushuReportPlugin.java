/*
 * Stand-in for the analytics plug "ShushuReportPlugin" (a service not rebuilt here): the real plug
 * sends the SDK's and the game's events to the analytics backend. This one registers under the
 * same name and category, keeps every event it receives in EVENTS and logs it.
 */
package com.melleria.overseas.channel;

import android.app.Application;
import android.content.Context;

import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.log.MLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@APlug(name = "ShushuReportPlugin", category = "EVENT_CATEGORY")
public class ShushuReportPlugin extends Plug {
    public static final String PROJECT_ID = "local-analytics";

    /** Every event received, in order, as {function, event name, JSON}. */
    public static final List<String[]> EVENTS = new CopyOnWriteArrayList<>();

    @APlugFunc
    public void sdkReport(String event, String json) {
        receive("sdkReport", event, json);
    }

    @APlugFunc
    public void gameReport(String event, String json) {
        receive("gameReport", event, json);
    }

    @APlugFunc
    public void eventReport(String event, String json) {
        receive("eventReport", event, json);
    }

    @APlugFunc
    public String getProjectId() {
        return PROJECT_ID;
    }

    private void receive(String func, String event, String json) {
        EVENTS.add(new String[]{func, event, json});
        MLog.d("ShushuReportPlugin", func + " " + event + " " + json);
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void initOnApplication(Application application) {
    }
}
