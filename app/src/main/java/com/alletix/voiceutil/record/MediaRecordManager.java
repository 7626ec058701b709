/*
 * Records the microphone to an ADTS AAC or narrow-band AMR file through MediaRecorder. It
 * configures the recorder in the order MediaRecorder requires: source, output format, encoder,
 * file, then prepare and start. stop releases the recorder and drops it, so each recording builds
 * a new one.
 */
package com.alletix.voiceutil.record;

import android.media.MediaRecorder;

import com.alletix.voiceutil.utils.MediaDirectoryUtils;

import java.io.IOException;

/**
 * Records AAC or AMR with the system's encoder.
 */
class MediaRecordManager extends BaseRecordManager {
    private final MediaType type;
    private MediaRecorder recorder;

    MediaRecordManager(MediaType type) {
        this.type = type;
    }

    @Override
    protected void start() throws IOException {
        boolean aac = type == MediaType.AAC;
        file = MediaDirectoryUtils.newFile(aac ? "aac" : "amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(aac ? MediaRecorder.OutputFormat.AAC_ADTS : MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(aac ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
    }

    @Override
    protected void stop() {
        try {
            // A RuntimeException from stop is caught so that release still runs.
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: the file stays empty
        }
        recorder.release();
        recorder = null;
    }
}
