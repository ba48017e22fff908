package co.ralverio.android.sdk.library.api.util;

import co.ralverio.android.sdk.library.api.models.data.APIArray;
import co.ralverio.android.sdk.library.api.models.data.APIObject;
import co.ralverio.android.sdk.library.TextChecks;

import java.net.URLEncoder;

/**
 * Encoder class for application/x-www-form-urlencoded content type
 */
public final class FormEncoder {

    /**
     * Convert APIObject parameters to a URL encoded string, nested keys written as parent[child]
     *
     * @param parameters APIObject value to encode
     * @return url encoded string of www-url-form-encoded
     */
    public static String encode(APIObject parameters) {
        // Starts at the root with an empty chain key. For example, {a:1, b:{c:2}, d:[3,4]} gives
        // "a=1&b%5Bc%5D=2&d%5B%5D=3&d%5B%5D=4", because URLEncoder also encodes the brackets.
        return encodeObject(parameters, "", 0, true);
    }

    /**
     * Internal API object encoder
     *
     * @param objectInput Root API object
     * @param chainKey    Current key of nested object
     * @param depth       Current depth of nested object
     * @param isFirstAttr Keep track of "&" appending
     * @return Encoded form string
     */
    private static String encodeObject(APIObject objectInput, String chainKey, int depth, boolean isFirstAttr) {
        StringBuilder builder = new StringBuilder();
        // A null object encodes to an empty string.
        if (objectInput != null) {
            final int size = objectInput.size();
            for (int i = 0; i < size; i++) {
                String key;
                if (!TextChecks.isEmpty(chainKey, true)) {
                    key = chainKey + "[" + objectInput.b(i) + "]";
                } else {
                    key = objectInput.b(i);
                }
                Object value = objectInput.c(i);
                if (value instanceof APIObject) {
                    // isFirstAttr is passed down so the nested call adds its own leading "&". It
                    // is cleared here only when something was written, so an empty nested object
                    // adds no stray "&".
                    String objectEncoded = encodeObject(((APIObject) value), key, depth + 1, isFirstAttr);
                    if (!TextChecks.isEmpty(objectEncoded, true)) {
                        builder.append(objectEncoded);
                        isFirstAttr = false;
                    }
                } else if (value instanceof APIArray) {
                    String arrayEncoded = encodeArray(((APIArray) value), key, depth + 1, isFirstAttr);
                    if (!TextChecks.isEmpty(arrayEncoded, true)) {
                        builder.append(arrayEncoded);
                        isFirstAttr = false;
                    }
                } else { // As string
                    // "&" goes before every pair except the first one written overall.
                    if (!isFirstAttr) {
                        builder.append("&");
                    }
                    try {
                        // Encode data
                        builder.append(URLEncoder.encode(key, "UTF-8")).append("=");
                        // A null value throws here after "key=" is already written, so the pair is
                        // left as "key=" with no value.
                        builder.append(URLEncoder.encode(value.toString(), "UTF-8"));
                    } catch (Exception ignored) {
                    }
                    isFirstAttr = false;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Internal API array encoder
     *
     * @param arrayInput  Root API array
     * @param chainKey    Current key of nested array
     * @param depth       Current depth of nested array
     * @param isFirstAttr Keep track of "&" appending
     * @return Encoded form string
     */
    private static String encodeArray(APIArray arrayInput, String chainKey, int depth, boolean isFirstAttr) {
        StringBuilder builder = new StringBuilder();
        if (arrayInput != null) {
            final int size = arrayInput.size();
            for (int i = 0; i < size; i++) {
                Object value = arrayInput.get(i);
                if (value instanceof APIObject) {
                    // Nested objects and arrays inside an array get an index, so [{x:1}] under d
                    // becomes d[0][x]=1.
                    String key = chainKey + "[" + i + "]";
                    String objectEncoded = encodeObject(((APIObject) value), key, depth + 1, isFirstAttr);
                    if (!TextChecks.isEmpty(objectEncoded, true)) {
                        builder.append(objectEncoded);
                        isFirstAttr = false;
                    }
                } else if (value instanceof APIArray) {
                    String key = chainKey + "[" + i + "]";
                    String arrayEncoded = encodeArray(((APIArray) value), key, depth + 1, isFirstAttr);
                    if (!TextChecks.isEmpty(arrayEncoded, true)) {
                        builder.append(arrayEncoded);
                        isFirstAttr = false;
                    }
                } else { // As string
                    // Scalar array items all share the "[]" suffix, so their order in the output
                    // is their only position.
                    String key = chainKey + "[]";
                    if (!isFirstAttr) {
                        builder.append("&");
                    }
                    try {
                        builder.append(URLEncoder.encode(key, "UTF-8")).append("=");
                        builder.append(URLEncoder.encode(value.toString(), "UTF-8"));
                    } catch (Exception ignored) {
                    }
                    isFirstAttr = false;
                }
            }
        }
        return builder.toString();
    }

}
