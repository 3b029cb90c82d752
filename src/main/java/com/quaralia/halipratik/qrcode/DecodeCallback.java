package com.quaralia.halipratik.qrcode;

import com.google.zxing.Result;

/**
 * Stand-in for the decode callback of the code-scanner library bundled with the app: receives the
 * code that {@link CodeScanner} found in a camera preview frame.
 */
public interface DecodeCallback {
    void onDecoded(Result result);
}
