/*
 * Tests the forum's index page. It covers the list under its header, paging by cursor, blessing a
 * row with its permission and phone checks, the important-cards pager in the header, and the
 * publish button. Each test seeds the server through the Forum helpers' API calls before opening
 * the main screen. It then waits with TestServer.idleUntil for the list's asynchronous loads.
 * Position 0 holds the header, so blessing rows start at position 1.
 */
package com.cyroto.shiqi.forum;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.forum.adapter.BBCRecyclerViewAdapter;
import com.cyroto.shiqi.forum.adapter.SpecialBlessingPageAdapter;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.plus.PlusInfoActivity;
import com.cyroto.shiqi.forum.plus.activity.PublishJiaChiActivity;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.application.MyApplication;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.cyroto.shiqi.forum.Forum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumIndexTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * The index page's blessing list, whose position 0 is the header.
     */
    private static RecyclerView list(ForumFragment forum) {
        return (RecyclerView) page(forum, "index").getView().findViewById(R.id.recycler_list);
    }

    @Test
    public void theListShowsTheNewestTenUnderItsHeaderThenPagesOnByCursor() throws Exception {
        String ann = signIn("ann", true);
        // Twelve blessings are published so that the total is more than one page of ten;
        // newest(20) is what the server lists, used as the expected order.
        for (int i = 0; i < 12; i++) publish(ann, 1, "paged " + i);
        JSONArray newest = newest(20);
        ForumFragment forum = showForum();
        RecyclerView list = list(forum);

        // The first load gives the header plus a page of ten: 1 + 10 = 11.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 11, 15000);
        // Row 1 is the newest blessing and row 10 the tenth newest.
        assertEquals(newest.getJSONObject(0).getString("Message"), message(row(list, 1)));
        assertEquals(newest.getJSONObject(9).getString("Message"), message(row(list, 10)));
        // Opens PlusInfoActivity with the row's entity as a serializable extra carrying its
        // BlessingId.
        row(list, 10).findViewById(R.id.item_layout).performClick();
        Intent open = shadowOf(forum.getActivity()).getNextStartedActivity();
        assertEquals(PlusInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getJSONObject(9).getInt("BlessingId"), ((JiaChiEntity) open.getSerializableExtra("jiaChiEntity")).getBlessingId());

        // Reaching the end loads the next page after the last row shown; the wait ends when every
        // blessing from newest(20) is listed after the header.
        scrollToEnd(list);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 1 + newest.length(), 15000);
        assertEquals(newest.getJSONObject(10).getString("Message"), message(row(list, 11)));
    }

    @Test
    public void withNoBlessingTheListStillShowsItsHeader() {
        // An empty list with a header view still gives one item.
        BBCRecyclerViewAdapter adapter = new BBCRecyclerViewAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<JiaChiEntity>());
        adapter.setHeaderView(new View(RuntimeEnvironment.getApplication()));
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void blessingFromTheListCountsAndAnUnverifiedUserIsSentToVerifyThePhone() throws Exception {
        publish(signIn("ann", true), 1, "bless me");
        int id = newest(1).getJSONObject(0).getInt("BlessingId");
        signIn("bob", true);
        RecyclerView list = list(showForum());
        // Waits for the rows and for the categories the screen caches; the icon is looked up once
        // so the same view is tapped below.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 1 && ObjectSaveUtil
                .readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication()) != null, 15000);
        ImageView icon = (ImageView) row(list, 1).findViewById(R.id.jiachi_icon);
        List<BlessingCategories> cached = cacheCategories();
        // Clears bit 4 in every category; the tap below is refused, so blessing depends on that
        // bit.
        for (BlessingCategories category : cached) category.setAllowActions(category.getAllowActions() & ~4);
        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories", cached, MyApplication.getMyApplication());
        icon.performClick();
        assertEquals("对不起，您尚无此权限", ShadowToast.getTextOfLatestToast());

        // Restores the server's categories, so the same tap now blesses: the server count becomes
        // 1 and the icon switches to jiachi_icon_pre.
        cacheCategories();
        icon.performClick();
        TestServer.idleUntil(() -> "1".equals(call("GET", "/api/Blesses/BlessCount/" + id, null, null)), 15000);
        TestServer.idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.jiachi_icon_pre, 5000);

        // carl's phone is not verified, so his tap shows a popup whose confirm button starts
        // AuthenticationActivity with isNeeded true.
        signIn("carl", false);
        ForumFragment forum = showForum();
        RecyclerView carlsList = list(forum);
        TestServer.idleUntil(() -> carlsList.getAdapter().getItemCount() > 1, 15000);
        row(carlsList, 1).findViewById(R.id.jiachi_icon).performClick();
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 15000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.sure_btn).performClick();
        Intent verify = shadowOf(forum.getActivity()).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), verify.getComponent().getClassName());
        assertTrue(verify.getBooleanExtra("isNeeded", false));
        // The count stays at 1, so the unverified tap did not bless.
        assertEquals("1", call("GET", "/api/Blesses/BlessCount/" + id, null, null));
    }

    @Test
    public void theImportantCardOpensItsCategoryOnTheBlessingTab() throws Exception {
        // Published to category 11, so the header has an important card to tap.
        publish(signIn("ann", true), 11, "important one");
        ForumFragment forum = showForum();
        ViewPager categories = (ViewPager) page(forum, "bless").getView().findViewById(R.id.viewpager);
        RecyclerView list = list(forum);
        // Waits for both the category pager and the list, since the card's tap selects a category
        // on the blessing page.
        TestServer.idleUntil(() -> categories.getAdapter().getCount() == 4 && list.getAdapter().getItemCount() > 1, 15000);

        row(list, 0).findViewById(R.id.special_blessing_layout).performClick();
        pass(500);
        assertTrue(page(forum, "bless").isVisible());
        // The card switches to the blessing page with the 重要加持 category selected.
        assertEquals("重要加持", categories.getAdapter().getPageTitle(categories.getCurrentItem()));

        // Returns to the index page before trying the header's second link, which opens the
        // official page.
        forum.indexStartScrollMid();
        pass(500);
        assertTrue(page(forum, "index").isVisible());
        row(list, 0).findViewById(R.id.official_activity_layout).performClick();
        pass(500);
        assertTrue(page(forum, "official").isVisible());
    }

    @Test
    public void theImportantCardsTurnEveryFiveSecondsAndOneIsBlessedInPlace() throws Exception {
        String lea = signIn("lea", true);
        publish(lea, 11, "the card before");
        publish(lea, 11, "bless the card");
        // newest(1) is the last one published, "bless the card".
        int id = newest(1).getJSONObject(0).getInt("BlessingId");
        signIn("max", true);
        ForumFragment forum = showForum();
        ViewPager cards = (ViewPager) row(list(forum), 0).findViewById(R.id.blessing_page);
        TestServer.idleUntil(() -> cards.getAdapter().getCount() > 2 && ObjectSaveUtil
                .readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication()) != null, 15000);
        // The card's fragment comes from the pager's adapter at the current page.
        View card = ((Fragment) ((SpecialBlessingPageAdapter) cards.getAdapter()).getItem(cards.getCurrentItem())).getView();
        assertEquals("bless the card", ((TextView) card.findViewById(R.id.message_text)).getText().toString());
        card.findViewById(R.id.jiachi_icon).performClick();
        // Blessing updates the card's count in place, and the server agrees.
        TestServer.idleUntil(() -> "1".equals(((TextView) card.findViewById(R.id.scan_num)).getText().toString()), 15000);
        assertEquals("1", call("GET", "/api/Blesses/BlessCount/" + id, null, null));

        // The pager must turn within 6 seconds, covering the 5-second period plus some margin.
        int shown = cards.getCurrentItem();
        TestServer.idleUntil(() -> cards.getCurrentItem() != shown, 6000);
    }

    @Test
    public void publishingAsksAGuestToSignInFirst() {
        ForumFragment forum = showForum();
        View publish = row(list(forum), 0).findViewById(R.id.view_group);
        // the header's particles: each of the five systems draws into a view of its own over the header
        assertEquals(3 + 5, ((ViewGroup) publish).getChildCount());
        // A guest is sent to LoginActivity. After signIn, the same header view opens
        // PublishJiaChiActivity.
        publish.performClick();
        Intent started = shadowOf(forum.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        signIn("dan", true);
        publish.performClick();
        started = shadowOf(forum.getActivity()).getNextStartedActivity();
        assertEquals(PublishJiaChiActivity.class.getName(), started.getComponent().getClassName());
    }
}
