/*
 * Tests the AXS ticket flow. The landing button opens AxsLandingActivity, whose login button
 * starts AxsAuthActivity with a url extra that it loads in a WebView. Nothing loads real pages, so
 * the tests play the sign-in page by calling the WebView client's shouldOverrideUrlLoading with
 * redirect URLs. Sign-in state is then read from AccessToken.getCurrentAccessToken and from the
 * login label after a pause and resume.
 */
package com.bridania.master.axs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.axs.sdk.core.models.AccessToken;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** AXS tickets: sign in through the AXS sign-in page, see my events, sign out. */
@RunWith(AppTestRunner.class)
public class AxsTest {
    @Test
    public void signInSeeMyEventsAndSignOut() throws Exception {
        Intent landing = MiscScreens.click(MiscScreens.landing(), "AXS tickets");
        // Built from the landing's intent so it gets the same extras; the controller is kept for
        // later pause and resume.
        ActivityController<AxsLandingActivity> controller = Robolectric.buildActivity(AxsLandingActivity.class, landing).setup();
        AxsLandingActivity axs = controller.get();
        assertEquals("Log in to AXS", ((TextView) axs.findViewById(R.id.login_text)).getText().toString());
        // Signed out: the logout control is hidden.
        assertEquals(View.GONE, axs.findViewById(R.id.logout).getVisibility());

        axs.findViewById(R.id.login).performClick();
        Intent signIn = shadowOf(axs).getNextStartedActivity();
        AxsAuthActivity page = MiscScreens.start(signIn);
        String loginUrl = signIn.getStringExtra("url");
        // The redirect target is the custom scheme that the client intercepts below.
        assertEquals("bridania-axs://auth", Uri.parse(loginUrl).getQueryParameter("redirect_uri"));
        // The sign-in service signs in only with a token given: here the page's redirect with it.
        WebView view = findWebView(page);
        assertEquals(loginUrl, shadowOf(view).getLastLoadedUrl());
        // True means the client handled the scheme URL itself; the token comes in the fragment,
        // and the page then finishes.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "bridania-axs://auth#access_token=ticket-token"));
        assertTrue(page.isFinishing());

        // The label is checked only after a pause and resume.
        controller.pause().resume();
        assertEquals("View my events", ((TextView) axs.findViewById(R.id.login_text)).getText().toString());
        axs.findViewById(R.id.login).performClick();
        AxsAuthActivity events = MiscScreens.start(shadowOf(axs).getNextStartedActivity());
        // Once signed in, the same button opens the tickets page instead of the sign-in page.
        assertEquals("http://localhost:8080/app/12/tickets.html", shadowOf(findWebView(events)).getLastLoadedUrl());

        axs.findViewById(R.id.logout).performClick();
        // Logout clears the token; the label goes back after the next resume.
        assertNull(AccessToken.getCurrentAccessToken());
        controller.pause().resume();
        assertEquals("Log in to AXS", ((TextView) axs.findViewById(R.id.login_text)).getText().toString());
    }

    @Test
    public void aRedirectWithoutATokenSignsNoOneIn() throws Exception {
        AxsLandingActivity axs = Robolectric.buildActivity(AxsLandingActivity.class).setup().get();
        axs.findViewById(R.id.login).performClick();
        AxsAuthActivity page = MiscScreens.start(shadowOf(axs).getNextStartedActivity());
        WebView view = findWebView(page);
        // An error fragment with no token is still handled and closes the page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "bridania-axs://auth#error=access_denied"));
        assertTrue(page.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
        // An ordinary http URL returns false, leaving the WebView to load it.
        assertEquals(false, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8080/axs/login?step=2"));
    }

    static WebView findWebView(AxsAuthActivity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first, in child order; the first WebView found wins, and null means none.
     */
    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check in the condition skips the loop for views that are not groups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
