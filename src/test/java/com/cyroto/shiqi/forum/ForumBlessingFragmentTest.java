/*
 * Tests the forum's blessing (加持) page: the category pager, the per-category lists, the cached
 * first page, the tip popup and the checks made by the publish button. It uses the Forum helpers
 * to sign users in, publish through the API and open the main screen. showBlessingTab fills the
 * fields from that screen and waits until the pager holds four categories from the server, so each
 * test must call it before using page or categories.
 */
package com.cyroto.shiqi.forum;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.CacheJiaChiEntity;
import com.cyroto.shiqi.forum.plus.activity.PublishJiaChiActivity;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.util.ObjectSaveUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static com.cyroto.shiqi.forum.Forum.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumBlessingFragmentTest {
    private ForumFragment forum;
    private View page;
    private ViewPager categories;

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** The forum tab with its 加持 title tapped, once the categories are in. */
    private void showBlessingTab() {
        forum = showForum();
        forum.getView().findViewById(R.id.jiachi_layout).performClick();
        page = page(forum, "bless").getView();
        categories = (ViewPager) page.findViewById(R.id.viewpager);
        // The pager's adapter is set only once the categories arrive, so it may still be null on
        // the first checks.
        TestServer.idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4, 15000);
    }

    @Test
    public void eachCategoryListsItsBlessingsAndShowsWhatToKnow() throws Exception {
        // Published before the screen opens, so it is the newest item of category 2.
        publish(signIn("hal", true), 2, "in the second");
        showBlessingTab();
        // Pager index 1 holds category 2, as the cache lookup below confirms.
        categories.setCurrentItem(1);
        pass(300);
        // Takes the second child fragment of the page as the list for pager index 1.
        RecyclerView list = (RecyclerView) page(forum, "bless").getChildFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.jia_chi_list);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 0, 15000);
        // Scrolling to the top and letting time pass binds row 0, so its view holder is not null.
        list.scrollToPosition(0);
        pass(200);
        assertEquals("in the second", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.message_text)).getText().toString());
        // the category's first page is kept for the next start
        HashMap<Integer, CacheJiaChiEntity> cache = ObjectSaveUtil.readBlessingObject("blessing.dat", MyApplication.getMyApplication());
        // The cache is keyed by category id, here 2, not by pager index.
        assertEquals("in the second", cache.get(2).getJiaChiEntities().get(0).getMessage());

        // Tapping the title opens a popup with the category's note.
        page.findViewById(R.id.title).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("心愿达成后在此还愿，分享您的喜悦。",
                ((TextView) popup.findViewById(R.id.pop_message)).getText().toString());
    }

    @Test
    public void publishingNeedsASignInAndTheCategorysPublishBit() throws Exception {
        showBlessingTab();
        page.findViewById(R.id.fab).performClick();
        // A guest gets a sign-in toast instead of the publish screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        signIn("ida", true);
        List<BlessingCategories> cached = cacheCategories();
        // An AllowActions value of 4 lacks the bit that publishing checks, so the first category
        // refuses with the no-permission toast.
        cached.get(0).setAllowActions(4);
        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories", cached, MyApplication.getMyApplication());
        page.findViewById(R.id.fab).performClick();
        assertEquals("对不起，您尚无此权限", ShadowToast.getTextOfLatestToast());

        // Pager index 2 keeps the server's AllowActions. blessType is 3, one more than the index,
        // as with index 1 and category 2 above.
        categories.setCurrentItem(2);
        pass(300);
        page.findViewById(R.id.fab).performClick();
        Intent publish = shadowOf(forum.getActivity()).getNextStartedActivity();
        assertEquals(PublishJiaChiActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(3, publish.getIntExtra("blessType", 0));
    }
}
