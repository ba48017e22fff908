/*
 * Supplies parameters as a map from string keys to string values.
 */
package co.ralverio.android.sdk.library.api.contract;

import java.util.Map;

public interface ParamsSource {

    Map<String, String> getParams();

}
