// Stand-in for Play Services location and places at the old API the code calls (not served by any
// registry): the client that a GoogleApiClient (served play-services-base 8.4.0) builds for
// LocationServices.API and Places.GEO_DATA_API. The service works inside the app, so the client
// reports itself connected at once, on the GoogleApiClient's looper, and keeps the app's Context.
// The zz-named members are those of the served Api.zzb (client) and Api.zza (client builder).
package com.google.android.gms.location.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class LocalServiceClient implements Api.zzb {

    private final Context context;
    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private volatile boolean connected;

    LocalServiceClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = new Handler(looper);
        this.connectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Connect (first step): the service is bound at once. Results must reach the GoogleApiClient on
     * its own looper.
     */
    @Override
    public void zza(final GoogleApiClient.zza progressCallbacks) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                progressCallbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS));
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Get the remote service (second step): the service is local, so the client is ready at once.
     */
    @Override
    public void zza(zzp accountAccessor, Set<Scope> scopes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    /** Requires sign-in: no. */
    @Override
    public boolean zzmE() {
        return false;
    }

    /** Takes part in sign-in: no. */
    @Override
    public boolean zznb() {
        return false;
    }

    /** The sign-in intent: none. */
    @Override
    public Intent zznc() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "connected=" + connected);
    }

    /** The binder of the remote service: none. */
    @Override
    public IBinder zzoT() {
        return null;
    }

    /**
     * Builds one client per GoogleApiClient that adds the Api.
     */
    public static final class Builder extends Api.zza<LocalServiceClient, Api.ApiOptions.NoOptions> {
        @Override
        public LocalServiceClient zza(Context context, Looper looper, zzf clientSettings,
                                      Api.ApiOptions.NoOptions options,
                                      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            return new LocalServiceClient(context, looper, connectionCallbacks);
        }
    }
}
