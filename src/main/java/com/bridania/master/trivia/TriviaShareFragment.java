/*
 * Shows a share dialog for a trivia score, carrying the message in the fragment arguments and
 * offering email, SMS and a Twitter post. The message is read from the arguments in onViewCreated,
 * with an empty default, and every share button sends that same text.
 */
package com.bridania.master.trivia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.social.PostDialogFragment;
import com.bridania.master.social.TweetShare;
import com.bridania.master.util.BundleUtils;

public class TriviaShareFragment extends PostDialogFragment {
    private String shareMessage;

    /**
     * The message travels in the arguments rather than a constructor, because the system recreates
     * fragments through the no-argument constructor and restores their arguments.
     */
    public static TriviaShareFragment newInstance(String shareMessage) {
        final TriviaShareFragment triviaShareFragment = new TriviaShareFragment();
        Bundle args = new Bundle();
        args.putString("share_message", shareMessage);
        triviaShareFragment.setArguments(args);
        return triviaShareFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trivia_share_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the email and SMS buttons are registered here; any other click goes to the base
        // class in onClick.
        setClickListeners(R.id.post_dialog_email_btn, R.id.post_dialog_sms_btn);

        shareMessage = BundleUtils.getOrDefault("share_message", "", getArguments());
    }

    @Override
    protected final void shareToTwitter() {
        // Twitter sharing passes the same message to the shared tweet helper.
        TweetShare.share(this, shareMessage);
    }

    @Override
    public void onClick(View view) {
        int buttonPressed = view.getId();

        if (buttonPressed == R.id.post_dialog_email_btn) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(intent);
        } else if (buttonPressed == R.id.post_dialog_sms_btn) {
            Intent sendIntent;
            // From KitKat onward the send is aimed at the default SMS app when one is set;
            // otherwise any app may take the plain-text send.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

                if (defaultSmsPackageName != null) {
                    sendIntent.setPackage(defaultSmsPackageName);
                }
            } else {
                // Older releases open the messaging app through a view intent, passing the text in
                // the sms_body extra.
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", shareMessage);
                sendIntent.setType("vnd.android-dir/mms-sms");
            }

            startActivity(sendIntent);
        } else {
            super.onClick(view);
        }
    }
}
