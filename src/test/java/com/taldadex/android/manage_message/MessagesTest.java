/*
 * Robolectric tests of the messages page of MainActivity, pager index 3, whose inbox, sent and
 * trash boxes are child fragments of ManageMessageFragment. page finds a box among those children.
 * list waits until that box has a view and then returns its RecyclerView. The tests compose and
 * send a message, open and delete one, search each box, rebind a suggestion row to check its
 * picture, and make next-page requests fail to see them asked for again. The Portal returned by
 * TestSupport.portal is read or changed directly to check or prepare stored messages.
 */
package com.taldadex.android.manage_message;

import static android.os.Looper.getMainLooper;
import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.TestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import module.blu.ServerHelper;
import module.service.OtherService;
import portal.Portal;
import portal.Reply;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // a phone's height: below MainActivity's action bar and tabs the lists need room
public class MessagesTest {

    @Test
    public void aMessageWithoutSubjectIsRefusedThenSentShowsInSentAndInTheRecipientsInbox() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        MainActivity host = messagesPage();
        // send before the residents list is in: a recipient is asked for
        host.findViewById(R.id.compose_message_tv_send).performClick();
        assertEquals("Please select any recipient", ShadowToast.getTextOfLatestToast());
        RecyclerView suggestions = host.findViewById(R.id.compose_message_recyclerview);
        // With all twelve residents loaded, typing "bela" narrows the suggestions to one row at
        // once, since the next assert reads the count without waiting.
        waitUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 12);
        ((EditText) host.findViewById(R.id.compose_message_et_to)).setText("bela");
        assertEquals(1, suggestions.getAdapter().getItemCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();

        EditText subject = host.findViewById(R.id.compose_message_et_subject);
        ((EditText) host.findViewById(R.id.compose_message_et_message)).setText("Is the meeting at 7? Tea & snacks #hall");
        host.findViewById(R.id.compose_message_tv_send).performClick();
        assertNotNull(subject.getError());
        // With the subject empty, the send is refused: the field shows an error and the messages
        // table keeps its four earlier entries.
        assertEquals(4, portal.table("messages").size());

        subject.setText("Society meeting");
        host.findViewById(R.id.compose_message_tv_send).performClick();
        waitUntil(() -> "Message Sent".equals(ShadowToast.getTextOfLatestToast()));
        // The sent message is the fifth entry, index 4, and its body is stored as typed, ampersand
        // and hash included.
        assertEquals("Is the meeting at 7? Tea & snacks #hall",
                portal.table("messages").get(4).getAsJsonObject().get("message").getAsString());

        ((ViewPager) host.findViewById(R.id.manage_message_viewpager)).setCurrentItem(2);
        // Index 2 of the box pager is the sent box. The new subject is listed ahead of the older
        // one.
        RecyclerView sent = list(host, SentMessageFragment.class);
        waitUntil(() -> sent.getAdapter() != null && sent.getAdapter().getItemCount() == 2);
        assertEquals("[Society meeting, Diwali party]", names(sent, R.id.item_message_tv_subject).toString());
        assertEquals("[Bela Shah, Deepa Nair]", names(sent, R.id.item_message_tv_name).toString());

        // Logging in as the recipient and opening a new MainActivity shows the message in that
        // account's inbox, with the sender's name on the row.
        TestSupport.login("bela@example.com", "neighbour123");
        RecyclerView inbox = list(messagesPage(), InboxFragment.class);
        waitUntil(() -> inbox.getAdapter().getItemCount() == 1);
        assertEquals("[Society meeting]", names(inbox, R.id.item_message_tv_subject).toString());
        assertEquals("[Asha Resident]", names(inbox, R.id.item_message_tv_name).toString());
    }

    @Test
    public void boxesListTheirMessagesOpeningOneMarksItReadAndDeletingMovesItToTrash() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        MainActivity host = messagesPage();
        RecyclerView inbox = list(host, InboxFragment.class);
        waitUntil(() -> inbox.getAdapter().getItemCount() == 2);
        assertEquals("[Water supply, Parking slot]", names(inbox, R.id.item_message_tv_subject).toString());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The click only records an intent. It is built into DisplayMessageActivity to check the
        // subject, the sender and the box name used as title.
        inbox.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        DisplayMessageActivity display = Robolectric.buildActivity(DisplayMessageActivity.class, open).setup().get();
        assertEquals("Parking slot", ((TextView) display.findViewById(R.id.display_message_tv_subject)).getText().toString());
        assertEquals("Bela Shah", ((TextView) display.findViewById(R.id.display_message_tv_name)).getText().toString());
        assertEquals("inbox", ((TextView) display.findViewById(R.id.actionbar_title)).getText().toString());
        // Opening the message is expected to set its read flag to "Y" in the portal; this happens
        // asynchronously, hence the wait.
        waitUntil(() -> portal.find("messages", "MSG1").get("read").getAsString().equals("Y"));

        // In DisplayMessageActivity the view with the actionbar_search id asks for confirmation.
        // Its positive button deletes the message and finishes the activity.
        display.findViewById(R.id.actionbar_search).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(display::isFinishing);
        assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());

        ((ViewPager) host.findViewById(R.id.manage_message_viewpager)).setCurrentItem(3);
        RecyclerView trash = list(host, TrashMessageFragment.class);
        RecyclerView sent = list(host, SentMessageFragment.class);
        // The trash box lists the deleted message ahead of the one it already held. The sent box
        // still lists its own message.
        waitUntil(() -> trash.getAdapter().getItemCount() == 2 && sent.getAdapter() != null);
        assertEquals("[Parking slot, Old notice]", names(trash, R.id.item_message_tv_subject).toString());
        assertEquals("[Diwali party]", names(sent, R.id.item_message_tv_subject).toString());
    }

    @Test
    public void eachBoxSearchNarrowsTheLoadedMessagesByTheNameItsRowsShow() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        ShadowSettings.setCanDrawOverlays(true);
        // MainActivity is built through a kept ActivityController, so the test can later pause and
        // resume it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = screen.get();
        ((ViewPager) host.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        InboxFragment inboxPage = page(host, InboxFragment.class);
        RecyclerView inbox = list(host, InboxFragment.class);
        waitUntil(() -> inbox.getAdapter().getItemCount() == 2);
        ((EditText) inboxPage.getView().findViewById(R.id.messages_et_search)).setText("bela");
        // The filter works on the rows already loaded, matched by the name each row shows, with no
        // new request, so the check runs straight after setText.
        assertEquals("[Bela Shah]", names(inbox, R.id.item_message_tv_name).toString());
        inboxPage.getView().findViewById(R.id.messages_iv_search).performClick();
        // The search icon brings back both inbox messages.
        assertEquals(2, inbox.getAdapter().getItemCount());

        ((ViewPager) host.findViewById(R.id.manage_message_viewpager)).setCurrentItem(2);
        RecyclerView sent = list(host, SentMessageFragment.class);
        waitUntil(() -> sent.getAdapter() != null && sent.getAdapter().getItemCount() == 1);
        EditText sentSearch = page(host, SentMessageFragment.class).getView().findViewById(R.id.messages_et_search);
        sentSearch.setText("deepa");
        assertEquals("[Deepa Nair]", names(sent, R.id.item_message_tv_name).toString());

        // back from a message the screen resumes and reloads the box: the search still shown applies
        sentSearch.setText("bela");
        // The old adapter is remembered, so the wait can tell when the resumed box has reloaded.
        // With "bela" still in the field and the one sent message going to another resident, the
        // reloaded list is empty.
        RecyclerView.Adapter before = sent.getAdapter();
        screen.pause().resume();
        waitUntil(() -> sent.getAdapter() != before);
        assertEquals(0, sent.getAdapter().getItemCount());
    }

    @Test
    public void aSuggestionRowReusedForAResidentWithoutAPictureDropsTheLastPicture() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        // Bela's profile picture, sent as the profile screen sends it
        File photo = File.createTempFile("bela", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, File> files = new HashMap<>();
        files.put("image", photo);
        AtomicBoolean saved = new AtomicBoolean();
        OtherService.getInstance(Robolectric.setupActivity(Activity.class))
                .getStringFileObject("UB201", files, ServerHelper.UPDATE_PROFILE, response -> saved.set(true));
        waitUntil(saved::get);

        MainActivity host = messagesPage();
        RecyclerView suggestions = host.findViewById(R.id.compose_message_recyclerview);
        waitUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 12);
        int bela = names(suggestions, R.id.item_message_tv_name).indexOf("Bela Shah");
        // A holder is created and bound by hand, rather than taken from the list, so the test
        // decides exactly which positions it is reused for.
        RecyclerView.ViewHolder row = suggestions.getAdapter().createViewHolder(suggestions, 0);
        suggestions.getAdapter().bindViewHolder(row, bela);
        ImageView picture = row.itemView.findViewById(R.id.item_message_iv);
        // Waiting for a drawable of class PicassoDrawable means the image loader has put the
        // downloaded picture in place.
        waitUntil(() -> picture.getDrawable() != null && picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Drawable belas = picture.getDrawable();
        // The same holder is rebound to another position: 1 if that resident was row 0, otherwise
        // 0. Its drawable must change, so a reused row does not keep the last picture.
        suggestions.getAdapter().bindViewHolder(row, bela == 0 ? 1 : 0);
        assertNotSame(belas, picture.getDrawable());
    }

    @Test
    public void aNextPageThatFailsIsAskedForAgainOnTheNextScrollInEachBox() throws Exception {
        Portal portal = TestSupport.portal();
        // 12 more messages Asha sent herself (inbox and sent) and 12 more in her trash
        JsonObject parking = portal.find("messages", "MSG1");
        // The copies get new ids and user U1 as sender. For i from 0 to 11 both delete flags are
        // "N". For i from 12 to 23 the sender flag is "P" and the receiver flag is "Y".
        for (int i = 0; i < 24; i++) {
            JsonObject m = parking.deepCopy();
            m.add("_id", Portal.ref("MSGP" + i));
            m.getAsJsonObject("sender").add("from", Portal.ref("U1"));
            m.getAsJsonObject("sender").addProperty("delete", i < 12 ? "N" : "P");
            m.getAsJsonObject("receiver").addProperty("delete", i < 12 ? "N" : "Y");
            portal.table("messages").add(m);
        }
        TestSupport.login("resident@example.com", "resident123");
        MainActivity host = messagesPage();
        ViewPager boxes = host.findViewById(R.id.manage_message_viewpager);
        // The portal's own route for message pages is read from its private routes map so it can
        // be wrapped and later restored. The finally block puts it back even when an assertion
        // fails.
        Map<String, Portal.Route> routes = ReflectionHelpers.getField(portal, "routes");
        Portal.Route pages = routes.get("resident/get_msg_data");
        try {
            RecyclerView inbox = list(host, InboxFragment.class);
            try (AutoCloseable offline = TestSupport.offline()) {
                scrollToTheEndOfTheFirstPage(inbox);
            }
            scrollToTheEndOfTheFirstPage(inbox);
            // 14 is the two inbox messages plus the twelve copies: a first page of ten, then the
            // retried page of four.
            waitUntil(() -> inbox.getAdapter().getItemCount() == 14);

            for (int tab = 2; tab <= 3; tab++) {
                boxes.setCurrentItem(tab);
                RecyclerView box = list(host, tab == 2 ? SentMessageFragment.class : TrashMessageFragment.class);
                // For sent and trash, the failure comes from a route that passes offset 0 to the
                // original handler and answers any later offset with an error.
                portal.route("resident/get_msg_data", r -> "0".equals(r.param("offset"))
                        ? pages.handle(r) : Reply.error("Please try again later"));
                scrollToTheEndOfTheFirstPage(box);
                portal.route("resident/get_msg_data", pages);
                scrollToTheEndOfTheFirstPage(box);
                // Each of these boxes ends with 13: the one message it already held plus its
                // twelve copies.
                waitUntil(() -> box.getAdapter().getItemCount() == 13);
            }
        } finally {
            portal.route("resident/get_msg_data", pages);
        }
    }

    /** Scrolls a box from its top to its tenth row and waits for the next page's request to end. */
    private static void scrollToTheEndOfTheFirstPage(RecyclerView box) throws InterruptedException {
        // At least ten rows must be loaded and no dialog showing before the scroll. The remembered
        // dialog then lets the wait detect the next request's dialog opening and closing.
        waitUntil(() -> box.getAdapter() != null && box.getAdapter().getItemCount() >= 10
                && !ShadowDialog.getLatestDialog().isShowing());
        Dialog before = ShadowDialog.getLatestDialog();
        // Going to the top first, with the looper idled, makes the scroll to row 9 count as
        // reaching the end again, also on the retry.
        box.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        box.scrollToPosition(9);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static MainActivity messagesPage() {
        return TestSupport.openMain(3);
    }

    /** The box's list, once the message pager has made its page. */
    private static RecyclerView list(MainActivity host, Class<? extends Fragment> box) throws InterruptedException {
        // The box pager builds its pages only as needed, so the fragment or its view may still be
        // missing just after the pager moves.
        waitUntil(() -> page(host, box) != null && page(host, box).getView() != null);
        return page(host, box).getView().findViewById(R.id.messages_recyclerview);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(MainActivity host, Class<T> type) {
        for (Fragment main : host.getSupportFragmentManager().getFragments()) {
            if (main instanceof ManageMessageFragment) {
                for (Fragment child : main.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return (T) child;
                    }
                }
            }
        }
        return null;
    }
}
