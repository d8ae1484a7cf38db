/*
 * Client type whose constructor passes every argument unchanged to k_2, with a shared static API
 * descriptor.
 */
package telemetry.client;

import options.TelemetryOptions;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.i_2;
import com.google.android.gms.common.api.j_2;
import com.google.android.gms.common.api.k_2;

public final class TelemetryClient extends k_2 {
    public static final i_2 API;
    public TelemetryClient(Context context, Activity activity, i_2 api, e settings, j_2 callbacks) {
        super(context, activity, api, settings, callbacks);
    }

    static {
        // API is built once, at class initialization, named ClientTelemetry.API, from a
        // TelemetryOptions created with 12 and a new h instance.
        final h h = new h();
        final TelemetryOptions telemetryOptions = new TelemetryOptions(12);
        API = new i_2("ClientTelemetry.API", telemetryOptions, h);
    }
}
