/*
 * Starts CmdService and binds a context to it. Each binding's ServiceConnection is stored in a
 * weak map keyed by a fresh ContextWrapper, and that wrapper is returned inside a ServiceToken.
 * unbindFromService uses the token to find the connection again.
 */
package com.admob.ads.cmd;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.WeakHashMap;

/**
 * Binds screens to CmdService. The service is also started, so that it keeps running a command after
 * the screen that asked for it unbinds.
 */
public final class ServiceUtils {
    private static final WeakHashMap<Context, ServiceConnection> connectionMap = new WeakHashMap<>();

    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        contextWrapper.startService(new Intent(contextWrapper, CmdService.class));
        // Flags 0 do not create the service on binding; the startService call above has already
        // done that. A failed bind records nothing and returns null, though the service stays
        // started.
        if (contextWrapper.bindService(new Intent(contextWrapper, CmdService.class), callback, 0)) {
            connectionMap.put(contextWrapper, callback);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) return;
        // Removing the entry first makes a repeated unbind with the same token do nothing.
        ServiceConnection callback = connectionMap.remove(token.wrappedContext);
        if (callback != null) token.wrappedContext.unbindService(callback);
    }

    public static final class ServiceToken {
        public final ContextWrapper wrappedContext;

        public ServiceToken(ContextWrapper context) {
            wrappedContext = context;
        }
    }
}
