/*
 * Fulfils the Base64Encoder interface by handing bytes to Base64Util.encodeBase64.
 */
package com.pelvorix.fs.impl.adb;

import app.analysis.Base64Encoder;

public class AdbBase64Encoder implements Base64Encoder {

    @Override
    public String encode(byte[] bytes) {
        return Base64Util.encodeBase64(bytes);
    }

}
