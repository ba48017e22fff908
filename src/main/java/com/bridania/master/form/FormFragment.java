/*
 * Shows a server-defined form and submits its answers. onViewCreated starts a FormLoadTask for the
 * file name in the arguments. When the Form arrives, the fragment shows the finished layout if the
 * form id is already recorded as submitted. Otherwise it fills the header, sponsor image, submit
 * button, terms links and one row of field views per section. fieldViews is the shared list behind
 * restoring saved values, validation, submission and onSaveInstanceState, and in onboarding mode
 * the skip and continue buttons hand control to the navigator obtained in onAttach.
 */
package com.bridania.master.form;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.ApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.model.Form;
import com.bridania.master.form.model.FormLink;
import com.bridania.master.form.model.FormNote;
import com.bridania.master.form.model.FormSection;
import com.bridania.master.form.model.SponsorInfo;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.views.FormFieldView;
import com.bridania.master.form.views.TermsAndConditionsView;
import com.bridania.master.onboarding.OnboardingNavigator;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FormFragment extends BaseFragment {
    /**
     * Filled by buildSectionViews in display order, each time the form is built into a new view.
     * Validation, submission and state saving all walk this list.
     */
    private List<FormFieldView> fieldViews = new ArrayList<>();

	/**
	 * Wraps the continue button on the finished screen; shown only during onboarding.
	 */
	LinearLayout finishedContinueButtonLayout;
	/**
	 * Set in onAttach only during onboarding; the skip and continue buttons call it.
	 */
	private OnboardingNavigator onboardingHandler;
    private ProgressBar progressSpinner;
    /**
     * Hidden while loading, and shown once the form turns out to be already submitted or a
     * submission succeeds.
     */
    FrameLayout finishedLayout;

    /**
     * Keeps the file name in the arguments Bundle, where onViewCreated reads it back.
     */
    public static FormFragment newInstance(String fileName) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString("file_name", fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework attaches the view
        // itself.
        return inflater.inflate(AppResources.Layout.form_fragment, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        String fileName = getArguments().getString("file_name");

        final LinearLayout formItemsParent = (LinearLayout) view.findViewById(AppResources.Id.form_items);
		final FestTextView headerTitle = (FestTextView) view.findViewById(AppResources.Id.form_header_title_text);
		final FestTextView headerDescription = (FestTextView) view.findViewById(AppResources.Id.form_header_description_text);
		final ImageView sponsorImage = (ImageView) view.findViewById(AppResources.Id.sponsor_image);
        final FestButton formButton = (FestButton) view.findViewById(AppResources.Id.form_button);
		final LinearLayout skipLayout = (LinearLayout) view.findViewById(AppResources.Id.skip_layout);
		final FestButton skipButton = (FestButton) view.findViewById(AppResources.Id.skip_button);
		final FestButton finishedContinueButton = (FestButton) view.findViewById(AppResources.Id.finished_continue_button);
        final LinearLayout termsAndConditionsItemsParent = (LinearLayout) view.findViewById(AppResources.Id.terms_and_conditions_items);

		// Outside onboarding these buttons get no listener.
		if (isOnboarding()) {
			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					onboardingHandler.onContinue();
				}
			});
			finishedContinueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					onboardingHandler.onContinue();
				}
			});
		}

        progressSpinner = (ProgressBar) view.findViewById(AppResources.Id.progress_spinner);
        finishedLayout = (FrameLayout) view.findViewById(AppResources.Id.finished_layout);
        finishedContinueButtonLayout = (LinearLayout) view.findViewById(AppResources.Id.finished_continue_button_layout);

        // The spinner stays up until the load result arrives, and the finished layout stays hidden
        // until the submission state is known.
        showProgress();
        finishedLayout.setVisibility(View.GONE);

        // Loads the form file from the forms category for the current festival; the result comes
        // back through onFormLoaded.
        FormLoader.FormLoadTask task = new FormLoader.FormLoadTask(getContext(), "forms", fileName, PreferencesManager.getGlobalPreferences().getFestivalId(), new FormLoader.FormLoadTask.FormLoadListener() {
            @Override
            public void onFormLoaded(Form form) {
                // The load can finish after the fragment has left its activity; nothing is touched
                // then.
                if (getActivity() == null) {
                    return;
                }

                hideProgress();

                // A null form only shows a toast; no fields are built.
                if (form == null) {
                    Toast.makeText(getContext(), AppResources.StringIds.form_not_available, Toast.LENGTH_LONG).show();
                } else {
                    int formId = form.id;

                    boolean alreadySubmitted = PreferencesManager.getAppPreferences().isFormSubmitted(formId);
                    // A form id recorded as submitted shows only the finished layout, with no
                    // fields built.
                    if (alreadySubmitted) {
                        showFinishedLayout(FormFragment.this);
                    } else {
                        // The form title becomes the action bar title only outside onboarding and
                        // outside FestTabActivity, which sets its own title from the tab config.
                        if (!isOnboarding() && !(getActivity() instanceof FestTabActivity)) {
                            setActionBarTitle(form.title);
                        }

                        SponsorInfo sponsorInfo = form.sponsor;
                        FormNote note = form.note;
                        List<FormLink> links = form.links;

                        // The button is shown even without a note; it then gets no click listener
                        // and no text here.
                        formButton.setVisibility(View.VISIBLE);
                        if (isOnboarding()) {
                            skipLayout.setVisibility(View.VISIBLE);
                            skipButton.setVisibility(View.VISIBLE);
                        }

                        if (sponsorInfo != null) {
                            headerTitle.setText(sponsorInfo.title);
                            headerDescription.setText(sponsorInfo.description);

                            // The image shows only for a non-empty image URL, and it is clickable
                            // only when a non-empty link URL is also present. A click logs an
                            // analytics event and opens that URL.
                            if (sponsorInfo.sponsorImage != null && !sponsorInfo.sponsorImage.isEmpty()) {
                                sponsorImage.setVisibility(View.VISIBLE);
                                ImageLoader.load(getContext(), sponsorInfo.sponsorImage, sponsorImage);

                                if (sponsorInfo.sponsorUrl != null && !sponsorInfo.sponsorUrl.isEmpty()) {
                                    sponsorImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            AnalyticsManagerVersion4.trackEventWithLabel(getContext(), getString(AppResources.StringIds.analytics_category_native_form), getString(AppResources.StringIds.analytics_action_native_form_click), getString(AppResources.StringIds.analytics_label_native_form_sponsor_image));
                                            ApplicationUtils.openUri(getContext(), sponsorInfo.sponsorUrl);
                                        }
                                    });
                                }
                            }
                        }
                        if (note != null) {
                            formButton.setText(note.text);
                            formButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    AnalyticsManagerVersion4.trackEventWithLabel(getContext(), getString(AppResources.StringIds.analytics_category_native_form), getString(AppResources.StringIds.analytics_action_native_form_submit), getString(AppResources.StringIds.analytics_label_native_form_submit));
                                    // The spinner is shown before validation; submitForm hides it
                                    // again if validation fails or when the request answers.
                                    showProgress();
                                    FormFragment.submitForm(FormFragment.this, form);
                                }
                            });
                        }

                        if (links != null && links.size() > 0) {
                            for (FormLink link : links) {
                                // Each link gets its own inflated row, and the
                                // TermsAndConditionsView handles clicks on the link text.
                                TermsAndConditionsView termsView = new TermsAndConditionsView(getContext(), link);
                                View termsLayout = ((LayoutInflater) termsView.context.getSystemService("layout_inflater"))
                                        .inflate(AppResources.Layout.form_terms_and_conditions_layout, null);
                                TextView termsLabel = (TextView) termsLayout.findViewById(AppResources.Id.terms_and_conditions_label);
                                TextView linkText = (TextView) termsLayout.findViewById(AppResources.Id.link_text);
                                termsLabel.setText(termsView.link.text);
                                linkText.setText(termsView.link.linkText);
                                linkText.setOnClickListener(termsView);
                                termsAndConditionsItemsParent.addView(termsLayout);
                            }
                        }

                        // Building the sections also fills fieldViews, emptied first of the fields
                        // of any earlier view of this fragment. Restoring the saved values below
                        // depends on this happening first.
                        fieldViews.clear();
                        // Each returned view is one section's row, added in section order.
                        for (View sectionView : buildSectionViews(FormFragment.this, form)) {
                            formItemsParent.addView(sectionView);
                        }

                        // Values were saved by onSaveInstanceState under each item id; an id with
                        // no saved entry passes null to setValue.
                        if (savedState != null) {
                            for (FormFieldView formFieldView : fieldViews) {
                                String id = formFieldView.getItem().getItemId();
                                String value = savedState.getString(id);

                                formFieldView.setValue(value);
                            }
                        }
                    }
                }
            }
        });

        // The thread pool executor lets the load run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * Gives each section one horizontal row with a weight sum of 100 and bottom gravity, holding
     * its item views side by side; a section with three items makes one row with three children.
     * Every item's view is appended to fieldViews in section order, then item order, which fixes
     * the order of validation, submission and saved state.
     */
    private static List<View> buildSectionViews(FormFragment formFragment, Form form) {
        List<View> views = new ArrayList<>();

        for (FormSection section : form.sections) {
            List<FormItem> items = section.items;

            LinearLayout row = new LinearLayout(formFragment.getContext());
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setWeightSum(100);
            row.setGravity(Gravity.BOTTOM);
            row.setLayoutParams(newLayoutParams);

            for (FormItem item : items) {
                FormFieldView formFieldView = item.getType().createLayout(formFragment.getContext(), item);

                formFragment.fieldViews.add(formFieldView);

                View formItem = formFieldView.createView();
                row.addView(formItem);
            }

            views.add(row);
        }

        return views;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen views are tracked only outside onboarding.
        if (!isOnboarding()) {
            AnalyticsManagerVersion4.trackScreenForClass(getContext(), getClass());
        }
    }

    /**
     * The continue button appears only during onboarding, where it leads to the next step.
     */
    private static void showFinishedLayout(FormFragment fragment) {
        fragment.finishedLayout.setVisibility(View.VISIBLE);
        if (fragment.isOnboarding()) {
            fragment.finishedContinueButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress() {
        progressSpinner.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        progressSpinner.setVisibility(View.GONE);
    }

	/**
	 * Every field is validated, not just those up to the first failure, so each invalid field
	 * shows its own error. If all pass, the answers from fieldViews plus AppFormId are posted to
	 * the signup path under the API base URL. Otherwise the spinner is hidden and a dialog lists
	 * the invalid fields.
	 */
	private static void submitForm(FormFragment fragment, Form form) {
        List<FormFieldView> invalidResponses = new ArrayList<>();
		for (FormFieldView formFieldView : fragment.fieldViews) {
            if (!formFieldView.isValid()) {
                invalidResponses.add(formFieldView);
                formFieldView.showError();
            }
		}

        if (invalidResponses.size() == 0) {
			JSONObject json = FormLoader.buildSubmissionJson(fragment.fieldViews);
            // If adding AppFormId fails, the request is still sent without it.
            try {
                json.put("AppFormId", form.id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FormLoader.FormCallback callback = new FormLoader.FormCallback() {
                @Override
                public void onSuccess() {
                    int formId = form.id;
                    // This record is what makes onFormLoaded show the finished layout on later
                    // loads of the same form id.
                    PreferencesManager.getAppPreferences().setFormSubmitted(formId);

                    // The answer can arrive after the fragment has left its activity. The form
                    // stays recorded as submitted, but views and context are not touched then.
                    if (fragment.getActivity() == null) {
                        return;
                    }

                    // On success the spinner is hidden and the finished layout is shown over the
                    // form.
                    Toast.makeText(fragment.getContext(), AppResources.StringIds.form_registration_successful, Toast.LENGTH_LONG).show();
                    fragment.hideProgress();
                    showFinishedLayout(fragment);
                }

                @Override
                public void onError(String errorMessage) {
                    if (fragment.getActivity() == null) {
                        return;
                    }

                    // A server message is shown when it has text; a null or empty message falls
                    // back to the generic failure string.
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        Toast.makeText(fragment.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(fragment.getContext(), AppResources.StringIds.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
                    }

                    fragment.hideProgress();
                }
            };

            ApiClient.postJsonWithCallback(fragment.getContext(), PreferencesManager.getGlobalPreferences().getApiBaseUrl() + "/api/Newsletter.svc/signupAppForm", json, new FormLoader.FormCallbackAdapter(callback));
		} else {
            fragment.hideProgress();
            fragment.showInvalidResponseDialog(invalidResponses);
		}
	}

    /**
     * Lists each invalid field's name on its own line. For invalid fields named Email and Age, the
     * message is Email and Age on two lines, each followed by a newline.
     */
    private void showInvalidResponseDialog(List<FormFieldView> invalidResponses) {
        StringBuilder builder = new StringBuilder();
        for (FormFieldView formFieldView : invalidResponses) {
            builder.append(formFieldView.getItem().getName());
            builder.append("\n");
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        int titleRes = AppResources.StringIds.form_invalid_response;
        // dialog title
        alertBuilder.setTitle(titleRes);
        alertBuilder.setMessage(builder.toString());
        alertBuilder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each field's current value is stored under its item id in the same Bundle as the base
        // state. Two fields with the same id share one entry, and the later value wins.
        for (FormFieldView formFieldView : fieldViews) {
            String id = formFieldView.getItem().getItemId();
            String value = formFieldView.getValue();
            outState.putString(id, value);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The navigator is looked up only during onboarding; if the lookup throws, the trace is
        // printed and the field stays null.
        if (isOnboarding()) {
            try {
                onboardingHandler = getCallback(OnboardingNavigator.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
