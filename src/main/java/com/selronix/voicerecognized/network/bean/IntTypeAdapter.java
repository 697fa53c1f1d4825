/*
 * Gson adapter that reads an Integer from a JSON number or a numeric string and turns null and
 * blank strings into null; writing emits the value through JsonWriter.value.
 */
package com.selronix.voicerecognized.network.bean;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Integer解析：null和空串为null，数字字符串也可解析
 */
public class IntTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Integer.valueOf accepts only whole numbers: "12" gives 12, while "12.0" or a JSON 12.0
        // throws NumberFormatException.
        String value = in.nextString().trim();
        return value.isEmpty() ? null : Integer.valueOf(value);
    }
}
