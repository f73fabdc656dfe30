package com.ixvinex.android.feedapp.helpers;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans a QR code with the zxing scanner. The result comes back to the activity's
 * onActivityResult, where parseActivityResult reads it.
 */
public class BarcodeScannerHelper {
    private Activity activity;

    public BarcodeScannerHelper(Activity activity) {
        this.activity = activity;
    }

    public void initiateScan(boolean useFrontCamera) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setCameraId(useFrontCamera ? 1 : 0);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    /**
     * Null when the result is not the scanner's.
     */
    public static ScannerResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        return result != null ? new ScannerResult(result.getContents()) : null;
    }

    public static class ScannerResult {
        private String contents;

        ScannerResult(String contents) {
            this.contents = contents;
        }

        /**
         * Null when the scan was cancelled.
         */
        public String getContents() {
            return contents;
        }
    }
}
