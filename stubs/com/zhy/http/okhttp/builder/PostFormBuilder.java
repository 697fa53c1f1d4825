// Stand-in for the com.zhy okhttputils library (not served by any registry): only the members this app calls.
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 表单 POST：没有文件时为普通表单，有文件时为 multipart 表单。
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final List<Object[]> mFiles = new ArrayList<>();

    public PostFormBuilder params(Map<String, String> params) {
        // This stub merges the given map into params already set, while okhttputils replaces its
        // params map with the one passed.
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        mFiles.add(new Object[]{name, filename, file});
        return this;
    }

    @Override
    protected RequestBody buildBody() {
        if (mFiles.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                // A null value is left out here, while okhttputils hands it to OkHttp's builder,
                // which throws.
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (entry.getValue() != null) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (Object[] part : mFiles) {
            String filename = (String) part[1];
            String type = URLConnection.guessContentTypeFromName(filename);
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            builder.addFormDataPart((String) part[0], filename, RequestBody.create(mediaType, (File) part[2]));
        }
        return builder.build();
    }
}
