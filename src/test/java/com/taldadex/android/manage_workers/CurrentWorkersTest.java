/*
 * Robolectric tests of the current-workers tab under ManageWorkersFragment, reached through the
 * ManageWorkersScreens helpers host, tab, rows and open. They check the worker rows, a worker's
 * detail, and the ID-proof screen. They check that showing the workers page again leaves the
 * fragment manager's back-stack listener count unchanged. They also cover the verification dialog,
 * ticking items into the Session cart and downloading a finished item's document. verifications
 * opens that dialog from an open detail, and each test using it first calls
 * WorkerScreens.waitForAnswers.
 */
package com.taldadex.android.manage_workers;

import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.host;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.open;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.rows;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.tab;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.orders.MyOrdersActivity;
import com.taldadex.android.search.WorkerScreens;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import module.bin.Cart;
import module.blu.AppUtility;
import module.data.Session;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class CurrentWorkersTest {

    @Test
    public void listsTheFlatsCurrentWorkersAndOpensOneWithItsDistrictAndProofs() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        CurrentWorkersFragment current = tab(host(), CurrentWorkersFragment.class);
        // This tab lists its current workers in pending_confirmation_recycler, and two rows are
        // expected.
        RecyclerView list = rows(current, R.id.pending_confirmation_recycler, 2);

        View row = list.getChildAt(0);
        assertEquals("Sunita Devi", text(row, R.id.item_worker_tv_name));
        assertEquals("Cook,Maid", text(row, R.id.item_worker_tv_skill));
        assertEquals("Verified", text(row, R.id.item_worker_tv_verification));
        assertEquals("Geeta Sharma", text(list.getChildAt(1), R.id.item_worker_tv_name));

        // The detail opens inside current_worker_container. Its address is filled in later, so the
        // test waits for it before reading the other fields.
        View detail = open(current, list, 0, R.id.current_worker_container);
        waitUntil(() -> text(detail, R.id.manage_worker_detail_tv_address).equals("Ward 4, Near Temple, Surat, Gujarat, 395003"));
        // Detail values carry a prefix of a colon and two spaces.
        assertEquals(":  Sunita Devi", text(detail, R.id.manage_worker_detail_tv_name));
        assertEquals(":  Cook,Maid", text(detail, R.id.manage_worker_detail_tv_skill));
        assertEquals(":  current", text(detail, R.id.manage_worker_detail_tv_status));
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.manage_worker_detail_progressbar)).getRating(), 0f);
        WorkerScreens.waitForAnswers();

        detail.findViewById(R.id.manage_worker_detail_tv_id_detail).performClick();
        Intent proofs = shadowOf(current.getActivity()).getNextStartedActivity();
        // The proof screen is started by intent and built here. Its first fragment is the page
        // that shows the id number.
        WorkerIDProofActivityDialog dialog = Robolectric.buildActivity(WorkerIDProofActivityDialog.class, proofs).setup().get();
        View page = dialog.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("111122223333", text(page, R.id.worker_idproof_tv_id));
        // the pager is as tall as its strip and its page, not the strip alone
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getHeight() > 0);

        // a district kept as an id is shown by its name
        current.getChildFragmentManager().popBackStackImmediate();
        // The pop above returns to the list, so the second row can open in the same container.
        View other = open(current, list, 1, R.id.current_worker_container);
        waitUntil(() -> text(other, R.id.manage_worker_detail_tv_address).equals("Lane 2, Pune, Maharashtra, 411014"));
        // a worker with no verification: the detail's status is the row's
        assertEquals("Not Verified", text(list.getChildAt(1), R.id.item_worker_tv_verification));
        assertEquals("Not Verified", text(other, R.id.manage_worker_detail_tv_verification));
    }

    @Test
    public void theWorkersPageShownAgainLeavesNoBackStackListenersBehind() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        ManageWorkersFragment screen = host();
        FragmentManager manager = screen.getActivity().getSupportFragmentManager();
        // The listener count is read by reflection from the support FragmentManager's private
        // field before the page is left.
        int listeners = ((List<?>) ReflectionHelpers.getField(manager, "mBackStackChangeListeners")).size();
        ViewPager pages = screen.getActivity().findViewById(R.id.main_viewpager);
        // Jumping to page 5 and back to 2 without animation, idling each time, makes the pager
        // drop and rebuild the workers fragment, as assertNotSame confirms. An equal count means
        // the dropped fragment removed what it added.
        pages.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(screen, manager.findFragmentById(R.id.manage_workers_main_container));
        assertEquals(listeners, ((List<?>) ReflectionHelpers.getField(manager, "mBackStackChangeListeners")).size());
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void picksVerificationsIntoTheCartAndDownloadsAFinishedOnesDocument() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        CurrentWorkersFragment current = tab(host(), CurrentWorkersFragment.class);
        View detail = open(current, rows(current, R.id.pending_confirmation_recycler, 2), 0, R.id.current_worker_container);
        WorkerScreens.waitForAnswers();

        AlertDialog dialog = verifications(detail);
        RecyclerView items = dialog.findViewById(R.id.dialog_verification_details_recycler);
        View police = items.getChildAt(0);
        // The first row, police verification, is finished, so its checkbox is disabled. Row 1
        // shows the started status.
        assertFalse(police.findViewById(R.id.item_verification_checkbox).isEnabled());
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.item_verification_tv_status_started).getVisibility());
        // the download icon's word shows with it, and not with a started one or a red cross
        assertEquals(View.VISIBLE, police.findViewById(R.id.item_verification_tv_download).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.item_verification_tv_download).getVisibility());
        assertEquals(View.GONE, items.getChildAt(2).findViewById(R.id.item_verification_tv_download).getVisibility());
        // on a short screen the list scrolls: rows are ticked above and below the first screenful
        items.getChildAt(2).findViewById(R.id.item_verification_checkbox).performClick();
        // Row 7 lies below the first screenful, so the list is scrolled and idled until its holder
        // exists.
        items.scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idle();
        items.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.item_verification_checkbox).performClick();
        dialog.findViewById(R.id.dialog_verification_details_tv_verify).performClick();

        // Verify puts the ticked items in the cart as one order item for W1, in row order, adds an
        // 18 percent tax item, and starts MyOrdersActivity.
        assertEquals("Items added to order list", ShadowToast.getTextOfLatestToast());
        Cart cart = Session.getInstance().getCart();
        assertEquals("W1", cart.orderItemsList.get(0).workerId);
        List<String> names = new ArrayList<>();
        cart.orderItemsList.get(0).verificationList.forEach(v -> names.add(v.name));
        assertEquals(Arrays.asList("dewi_card", "medical"), names);
        assertEquals("18", cart.taxItemsList.get(0).percent);
        assertEquals(MyOrdersActivity.class.getName(),
                shadowOf(current.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // Downloads go to AppUtility.documentPath, set here to a new temp folder so the file can
        // be found and compared.
        File documents = Files.createTempDirectory("documents").toFile();
        AppUtility.documentPath = documents.getPath();
        RecyclerView again = verifications(detail).findViewById(R.id.dialog_verification_details_recycler);
        again.getChildAt(0).findViewById(R.id.item_verification_iv_status).performClick();
        // The tap asks for a permission, and the download only goes on once the last request is
        // granted.
        TestSupport.grantLastRequest(current.getActivity());
        waitUntil(() -> "Document downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file, named from the worker and the verification, must match byte for byte the
        // file under stubs/portal/uploads.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/uploads/verification/w1_police_verification.pdf")),
                Files.readAllBytes(new File(documents, "Sunita Devi_Police_Verification.pdf").toPath()));
    }

    @Test
    public void anApprovedCardVerificationShowsCompletedAndARowReusedFromADocumentOpensNone() throws Exception {
        Portal portal = TestSupport.portal();
        // the flat's order also holds the worker's approved card verification, which has no document
        portal.find("orders", "ORD1").getAsJsonArray("items").add(new Gson().fromJson("{\"_id\": {\"$id\": \"OI3\"}, "
                + "\"name\": \"dewi_card\", \"description\": \"DEWI Card Verification\", \"price\": \"150\", "
                + "\"url_key\": \"dewi_card_verification\", \"approve_status\": \"Y\", \"document\": \"\", "
                + "\"worker_data\": [{\"_id\": {\"$id\": \"W1\"}, \"name\": \"Sunita Devi\", \"dewi_id\": \"DEWI0001\"}]}", JsonObject.class));
        TestSupport.login("resident@example.com", "resident123");
        CurrentWorkersFragment current = tab(host(), CurrentWorkersFragment.class);
        View detail = open(current, rows(current, R.id.pending_confirmation_recycler, 2), 0, R.id.current_worker_container);
        WorkerScreens.waitForAnswers();
        RecyclerView items = verifications(detail).findViewById(R.id.dialog_verification_details_recycler);
        RecyclerView.ViewHolder row = items.findViewHolderForAdapterPosition(0);
        int card = -1;
        // One holder is rebound to each position in turn until its title is the card verification.
        // card then holds that position, and the holder is left showing that row.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            items.getAdapter().bindViewHolder(row, i);
            if (text(row.itemView, R.id.item_verification_tv_title).equals("DEWI Card Verification")) {
                card = i;
                break;
            }
        }
        // An approved item without a document shows completed and hides the status icon.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.item_verification_tv_status_completed).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.item_verification_iv_status).getVisibility());

        // the police row, with its document, reused for the next item, which has a red cross
        items.getAdapter().bindViewHolder(row, 0);
        items.getAdapter().bindViewHolder(row, card + 1);
        // The police row was bound first, so a holder that kept its download action would ask for
        // a permission here. None may be requested.
        row.itemView.findViewById(R.id.item_verification_iv_status).performClick();
        assertNull(shadowOf(current.getActivity()).getLastRequestedPermission());
    }

    /** Opens the detail's verification dialog, once its list has the orders and the catalogue. */
    private static AlertDialog verifications(View detail) throws Exception {
        // The dialog is taken as the latest AlertDialog right after the click. Its list fills
        // asynchronously, hence the wait.
        detail.findViewById(R.id.manage_worker_detail_tv_verification_detial).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView items = dialog.findViewById(R.id.dialog_verification_details_recycler);
        waitUntil(() -> items.getAdapter() != null && items.getChildCount() > 0);
        return dialog;
    }
}
