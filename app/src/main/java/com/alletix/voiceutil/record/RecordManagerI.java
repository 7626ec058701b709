package com.alletix.voiceutil.record;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a new file of the cache folder.
 */
public interface RecordManagerI {

    interface OnTimeSecondChanage {
        /** Called every second while recording, with the time recorded in ms. */
        void onSecondChnage(int duration);
    }

    interface OnTimeOutStopListener {
        /** Called when the recording stopped itself at its time limit. */
        void onStop();
    }

    void setOnTimeSecondChanage(OnTimeSecondChanage listener);

    void setOnTimeOutStopListener(OnTimeOutStopListener listener);

    /** Starts recording into a new file; it stops by itself after maxSecond seconds. */
    void startRecordCreateFile(int maxSecond) throws IOException;

    void stopRecord();

    /** The last recording's file, or null before the first. */
    File getFile();

    boolean isRecordIng();
}
