/*
 * Callback through which an onboarding screen tells its host to move on.
 */
package com.bridania.master.onboarding;

public interface OnboardingNavigator {

    void onContinue();

}
