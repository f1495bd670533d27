package cn.calrinor.app.xutils;

import com.lidroid.xutils.http.RequestParams;

import cn.calrinor.app.utils.DigitalUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters and their signature: MD5 over the parameters sorted by name, then the secret.
 */
public class SignatureAlgorithm {

    /** Each entry as a query parameter. */
    public static RequestParams getRequestParams(HashMap<String, String> map) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }

    /** Lower-case hex MD5 of "k1=v1&k2=v2...&secret" with the keys in order. */
    public static String getSignature(HashMap<String, String> params, String secret) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append(secret);
        return DigitalUtil.md5(text.toString());
    }
}
