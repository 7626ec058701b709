package com.alletix.voiceutil.record;

/**
 * The formats a recording can be written in.
 */
public enum MediaType {
    AAC, WAV, MP3, WAV_TO_MP3, AMR
}
