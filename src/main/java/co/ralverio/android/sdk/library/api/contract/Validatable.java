/*
 * Reports through isValid whether an implementing object currently passes validation.
 */
package co.ralverio.android.sdk.library.api.contract;

public interface Validatable {

    boolean isValid();

}
