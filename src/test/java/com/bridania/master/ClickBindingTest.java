/*
 * Checks with Robolectric how a page fragment wires its own clicks and reaches its navigator. The
 * page registers itself as the click listener of its toggle and continue button, and the continue
 * click reaches the nearest enclosing host that implements OnboardingNavigator. A second test
 * attaches the page where no host implements that interface and expects a ClassCastException that
 * names it. A third test calls ClickBinder's static helpers on a hand-built view tree: null views
 * and absent ids are skipped, and bindAllMatching covers every view with the id, the root
 * included.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.onboarding.LocationSetupFragment;
import com.bridania.master.onboarding.OnboardingNavigator;
import com.bridania.master.view.FestToggle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The click binding of the base classes. A BaseFragment is the click listener of the
 * views it registers (ClickBinder), and finds its listeners in the nearest host that implements
 * them: a parent fragment, else the activity.
 */
@RunWith(AppTestRunner.class)
public class ClickBindingTest {

    /** A parent fragment that takes the onboarding navigation of the page inside it. */
    public static class Host extends Fragment implements OnboardingNavigator {
        /**
         * Counts onContinue calls, so the test can see that the page's continue click reached this
         * parent fragment and not the activity, which does not implement the interface.
         */
        int continued;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            // The frame carries R.id.content_frame so that the child transaction in the first test
            // has a container for the page; without that id the child commit finds no view to add
            // into and fails.
            frame.setId(R.id.content_frame);
            return frame;
        }

        @Override
        public void onContinue() {
            continued++;
        }
    }

    @Test
    public void pageHandlesItsButtonsAndCallsTheNearestHost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Host host = new Host();
        // commitNow runs each transaction synchronously, so the host's view and then the page's
        // views exist before findViewById is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        LocationSetupFragment page = new LocationSetupFragment();
        host.getChildFragmentManager().beginTransaction().add(R.id.content_frame, page).commitNow();

        FestToggle toggle = page.getView().findViewById(R.id.location_toggle);
        View next = page.getView().findViewById(R.id.location_continue_btn);
        // The page itself, not a separate listener object, must be each view's OnClickListener.
        assertSame(page, shadowOf(toggle).getOnClickListener());
        assertSame(page, shadowOf(next).getOnClickListener());

        // The toggle starts checked, and one click unchecks it, which shows that the page's
        // onClick handled the click before the continue click is tried.
        assertTrue(toggle.checked);
        toggle.performClick();
        assertFalse(toggle.checked);
        next.performClick();
        // Exactly one continue reached the Host, the nearest parent that implements the navigator.
        assertEquals(1, host.continued);
    }

    @Test
    public void pageInAHostWithoutTheListenerFailsToAttach() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            // The page is added straight to a plain FragmentActivity, so neither a parent fragment
            // nor the activity implements OnboardingNavigator, and attaching fails inside
            // commitNow.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LocationSetupFragment()).commitNow();
            fail();
        } catch (ClassCastException expected) {
            // The exception text doubles as the assertion message, and it must name the interface,
            // so the failure comes from the listener lookup and not from some other cast.
            assertTrue(expected.getMessage(), expected.getMessage().contains(OnboardingNavigator.class.getName()));
        }
    }

    @Test
    public void binderSkipsWhatIsMissingAndBindsEveryMatch() {
        // A no-op listener: only its identity is compared below.
        View.OnClickListener host = v -> { };
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        View first = new View(root.getContext());
        View other = new View(root.getContext());
        LinearLayout inner = new LinearLayout(root.getContext());
        View second = new View(root.getContext());
        // root, first and second share one id and other has a different one, while second sits one
        // level down inside inner, so both the depth of the search and the matching of the root
        // itself can be seen.
        root.setId(R.id.content_frame);
        first.setId(R.id.content_frame);
        second.setId(R.id.content_frame);
        other.setId(R.id.location_toggle);
        root.addView(first);
        root.addView(other);
        root.addView(inner);
        inner.addView(second);

        // Three calls that must bind nothing or only other: a null root, an id that is absent from
        // the tree, and an array that holds a null entry next to other.
        ClickBinder.bind(host, (View) null, R.id.content_frame);
        ClickBinder.bind(host, root, R.id.location_continue_btn);
        ClickBinder.bind(host, new View[] {null, other});
        assertSame(host, shadowOf(other).getOnClickListener());
        // first still has no listener, so the calls above bound only the views they were given.
        assertNull(shadowOf(first).getOnClickListener());

        // Traced through the tree: root matches, first matches, other does not, inner does not but
        // is searched, and second matches, so three listeners are set and inner is left without
        // one.
        ClickBinder.bindAllMatching(host, root, R.id.content_frame);
        assertSame(host, shadowOf(root).getOnClickListener());
        assertSame(host, shadowOf(first).getOnClickListener());
        assertSame(host, shadowOf(second).getOnClickListener());
        assertNull(shadowOf(inner).getOnClickListener());
    }
}
