/*
 * Records whether the first probes load succeeded and its time in fields inherited from
 * RuntimeDiagnostics, and marks that a load was attempted.
 */
package com.raldavio.runtime.integrations;

import com.raldavio.api.RuntimeDiagnostics;

public class RuntimeDiagnosticsImpl extends RuntimeDiagnostics {
    public void setInitialProbesLoadDiagnostics(boolean success, long time) {
        initialProbesLoadAttempted = true;
        initialProbesLoadSuccess = success;
        initialProbesLoadTime = time;
    }
}
