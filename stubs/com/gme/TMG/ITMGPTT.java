/*
 * Stand-in for the voice engine's voice-message interface (Tencent GME, which no registry serves):
 * the microphone and the cloud recogniser. What the microphone hears is the text in utterance,
 * set by the example or a test. Recording writes it to the file named, stopping queues the
 * recognition event with the text read back from that file, and playing an existing file queues
 * the play-complete event.
 */
package com.gme.TMG;

import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ITMGPTT {
    static final int AV_ERR_INVALID_ARGUMENT = 1004;
    static final int AV_ERR_AUTH_FAILED = 7006;
    static final int AV_ERR_VOICE_RECORDER_ALREADY_STARTED = 4099;
    static final int AV_ERR_VOICE_RECORDER_OPENFILE_ERROR = 4101;

    /** What the microphone hears. */
    public static volatile String utterance = "";

    private final ITMGContext mContext;
    private boolean mAuthorized;
    private String mRecordPath;

    ITMGPTT(ITMGContext context) {
        mContext = context;
    }

    synchronized void reset() {
        mAuthorized = false;
        mRecordPath = null;
    }

    public synchronized int ApplyPTTAuthbuffer(byte[] authBuffer) {
        if (!mContext.mInited) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        mAuthorized = authBuffer != null && authBuffer.length > 0;
        return mAuthorized ? 0 : AV_ERR_AUTH_FAILED;
    }

    /**
     * The limit is ignored in this stub, whereas the engine caps a voice message at the given
     * number of milliseconds.
     */
    public int SetMaxMessageLength(int msTime) {
        return 0;
    }

    public synchronized int StartRecordingWithStreamingRecognition(String filePath) {
        if (!mContext.mInited) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        if (!mAuthorized) {
            return AV_ERR_AUTH_FAILED;
        }
        if (mRecordPath != null) {
            return AV_ERR_VOICE_RECORDER_ALREADY_STARTED;
        }
        File file = new File(filePath);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), utterance.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return AV_ERR_VOICE_RECORDER_OPENFILE_ERROR;
        }
        mRecordPath = filePath;
        return 0;
    }

    public synchronized int StopRecording() {
        if (mRecordPath == null) {
            return AV_ERR_INVALID_ARGUMENT;
        }
        File file = new File(mRecordPath);
        mRecordPath = null;
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return AV_ERR_VOICE_RECORDER_OPENFILE_ERROR;
        }
        Intent data = new Intent();
        data.putExtra("result", 0);
        data.putExtra("text", text);
        data.putExtra("file_path", file.getPath());
        data.putExtra("file_id", file.toURI().toString());
        mContext.queueEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_STREAMINGRECOGNITION_COMPLETE, data);
        return 0;
    }

    public synchronized int CancelRecording() {
        if (mRecordPath != null) {
            new File(mRecordPath).delete();
            mRecordPath = null;
        }
        return 0;
    }

    /**
     * The completion event is queued at once and voiceType is ignored in this stub, whereas the
     * engine first plays the file with that voice effect applied.
     */
    public int PlayRecordedFile(String filePath, int voiceType) {
        if (!mContext.mInited) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        if (!new File(filePath).isFile()) {
            return AV_ERR_VOICE_RECORDER_OPENFILE_ERROR;
        }
        Intent data = new Intent();
        data.putExtra("result", 0);
        data.putExtra("file_path", filePath);
        mContext.queueEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE, data);
        return 0;
    }
}
