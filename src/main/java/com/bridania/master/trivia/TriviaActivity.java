/*
 * Hosts the trivia quiz screen. It sets the title and the drawer mode, builds a yes/no quit
 * confirmation dialog, and on first creation loads the quiz fragment, whose class name comes from
 * a string resource. Back presses and the toolbar home button share one path: it asks for
 * confirmation only while a question is on screen and otherwise closes the activity. The dialog is
 * dismissed in onDestroy so it is not left showing over a destroyed activity.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.DialogUtils;

public class TriviaActivity extends BaseActivity {
    Dialog quitDialog;
    private LinearLayout quitDialogView;
    private Button quitYesButton;
    private Button quitNoButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, TriviaActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.quiz_title);

        GlobalPreferences prefs = PreferencesManager.getGlobalPreferences();
        GlobalPreferences.MenuMode menuMode = prefs.getMenuMode();

        // Side drawers are enabled only in the slide-in menu mode; every other mode disables them.
        if (menuMode == GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawersEnabled(true);
        } else {
            setDrawersEnabled(false);
        }

        // Inflated with no parent because this view becomes the dialog's content, not part of the
        // activity layout.
        quitDialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.trivia_quit_dialog, null);

        quitNoButton = (Button) quitDialogView.findViewById(R.id.trivia_quit_no_btn);

        quitNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
            }
        });

        quitYesButton = (Button) quitDialogView.findViewById(R.id.trivia_quit_yes_btn);

        quitYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before finishing so it does not outlive the activity.
                quitDialog.dismiss();
                finish();
            }
        });

        // quitDialog is still null on a fresh activity. Both button listeners read the field only
        // when clicked, so they see the dialog assigned here.
        quitDialog = DialogUtils.replaceDialog(quitDialogView, quitDialog, this);

        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would put a second copy in the content frame.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The fragment to run is chosen by a class name held in a string resource, so resources,
        // not this code, decide which quiz fragment appears.
        String triviaFragmentPackageName = AppContext.context.getString(R.string.launch_trivia_fragment);
        Class<?> triviaFragmentClass = ClassFinder.findClass(AppContext.context, triviaFragmentPackageName);
        Fragment triviaFragment = Fragment.instantiate(this, triviaFragmentClass.getName());
        fragmentTransaction.replace(R.id.content_frame, triviaFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackPress();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a visible dialog before the activity is destroyed keeps its window from
        // leaking.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
        super.onDestroy();
    }

    private void handleBackPress() {
        // The flipper belongs to the fragment's layout; until that view exists it is null and back
        // does nothing.
        ViewFlipper viewFlip = (ViewFlipper) findViewById(R.id.trivia_view_flip);
        if (viewFlip != null) {
            View view = viewFlip.getCurrentView();
            // Only the question page asks for confirmation, since leaving there drops the quiz in
            // progress; the intro and finished pages close at once.
            if (view.getId() == R.id.trivia_question_id) {
                quitDialog.show();
            } else {
                finish();
            }
        }
    }
}
