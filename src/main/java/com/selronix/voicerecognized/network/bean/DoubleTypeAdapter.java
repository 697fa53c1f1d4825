/*
 * Gson adapter that reads a Double from a JSON number or a numeric string and turns null and blank
 * strings into null; writing emits the value through JsonWriter.value.
 */
package com.selronix.voicerecognized.network.bean;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Double解析：null和空串为null，数字字符串也可解析
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also accepts a number token, so 3.5 and " 3.5 " both give 3.5; a non-numeric
        // string throws NumberFormatException.
        String value = in.nextString().trim();
        return value.isEmpty() ? null : Double.valueOf(value);
    }
}
