/*
 * Builds a new recorder on each call, so no two callers share recording state. AAC and AMR go
 * through the system encoder, while WAV, MP3 and WAV-then-MP3 go through raw PCM capture.
 */
package com.alletix.voiceutil.record;

/**
 * A recorder for each MediaType.
 */
public class RecordFactory {

    public static RecordManagerI getAAcRocrdInstance() {
        return new MediaRecordManager(MediaType.AAC);
    }

    public static RecordManagerI getWavRecordInstance() {
        return new AudioRecordManager(MediaType.WAV);
    }

    public static RecordManagerI getMp3RecordInstance() {
        return new AudioRecordManager(MediaType.MP3);
    }

    public static RecordManagerI getWavRecordMp3OutInstance() {
        return new AudioRecordManager(MediaType.WAV_TO_MP3);
    }

    public static RecordManagerI getAmrRocrdInstance() {
        return new MediaRecordManager(MediaType.AMR);
    }
}
