/*
 * Lists the FAQ questions of one category, sorted by question text, and forwards a tapped question
 * to the host activity. The category id arrives in the arguments and is read in onViewCreated.
 * onResume registers the fragment with ModelManager under a key that includes that id. copy
 * gathers matching FAQ models into a QuestionData snapshot, merge keeps it, and attach builds the
 * list adapter and click handler from it.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.FaqModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaqQuestionsFragment extends BaseFragment implements Cacheable.CacheEntry {
    private QuestionAdapter adapter;
    private static final String TAG = FaqQuestionsFragment.class.getSimpleName();
    private long categoryId;
    /**
     * Obtained in onAttach through getCallback; the click handler calls it for every tapped
     * question.
     */
    private FaqSelectionListener listener;
    private ListView listView;

    public interface FaqSelectionListener {
        public void onFaqSelected(String title, long id);
    }

    /**
     * Only the category id from these arguments is read later, in onViewCreated.
     */
    public static FaqQuestionsFragment newInstance(String title, long categoryId) {
        final Bundle bundle = new Bundle();
        bundle.putString("FaqCatTitle", title);
        bundle.putLong("FaqCatId", categoryId);
        FaqQuestionsFragment frag = new FaqQuestionsFragment();
        frag.setArguments(bundle);
        return frag;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(FaqSelectionListener.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.faq_questions_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here, before onResume, so the registration key and copy see the right category.
        categoryId = (Long) BundleUtils.getRequired("FaqCatId", getArguments());
        listView = (ListView) view.findViewById(AppResources.Id.faq_questions_listview);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The key includes the category id, so each category registers under its own key.
        ModelManager.getInstance().register("FaqCatId" + categoryId, this);
    }

    @Override
    public final Cacheable copy() {
        List<FaqModel> questions = new ArrayList<>();
        // A category id of -1 yields an empty list without querying.
        if (categoryId != -1) {
            List<Long> mIdlist = EventQueries.getFaqIds(DatabaseProvider.getActiveDatabase());
            ModelManager modelManager = ModelManager.getInstance();
            FaqModel faq;
            // Every FAQ id in the database is loaded and checked against the category. A model
            // that fails to load is logged and skipped, and the rest are still collected.
            for (long id : mIdlist) {
                try {
                    faq = (FaqModel) modelManager.getModel(Model.ModelType.FAQ, id, true);
                    if (faq.categoryId == categoryId) {
                        questions.add(faq);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Null Faq model returned from id " + id, e);
                }
            }
        }

        Collections.sort(questions, new Comparator<FaqModel>() {
            @Override
            public int compare(FaqModel faqModel, FaqModel faqModel2) {
                // Case is ignored, so "apple" sorts before "Banana".
                return faqModel.question.compareToIgnoreCase(faqModel2.question);
            }
        });

        return new QuestionData(questions);

    }

    /**
     * The incoming snapshot always wins.
     */
    @Override
    public final Cacheable merge(Cacheable mDbData) {
        return mDbData;
    }


    @Override
    public final void attach(Cacheable mDbData) {
        // Skipped when detached; otherwise a new adapter and click listener replace any earlier
        // ones.
        if (getActivity() != null) {
            adapter = new QuestionAdapter((QuestionData) mDbData);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                    // Reads the adapter field at click time, so the most recently attached data is
                    // used.
                    final FaqModel faq = adapter.getQuestion(i);
                    listener.onFaqSelected(faq.question, faq.getId());
                }
            });
        }
    }

    /**
     * QuestionAdapter
     */
    private final class QuestionAdapter extends AdapterBase {
        private QuestionData data;
        private LayoutInflater inflater;

        public QuestionAdapter(final QuestionData data) {
            this.data = data;
        }

        @Override
        public final int getCount() {
            return data.questions.size();
        }

        @Override
        public final Object getItem(int position) {
            return getQuestion(position);
        }

        public final FaqModel getQuestion(int position) {
            return data.questions.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return data.questions.get(position).getId();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final FaqModel question = getQuestion(position);

            View view;

            if (convertView == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                view = inflater.inflate(AppResources.Layout.faq_list_item, parent, false);
            } else {
                view = convertView;
            }

            final TextView textView = (TextView) view.findViewById(AppResources.Id.faq_list_item_txt);
            textView.setText(question.question);
            // The row's tag holds the FaqModel it currently shows.
            view.setTag(question);

            return view;
        }
    }

    /**
     * QuestionData
     */
    private static final class QuestionData implements Cacheable {
        /**
         * Questions of the category in case-insensitive question order.
         */
        public List<FaqModel> questions;

        public QuestionData(final List<FaqModel> questions) {
            this.questions = questions;
        }
    }

}
