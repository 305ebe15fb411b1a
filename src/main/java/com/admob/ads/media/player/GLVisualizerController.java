/*
 * Wraps one native visualizer instance, created in the constructor and addressed by a handle. It
 * forwards surface lifecycle, drawing, player binding, shader and parameter calls to native
 * methods. Every forwarding method except getNativeHandle is synchronized on the instance and
 * returns early once the handle is zero, which happens when vizCreate returns zero or after
 * destroy. Shader bytes are read from the app's assets on the Java side and passed to native code
 * as raw byte arrays. loadShaders must run first so that setMode has an AssetManager to read
 * fragment shaders from.
 */
package com.admob.ads.media.player;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GLVisualizerController — JNI bridge to the native OpenGL visualizer.
 */
public class GLVisualizerController {

    private static final String TAG = "GLVisualizerController";

    public static final int MODE_CUSTOM      = 40;

    private long mNativeHandle;
    private AssetManager mAssets;

    /**
     * Asset path of the vertex shader sent by loadShaders; its bytes are passed on unchanged.
     */
    private static final String VERT_SHADER = "viz/viz_fullscreen.enc";

    /**
     * Reads the whole asset into memory in 4 KB chunks; any IOException, including one for a
     * missing asset, yields null, and callers treat null as a reason to skip the native call.
     */
    private static byte[] loadAssetBytes(AssetManager assets, String path) {
        try (InputStream is = assets.open(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream; each pass copies only the n bytes actually filled.
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public GLVisualizerController() {
        // A zero result leaves the controller inert: every guarded method then returns without a
        // native call.
        mNativeHandle = vizCreate();
    }

    public synchronized void loadShaders(AssetManager assets) {
        if (mNativeHandle == 0 || assets == null) return;
        // Stored only after the handle and argument checks pass, so a rejected call keeps any
        // earlier AssetManager; it is stored even if the vertex shader then fails to load.
        mAssets = assets;

        byte[] vertBytes = loadAssetBytes(assets, VERT_SHADER);
        if (vertBytes == null) return;
        vizSetVertShader(mNativeHandle, vertBytes);
    }

    public synchronized void onSurfaceCreated() {
        if (mNativeHandle != 0) vizOnSurfaceCreated(mNativeHandle);
    }

    public synchronized void onSurfaceDestroyed() {
        if (mNativeHandle != 0) vizOnSurfaceDestroyed(mNativeHandle);
    }

    public synchronized void resize(int width, int height) {
        if (mNativeHandle != 0) vizOnSurfaceChanged(mNativeHandle, width, height);
    }

    /**
     * Like the other calls, render takes the lock, so destroy cannot free the native instance
     * while a frame is drawn.
     */
    public synchronized void render(float timeSeconds) {
        if (mNativeHandle != 0) vizOnDrawFrame(mNativeHandle, timeSeconds);
    }

    public synchronized void bindPlayer(long playerHandle) {
        if (mNativeHandle != 0) vizBindPlayer(mNativeHandle, playerHandle);
    }

    public synchronized void unbindPlayer() {
        if (mNativeHandle != 0) vizUnbindPlayer(mNativeHandle);
    }

    /**
     * Load a mode shader from assets, or switch the mode directly when
     * no assets or no asset path are available.
     */
    public synchronized void setMode(int mode, String fragAssetPath) {
        // Example: before loadShaders mAssets is null, so setMode(3, path) only switches to mode 3
        // through vizSetMode and ignores the path.
        if (mNativeHandle == 0 || mAssets == null || fragAssetPath == null) {
            if (mNativeHandle != 0) vizSetMode(mNativeHandle, mode);
            return;
        }
        byte[] fragBytes = loadAssetBytes(mAssets, fragAssetPath);
        // A missing or unreadable fragment asset results in no native call at all; there is no
        // fallback to vizSetMode.
        if (fragBytes != null) {
            vizSetModeShader(mNativeHandle, mode, fragBytes);
        }
    }

    /** Set a custom shader from source text. */
    public synchronized void setCustomShader(String fragSource) {
        // Null and empty sources are dropped without a native call.
        if (mNativeHandle != 0 && fragSource != null && !fragSource.isEmpty()) {
            vizSetCustomShader(mNativeHandle, fragSource);
        }
    }

    /** Get the shader compile error message (empty if there is no native instance). */
    public synchronized String getCompileError() {
        if (mNativeHandle == 0) return "";
        return vizGetCompileError(mNativeHandle);
    }

    public synchronized void setSensitivity(float sensitivity) {
        if (mNativeHandle != 0) vizSetSensitivity(mNativeHandle, sensitivity);
    }

    public synchronized void pause() {
        if (mNativeHandle != 0) vizPause(mNativeHandle);
    }

    public synchronized void resume() {
        if (mNativeHandle != 0) vizResume(mNativeHandle);
    }

    public synchronized void destroy() {
        // Zeroing the handle after vizDestroy turns later calls, including a second destroy, into
        // no-ops instead of passing a freed handle to native code.
        if (mNativeHandle != 0) {
            vizDestroy(mNativeHandle);
            mNativeHandle = 0;
        }
    }

    public synchronized void setUserParams(float p0, float p1, float p2, float p3,
                              float p4, float p5, float p6, float p7) {
        if (mNativeHandle != 0) {
            vizSetUserParams(mNativeHandle, p0, p1, p2, p3, p4, p5, p6, p7);
        }
    }

    /** Returns the native long handle for JNI. */
    public long getNativeHandle() { return mNativeHandle; }

    // ── JNI natives ──
    private native long vizCreate();
    /**
     * Each native takes the handle from vizCreate as its first argument; the synchronized wrappers
     * only call them when that handle is non-zero.
     */
    private native void vizSetVertShader(long handle, byte[] data);
    private native void vizSetModeShader(long handle, int mode, byte[] data);
    private native void vizSetCustomShader(long handle, String fragSource);
    private native String vizGetCompileError(long handle);
    private native void vizSetMode(long handle, int mode);
    private native void vizSetSensitivity(long handle, float sensitivity);
    private native void vizOnSurfaceCreated(long handle);
    private native void vizOnSurfaceChanged(long handle, int width, int height);
    private native void vizOnSurfaceDestroyed(long handle);
    private native void vizOnDrawFrame(long handle, float time);
    private native void vizBindPlayer(long handle, long playerHandle);
    private native void vizUnbindPlayer(long handle);
    private native void vizPause(long handle);
    private native void vizResume(long handle);
    private native void vizDestroy(long handle);
    private native void vizSetUserParams(long handle, float p0, float p1, float p2, float p3,
                                          float p4, float p5, float p6, float p7);
}
