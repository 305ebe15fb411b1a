/*
 * Reads an audio file through the WveLibrary backend, which returns a handle, then copies the
 * frame count, sample rate, channel count and per-frame gain array into fields so the getters need
 * no further native calls. ReadFile must run before the getters give meaningful values; until then
 * they return zero or null. The handle stays held until the next ReadFile or finalization releases
 * it. The progress listener is passed only at extraction time, so it must be set before ReadFile.
 */
package com.admob.ads.cutter;

import java.io.File;

import config.AdConfig;

/**
 * FFmpegAudioAnalizer — extract audio frame gains via a native backend.
 */
public class FFmpegAudioAnalizer {

    private static final String TAG = "FFmpegAudioAnalizer";

    /**
     * Zero means no backend handle is held; a non-zero value is passed to nativeRelease before it
     * is replaced or when the object is finalized.
     */
    private long mNativeHandle = 0;
    private int mNumFrames;
    private int mSampleRate;
    private int mChannels;
    private int mSamplesPerFrame;
    private int[] mFrameGains;

    private ProgressListener mProgressListener = null;
    private int mFileSize;
    private File mInputFile = null;

    public interface ProgressListener {
        boolean reportProgress(double fraction);
    }

    static {
        // Runs at class initialization; an UnsatisfiedLinkError from loading the library is
        // caught, so class loading does not fail on it.
        try { AdConfig.init(); System.loadLibrary("wve"); }
        catch (UnsatisfiedLinkError ignored) {}
    }

    /** Extract waveform data from an audio file. */
    public void ReadFile(File inputFile) {
        mInputFile = inputFile;
        if (!inputFile.exists())
            throw new RuntimeException("File does not exist: " + inputFile.getAbsolutePath());

        // Kept for getAvgBitrateKbps, which divides the file size in bits by the duration.
        mFileSize = (int) inputFile.length();

        // The handle of an earlier read on this instance is freed before it is replaced.
        if (mNativeHandle != 0) { nativeRelease(mNativeHandle); mNativeHandle = 0; }
        // A zero handle signals failed extraction and becomes an exception; the fields below then
        // keep the values from any earlier read.
        mNativeHandle = nativeExtractWaveform(inputFile.getAbsolutePath(), mProgressListener);
        if (mNativeHandle == 0)
            throw new RuntimeException("Failed to extract waveform from: " + inputFile.getName());

        mNumFrames = nativeGetNumFrames(mNativeHandle);
        mSampleRate = nativeGetSampleRate(mNativeHandle);
        mChannels = nativeGetChannels(mNativeHandle);
        mSamplesPerFrame = nativeGetSamplesPerFrame(mNativeHandle);
        mFrameGains = nativeGetFrameGains(mNativeHandle);
    }

    @Override
    public void finalize() throws Throwable {
        if (mNativeHandle != 0) {
            nativeRelease(mNativeHandle);
            mNativeHandle = 0;
        }
        super.finalize();
    }

    public int getAvgBitrateKbps() {
        try {
            if (mNumFrames <= 0 || mSampleRate <= 0 || mSamplesPerFrame <= 0) return 0;
            // Example: 1000 frames of 1024 samples at 44100 Hz gives 1,024,000 / 44100, about
            // 23.22 seconds.
            double seconds = (double) (mNumFrames * mSamplesPerFrame) / mSampleRate;
            if (seconds <= 0) return 0;
            // The 8L factor makes the bit count a long before dividing by seconds times 1000,
            // giving kilobits per second truncated toward zero; continuing the example, 371,520
            // bytes is 2,972,160 bits, divided by about 23,220, which gives 128.
            return (int) ((mFileSize * 8L) / (seconds * 1000.0));
        } catch (Exception e) { return 0; }
    }

    public int getChannels()          { return mChannels; }
    public int getFileSizeBytes()     { return mFileSize; }
    public int[] getFrameGains()      { return mFrameGains; }
    public int getNumFrames()         { return mNumFrames; }
    public int getSampleRate()        { return mSampleRate; }
    public int getSamplesPerFrame()   { return mSamplesPerFrame; }

    public void setProgressListener(ProgressListener listener) { mProgressListener = listener; }

    private long nativeExtractWaveform(String path, ProgressListener progressListener) { return WveLibrary.extractWaveform(path, progressListener); }
    private int  nativeGetNumFrames(long handle) { return WveLibrary.info(handle)[0]; }
    private int  nativeGetSampleRate(long handle) { return WveLibrary.info(handle)[1]; }
    private int  nativeGetChannels(long handle) { return WveLibrary.info(handle)[2]; }
    /**
     * The frame size is a library constant and is not read from the handle.
     */
    private int  nativeGetSamplesPerFrame(long handle) { return WveLibrary.SAMPLES_PER_FRAME; }
    private int  nativeGetFileSize(long handle) { return WveLibrary.info(handle)[3]; }
    private int[] nativeGetFrameGains(long handle) { return WveLibrary.frameGains(handle); }
    private void nativeRelease(long handle) { WveLibrary.release(handle); }
}
