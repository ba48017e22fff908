/*
 * Extends the Validatable contract with a getter for the validated text.
 */
package co.ralverio.android.sdk.library.api.contract;

public interface ValidatableText extends Validatable {

    String getText();

}
