/*
 * A plain onboarding page that only inflates the shared onboarding layout, passing false so the
 * fragment manager attaches the view; any further view setup is left to BaseFragment.
 */
package com.bridania.master.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;

public class BaseOnboardingFragment extends BaseFragment {

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(AppResources.Layout.onboarding_fragment, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
