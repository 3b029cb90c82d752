package com.quaralia.halipratik.qrcode;

import com.google.zxing.Result;

/**
 * Receives the code that {@link CodeScanner} found in a camera preview frame.
 */
public interface DecodeCallback {
    void onDecoded(Result result);
}
