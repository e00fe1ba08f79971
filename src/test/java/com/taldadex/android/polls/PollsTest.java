/*
 * Covers the polls screen: voting on the current poll, showing results of previous polls, and a
 * vote whose reply arrives after the screen is closed. PollsActivity puts each tab in a pager, so
 * the list helper waits until the tab's fragment and its view exist before it takes the
 * RecyclerView. After a vote the current tab installs a new adapter, and the test detects the
 * refresh by comparing adapter instances. Results are checked through the bar widths the adapter
 * sets in layout params.
 */
package com.taldadex.android.polls;

import static android.os.Looper.getMainLooper;
import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.TestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    @Test
    public void aVoteNeedsAnOptionAndIsCountedThenPreviousPollsShowCountsAndShares() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        PollsActivity screen = Robolectric.setupActivity(PollsActivity.class);
        RecyclerView current = list(screen, PollCurrentFragment.class);
        waitUntil(() -> current.getAdapter() != null && current.getAdapter().getItemCount() == 1);
        // This adapter instance is kept so the wait after voting can detect the replacement
        // adapter that the refresh installs.
        RecyclerView.Adapter first = current.getAdapter();
        // Letting the looper run 100 ms gives the list time to lay out, so a view holder exists at
        // position 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View card = current.findViewHolderForAdapterPosition(0).itemView;
        // Tapping the title expands the card's detail section, which holds the options and the
        // submit button.
        card.findViewById(R.id.item_poll_tv_title).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_poll_layout_detail).getVisibility());
        card.findViewById(R.id.item_poll_tv_submit).performClick();
        assertEquals("Please select your answer", ShadowToast.getTextOfLatestToast());

        // The options are found by their tag, and "yes" is the one chosen.
        card.findViewWithTag("yes").performClick();
        card.findViewById(R.id.item_poll_tv_submit).performClick();
        waitUntil(() -> current.getAdapter() != first);
        assertEquals("Your vote is submitted successfully", ShadowToast.getTextOfLatestToast());
        // The poll already had one vote, so a counted vote makes two.
        assertEquals(2, portal.find("polls", "POLL1").getAsJsonArray("vote").size());
        assertTrue(names(current, R.id.item_poll_tv_message).get(0).startsWith("Thanks for voting."));

        RecyclerView previous = list(screen, PollPreviousFragment.class);
        waitUntil(() -> previous.getAdapter() != null && previous.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = previous.getAdapter().createViewHolder(previous, 0);
        // Binding the same holder twice checks that a rebind replaces the result rows rather than
        // adding to them, so three rows remain.
        previous.getAdapter().bindViewHolder(row, 0);
        previous.getAdapter().bindViewHolder(row, 0);
        LinearLayout results = row.itemView.findViewById(R.id.item_poll_layout_results);
        assertEquals(3, results.getChildCount());
        int green = 0, blue = 0;
        for (int i = 0; i < 3; i++) {
            ViewGroup option = (ViewGroup) results.getChildAt(i);
            String text = ((TextView) option.getChildAt(0)).getText().toString();
            // Each option's bar is the second child of its track, and its width comes from the
            // layout params the adapter set.
            int bar = ((ViewGroup) option.getChildAt(1)).getChildAt(1).getLayoutParams().width;
            if (text.startsWith("Green")) {
                assertEquals("Green (3 Votes)  \u2714", text);
                green = bar;
            } else if (text.startsWith("Blue")) {
                assertEquals("Blue (1 Votes)", text);
                blue = bar;
            } else {
                assertEquals("Grey (0 Votes)", text);
                assertEquals(0, bar);
            }
        }
        assertTrue(blue > 0);
        // With 3 votes against 1, green's bar should be three times blue's, within 3 px for
        // rounding.
        assertEquals(3 * blue, green, 3);
        // the list's width, which the bars are sized from, is the width of a bar's track
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(previous.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int track = ((ViewGroup) ((ViewGroup) results.getChildAt(0)).getChildAt(1)).getChildAt(0).getMeasuredWidth();
        // With 4 votes in all, green holds 3/4 of the track, so 4 × green ≈ 3 × track, within 4
        // px.
        assertEquals(3 * track, 4 * green, 4);
    }

    @Test
    public void aVoteWhoseAnswerComesAfterTheScreenIsLeftIsCountedQuietly() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        ActivityController<PollsActivity> screen = Robolectric.buildActivity(PollsActivity.class).setup();
        RecyclerView current = list(screen.get(), PollCurrentFragment.class);
        waitUntil(() -> current.getAdapter() != null && current.getAdapter().getItemCount() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View card = current.findViewHolderForAdapterPosition(0).itemView;
        card.findViewById(R.id.item_poll_tv_title).performClick();
        card.findViewWithTag("yes").performClick();
        // Holding the portal's lock across the click and the teardown delays the reply until the
        // screen is destroyed.
        synchronized (portal) { // the stand-in answers once the screen is gone
            card.findViewById(R.id.item_poll_tv_submit).performClick();
            screen.pause().stop().destroy();
        }
        waitUntil(() -> portal.find("polls", "POLL1").getAsJsonArray("vote").size() == 2);
        // The sleep and idle let any callback from the late reply run on the main looper; the test
        // passes only if none of them throws.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    /** The list of the poll tab, once the pager has made it. */
    private static RecyclerView list(PollsActivity screen, Class<? extends Fragment> tab) throws InterruptedException {
        waitUntil(() -> tab(screen, tab) != null && tab(screen, tab).getView() != null);
        return tab(screen, tab).getView().findViewById(R.id.current_polls_recycler);
    }

    private static Fragment tab(PollsActivity screen, Class<? extends Fragment> type) {
        // Returns the first fragment of the requested type, or null while the pager has not
        // attached it yet.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }
}
