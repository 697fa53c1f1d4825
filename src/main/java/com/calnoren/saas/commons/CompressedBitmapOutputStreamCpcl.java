/*
 * Collects bytes in a memory buffer with every bit of each byte inverted, e.g. 0x0F is stored as
 * 0xF0; getBytes returns a copy of all bytes written so far.
 */
package com.calnoren.saas.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class CompressedBitmapOutputStreamCpcl {

    protected ByteArrayOutputStream internalEncodedBuffer;

    public CompressedBitmapOutputStreamCpcl() {
        internalEncodedBuffer = new ByteArrayOutputStream();
    }

    public void write(byte[] data) throws IOException {
        for(int l = 0; l < data.length; l += 1) {
            // The char cast and the later byte cast keep the low eight bits, so the inverted byte
            // is written unchanged.
            bufferAndWrite((char) (~data[l]));
        }
    }

    protected void bufferAndWrite(char nextval) throws IOException {
        internalEncodedBuffer.write((byte) nextval);
    }

    public byte[] getBytes() {
        return internalEncodedBuffer.toByteArray();
    }

}
