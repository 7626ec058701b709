/*
 * Times a recording on the main thread. startRecordCreateFile calls the subclass's start, then
 * posts a tick that reports the elapsed milliseconds to the second listener and re-posts itself
 * until the limit. At the limit it stops the recording and tells the time-out listener. stopRecord
 * cancels the pending tick and calls stop once per recording, guarded by the recording flag that
 * the subclass's worker also reads.
 */
package com.alletix.voiceutil.record;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * The clock of a recording: it reports each second and stops the recording at its limit.
 */
abstract class BaseRecordManager implements RecordManagerI {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnTimeSecondChanage secondListener;
    private OnTimeOutStopListener timeOutListener;
    private long startedAt;
    private int maxMillis;
    protected File file;
    /**
     * The field is volatile because the recording thread reads it while the main thread clears it.
     */
    protected volatile boolean recording;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            int elapsed = (int) (SystemClock.uptimeMillis() - startedAt);
            if (secondListener != null) secondListener.onSecondChnage(elapsed);
            if (elapsed >= maxMillis) {
                stopRecord();
                if (timeOutListener != null) timeOutListener.onStop();
            } else {
                // The next tick comes at the next full second or at the limit, whichever is
                // sooner; with maxMillis 2500 and elapsed 2000, it waits 500 ms.
                main.postDelayed(this, Math.min(1000, maxMillis - elapsed));
            }
        }
    };

    @Override
    public void setOnTimeSecondChanage(OnTimeSecondChanage listener) {
        secondListener = listener;
    }

    @Override
    public void setOnTimeOutStopListener(OnTimeOutStopListener listener) {
        timeOutListener = listener;
    }

    @Override
    public void startRecordCreateFile(int maxSecond) throws IOException {
        // Starting again while recording first finishes the previous file.
        if (recording) stopRecord();
        // If start throws, recording stays false and no tick is posted.
        start();
        recording = true;
        startedAt = SystemClock.uptimeMillis();
        maxMillis = maxSecond * 1000;
        main.postDelayed(tick, Math.min(1000, maxMillis));
    }

    @Override
    public void stopRecord() {
        main.removeCallbacks(tick);
        if (recording) {
            recording = false;
            stop();
        }
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public boolean isRecordIng() {
        return recording;
    }

    /** Opens the microphone and a new file. */
    protected abstract void start() throws IOException;

    /** Closes the microphone and finishes the file. */
    protected abstract void stop();
}
