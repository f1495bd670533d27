package cn.calrinor.app.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one JSON mapper; fields the models do not know are ignored.
 */
public class ObjectMapperUtil extends ObjectMapper {

    private static ObjectMapperUtil instance;

    private ObjectMapperUtil() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static synchronized ObjectMapperUtil getInstance() {
        if (instance == null) {
            instance = new ObjectMapperUtil();
        }
        return instance;
    }

    /** The objects of json, or null when json does not read as type. */
    public static <T> T getObjects(String json, TypeReference<T> type) {
        try {
            return getInstance().readValue(json, type);
        } catch (Exception e) {
            Log.e("ObjectMapperUtil", e.toString());
            return null;
        }
    }
}
