package com.bridania.master.onboarding;

import android.support.v4.app.Fragment;

import com.bridania.master.form.FormFragment;
import com.bridania.master.push.PushTagSelectionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding that launch_onboarding_activity names: the onboarding pages the app holds, in
 * turn, ending with the push tags and the sign-up form.
 */
public class OnboardingActivity extends BaseOnboardingActivity {

    @Override
    public List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new BaseOnboardingFragment());
        fragments.add(new LocationSetupFragment());
        fragments.add(new OnsiteNotificationSetupFragment());
        fragments.add(new LisnrSetupFragment());
        fragments.add(new SharingSetupFragment());
        fragments.add(SocialSetupFragment.newInstance());
        fragments.add(PushTagSelectionFragment.newInstance());
        fragments.add(FormFragment.newInstance("signup_form.json"));
        return fragments;
    }
}
