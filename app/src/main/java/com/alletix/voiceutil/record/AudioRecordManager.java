/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a worker thread. The data goes raw into a
 * WAV file, or is encoded to MP3 as it arrives, or goes raw into a temporary WAV that is converted
 * to MP3 after stopping. start opens the AudioRecord and the output stream, then launches the
 * worker, which loops while the shared volatile recording flag is set. stop runs after the base
 * class clears that flag, and it joins the worker before it fixes the WAV header or converts, so
 * the file is complete before it is touched.
 */
package com.alletix.voiceutil.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alletix.voiceutil.utils.MediaDirectoryUtils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone and writes it as WAV, as MP3 while
 * recording, or as WAV that becomes MP3 when the recording stops.
 */
class AudioRecordManager extends BaseRecordManager {
    private static final int SAMPLE_RATE = 16000;
    /**
     * This is the size of the RIFF header: start reserves this many zero bytes, and writeWavHeader
     * overwrites them once the data length is known.
     */
    private static final int WAV_HEADER = 44;
    private final MediaType type;
    private Thread worker;
    private File wav;

    AudioRecordManager(MediaType type) {
        this.type = type;
    }

    @Override
    protected void start() throws IOException {
        // The buffer is the larger of the device minimum and 4096 bytes.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("microphone unavailable");
        }
        file = MediaDirectoryUtils.newFile(type == MediaType.WAV ? "wav" : "mp3");
        // wav is the file that raw PCM goes to: the output itself for WAV, a separate temporary
        // WAV for WAV_TO_MP3, and null for MP3. A null wav selects live encoding below.
        wav = type == MediaType.WAV ? file : type == MediaType.WAV_TO_MP3 ? MediaDirectoryUtils.newFile("wav") : null;
        final OutputStream out = new FileOutputStream(wav != null ? wav : file);
        final LameEncoder encoder = wav == null ? mp3Encoder() : null;
        if (wav != null) out.write(new byte[WAV_HEADER]);
        audioRecord.startRecording();
        worker = new Thread("record") {
            @Override
            public void run() {
                // When encoding live, each read is capped at the encoder's PCM buffer size, so no
                // encodeBuffer call gets more input than the encoder was sized for.
                byte[] pcm = new byte[encoder != null ? Math.min(bufferSize, encoder.getPCMBufferSize()) : bufferSize];
                byte[] mp3 = encoder != null ? new byte[encoder.getMP3BufferSize()] : null;
                try {
                    while (recording) {
                        int count = audioRecord.read(pcm, 0, pcm.length);
                        // A zero or negative count, which is an error code from AudioRecord,
                        // writes nothing, and the loop reads again while still recording.
                        if (count <= 0) continue;
                        if (encoder == null) {
                            out.write(pcm, 0, count);
                        } else {
                            out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, count, mp3));
                        }
                    }
                    if (encoder != null) {
                        // encodeFinish flushes the samples the encoder still holds into the last
                        // MP3 frames.
                        out.write(mp3, 0, encoder.encodeFinish(mp3));
                        encoder.close();
                    }
                    out.close();
                } catch (IOException e) {
                    android.util.Log.e("AudioRecordManager", "recording failed", e);
                } finally {
                    // The microphone is stopped and released even when writing failed.
                    audioRecord.stop();
                    audioRecord.release();
                }
            }
        };
        // The flag is set before the worker starts so that the loop's first check sees true.
        recording = true;
        worker.start();
    }

    @Override
    protected void stop() {
        try {
            // This waits for the worker to leave its loop and close the stream, so the file length
            // that writeWavHeader reads covers all the data.
            worker.join();
            if (wav != null) {
                writeWavHeader(wav);
            }
            if (type == MediaType.WAV_TO_MP3) {
                wavToMp3(wav, file);
                wav.delete();
            }
        } catch (InterruptedException | IOException e) {
            android.util.Log.e("AudioRecordManager", "finishing the recording failed", e);
        }
    }

    private static LameEncoder mp3Encoder() {
        return new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
    }

    /** Fills in the RIFF header of a WAV file whose PCM data follows 44 empty bytes. */
    private static void writeWavHeader(File wav) throws IOException {
        // For a 1 s recording, dataLength is 32000 and the RIFF size is 32036, because that size
        // counts everything after its first 8 bytes. RandomAccessFile writes big-endian, so each
        // number below is byte-reversed into the little-endian order that WAV uses.
        long dataLength = wav.length() - WAV_HEADER;
        RandomAccessFile raf = new RandomAccessFile(wav, "rw");
        raf.writeBytes("RIFF");
        raf.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
        raf.writeBytes("WAVEfmt ");
        raf.writeInt(Integer.reverseBytes(16));
        raf.writeShort(Short.reverseBytes((short) 1));
        raf.writeShort(Short.reverseBytes((short) 1));
        raf.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // The byte rate is 16000 samples × 2 bytes = 32000, and the block align on the
        // next-but-one line is 2 bytes per mono sample.
        raf.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        raf.writeShort(Short.reverseBytes((short) 2));
        raf.writeShort(Short.reverseBytes((short) 16));
        raf.writeBytes("data");
        raf.writeInt(Integer.reverseBytes((int) dataLength));
        raf.close();
    }

    private static void wavToMp3(File wav, File mp3File) throws IOException {
        LameEncoder encoder = mp3Encoder();
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        InputStream in = new FileInputStream(wav);
        OutputStream out = new FileOutputStream(mp3File);
        // Skipping the header means only PCM samples reach the encoder.
        in.skip(WAV_HEADER);
        for (int count; (count = in.read(pcm)) > 0; ) {
            out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, count, mp3));
        }
        out.write(mp3, 0, encoder.encodeFinish(mp3));
        encoder.close();
        in.close();
        out.close();
    }
}
