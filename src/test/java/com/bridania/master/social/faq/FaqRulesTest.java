/*
 * Checks two FAQ behaviours on the screen that the menu's FAQ entry opens. One test adds a
 * category holding a single question to the loaded package; tapping that category must start the
 * details screen directly, with the answer in its web view. The other test starts the FAQ screen
 * with a FAQ_CAT_FILTER extra and expects the list to keep just that category. Both tests read the
 * category list only through categories, which waits until the list has an adapter.
 */
package com.bridania.master.social.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.ModelManager;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** FAQ rules: a one-question category opens its answer at once; the category filter. */
@RunWith(AppTestRunner.class)
public class FaqRulesTest {
    @Before
    public void setUp() throws Exception {
        AppDrive.loadPackage();
    }

    /**
     * The list is the fragment in content_frame, and its adapter is set later. Waiting for a
     * non-null adapter keeps callers from clicking or counting an empty list.
     */
    static ListFragment categories(FaqActivity faq) throws Exception {
        ListFragment list = (ListFragment) faq.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AppDrive.waitFor(() -> list.getListAdapter() != null);
        return list;
    }

    @Test
    public void aCategoryWithOneQuestionOpensItsAnswer() throws Exception {
        String more = "{\"FAQCategories\": [{\"FaqCategoryId\": 3, \"FaqCategoryName\": \"Parking\", \"SortOrder\": 0}],"
                + " \"FAQ\": [{\"FaqId\": 5, \"FaqCategoryId\": 3, \"SortOrder\": 5, \"Question\": \"Where do I park?\", \"Answer\": \"In lot B.\"}]}";
        // Adds category 3 with one question (id 5) on top of what setUp loaded. The click on
        // position 0 below expects this category first, and its SortOrder is 0.
        ModelManager.getInstance().load(new ByteArrayInputStream(more.getBytes(StandardCharsets.UTF_8)), DatabaseProvider.getAppDatabase(12), false);
        ListFragment list = categories(AppDrive.start(AppDrive.click("onClickFaq")));
        shadowOf(list.getListView()).performItemClick(0);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must carry screen 2. The default of 0 makes a missing extra fail this
        // check rather than pass.
        assertEquals(2, answer.getIntExtra("screen", 0));
        FaqDetailsActivity details = AppDrive.start(answer);
        WebView web = details.findViewById(R.id.faq_detail_webview);
        // The answer reaches the details screen through loadDataWithBaseURL, so the test searches
        // the shadow's last loaded data for the text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("In lot B."));
    }

    @Test
    public void theCategoryFilterKeepsOnlyThatCategory() throws Exception {
        // The filter is read as a long, hence 2L. Category 2 must come back as the single row
        // named On site.
        Intent filtered = new Intent(RuntimeEnvironment.getApplication(), FaqActivity.class).putExtra("FAQ_CAT_FILTER", 2L);
        ListFragment list = categories(AppDrive.start(filtered));
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("On site", ((com.bridania.master.model.FaqCategory) list.getListAdapter().getItem(0)).name);
    }
}
