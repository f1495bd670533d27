/* Stand-in for xUtils 2's RequestParams (not served by any registry): query, body and file parameters of a request. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** One name and value; for a file part, file and mimeType are set. */
    public static class Param {
        public final String name;
        public final String value;
        public final File file;
        public final String mimeType;

        Param(String name, String value, File file, String mimeType) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.mimeType = mimeType;
        }
    }

    private final List<Param> queryParams = new ArrayList<Param>();
    private final List<Param> bodyParams = new ArrayList<Param>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new Param(name, value, null, null));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Param(name, value, null, null));
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        bodyParams.add(new Param(name, null, file, mimeType));
    }

    public List<Param> getQueryStringParams() {
        return queryParams;
    }

    public List<Param> getBodyParams() {
        return bodyParams;
    }
}
