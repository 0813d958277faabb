/*
 * Runnable that finishes one service start request and releases its wakeful intent.
 */
package unnamed;

import android.content.Intent;

public final class WakefulIntentCompletion implements Runnable {
    public final ServiceHelper serviceHelper;
    public final int startId;
    public final ServiceLogger logger;
    public final Intent intent;

    public WakefulIntentCompletion(ServiceHelper serviceHelper, int startId, ServiceLogger logger, Intent intent) {
        this.serviceHelper = serviceHelper;
        this.startId = startId;
        this.logger = logger;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // The Android call stopSelfResult returns true only when startId is the most recent start.
        // So logging and completing the wakeful intent happen only for the last request, and
        // earlier ones leave the service running.
        if (((ServiceHost) serviceHelper.service).stopSelfResult(startId)) {
            logger.debugLog.infoWithValue("Local AppMeasurementService processed last upload request. StartId", startId);
            serviceHelper.getLogger().debugLog.info("Completed wakeful intent.");
            ((ServiceHost) serviceHelper.service).completeWakefulIntent(intent);
        }
    }
}
