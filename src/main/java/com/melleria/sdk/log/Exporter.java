package com.melleria.sdk.log;

/**
 * Receives every record that MLog writes (see {@link MLog#addExporter(Exporter)}).
 */
public abstract class Exporter {

    public abstract void log(int priority, String tag, String[] tags, String[] message, long emitTime);
}
