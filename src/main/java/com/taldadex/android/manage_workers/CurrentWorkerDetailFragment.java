/*
 * Shows one worker's details, taken from the "parcelWorkerData" argument, and lets the employer
 * order verifications for that worker. On creation it fills the labels and fetches the worker's
 * identity proofs in the background. The verification dialog first loads the verifications already
 * ordered from the server, then the full item catalogue with its tax rates, and binds the result
 * to a recycler. The verify button moves the checked items into the session cart and opens the
 * orders screen. Tapping a document in the list asks for storage permission if needed and
 * downloads it as a PDF with an AsyncTask.
 */
package com.taldadex.android.manage_workers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taldadex.android.R;
import com.taldadex.android.orders.MyOrdersActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import module.adapter.VerificationItemsRecyclerAdapter;
import module.app.AppController;
import module.base.BaseFragment;
import module.bin.Cart;
import module.bin.ExistingVerificationOrderList;
import module.bin.IdentityProof2;
import module.bin.OrderItems;
import module.bin.ParcelWorkerData;
import module.bin.TaxItems;
import module.bin.Verification;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.data.Session;
import module.permission.PermissionUtility;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * Acts as its own click listener for the two detail labels and as the adapter's listener, so
 * document taps from the verification rows arrive in onMyClick.
 */
public class CurrentWorkerDetailFragment extends BaseFragment implements View.OnClickListener, VerificationItemsRecyclerAdapter.MyOnClickListener {

    private View view;
    private LinearLayout buttonLayout;
    private TextView tvSend;
    private RelativeLayout verifyButtonsLayout;
    private TextView tvVerificationDetails;
    private TextView tvName;
    private TextView tvDewiId;
    private TextView tvMobile;
    private TextView tvDOB;
    private TextView tvWorkingFrom;
    private TextView tvJobType;
    private TextView tvSkills;
    private TextView tvAddress;
    private ImageView ivProfilePic;
    private ImageView ivVerificationIcon;
    private TextView tvVerification;
    private RatingBar ratingBar;
    private TextView tvStatus;

    /**
     * Rebuilt by processGetAllVerificationItems each time the dialog loads. The adapter gets this
     * same list instance, and the verify button reads the checked flags from it.
     */
    private List<Verification> verificationList = new ArrayList<>();
    /**
     * Set only from the fragment arguments. The click, dialog and download paths read its fields
     * without a null check, so the argument must be supplied.
     */
    private ParcelWorkerData parcelWorkerData;
    /**
     * Chooses between the guest and regular worker-data endpoints in processGetIdentityProofList.
     */
    private boolean isGuest = false;

    /**
     * Holds the tapped document's URL while a storage permission answer is pending.
     * onRequestPermissionsResult uses it as the sign that a download is waiting.
     */
    private String mDocumentUrl;
    private String documentName;
    /**
     * Replaced as a whole when the ordered-items request succeeds. On any other outcome it keeps
     * its previous value, which starts empty, and is passed on unchanged.
     */
    private List<ExistingVerificationOrderList> existingVerificationOrderLists = new ArrayList<>();
    /**
     * Filled from the catalogue's tax rates and copied into the cart when items are added.
     */
    private List<TaxItems> taxItemsList = new ArrayList<>();
    private TextView tvIdDetails;
    /**
     * Appended to by the identity-proof fetch and emptied if that response fails to parse.
     */
    private List<IdentityProof2> identityProof2List = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manage_worker_detail, container, false);

        // The account type is compared to "Guest" ignoring case, so "guest" and "GUEST" also
        // count.
        isGuest = ApplicationPrefs.getInstance(getContext()).getAccountType().equalsIgnoreCase("Guest");

        initViews();

        // Without arguments the labels keep their layout text and no identity-proof request is
        // made.
        if (getArguments() != null) {
            parcelWorkerData = getArguments().getParcelable("parcelWorkerData");

            setDataToViews();

            // The proof request runs after the labels are filled. Its answer arrives later, so a
            // tap on the ID label before it returns shows the "no identity proof" toast.
            processGetIdentityProofList();
        }

        tvVerificationDetails.setOnClickListener(this);
        tvIdDetails.setOnClickListener(this);
        return view;
    }

    private void initViews() {
        // Sets the starting visibility: the button row is shown, while the send label and the
        // verification button layout are hidden.
        buttonLayout = view.findViewById(R.id.manage_worker_detail_layout_buttons);
        buttonLayout.setVisibility(View.VISIBLE);

        tvSend = view.findViewById(R.id.manage_worker_detail_tv_send);
        tvSend.setVisibility(View.GONE);

        verifyButtonsLayout = view.findViewById(R.id.manage_worker_detail_layout_verification);
        verifyButtonsLayout.setVisibility(View.GONE);

        tvVerificationDetails = view.findViewById(R.id.manage_worker_detail_tv_verification_detial);
        tvIdDetails = view.findViewById(R.id.manage_worker_detail_tv_id_detail);

        tvName = view.findViewById(R.id.manage_worker_detail_tv_name);

        tvDewiId = view.findViewById(R.id.manage_worker_detail_tv_id);

        tvMobile = view.findViewById(R.id.manage_worker_detail_tv_mobile);

        tvDOB = view.findViewById(R.id.manage_worker_detail_tv_dob);

        tvWorkingFrom = view.findViewById(R.id.manage_worker_detail_tv_workingfrom);

        tvJobType = view.findViewById(R.id.manage_worker_detail_tv_jobtype);

        tvSkills = view.findViewById(R.id.manage_worker_detail_tv_skill);

        tvAddress = view.findViewById(R.id.manage_worker_detail_tv_address);

        tvVerification = view.findViewById(R.id.manage_worker_detail_tv_verification);

        ivProfilePic = view.findViewById(R.id.manage_worker_detail_iv_profilepic);

        ivVerificationIcon = view.findViewById(R.id.manage_worker_detail_iv_verification);

        ratingBar = view.findViewById(R.id.manage_worker_detail_progressbar);

        tvStatus = view.findViewById(R.id.manage_worker_detail_tv_status);

    }

    /**
     * Builds a query string such as "?<worker_id>=42&<client_id>=7" for worker id 42 and client id
     * 7, with the parameter names taken from ParamUtils. The request then goes to the guest or
     * regular endpoint.
     */
    private void processGetIdentityProofList() {
        StringBuilder params = new StringBuilder();
        params.append("?");
        params.append(ParamUtils.worker_id).append("=").append(parcelWorkerData.$id)
                .append("&").append(ParamUtils.client_id).append("=").append(prefs.getClientId());

        LogUtil.debug("PARAM GET WORKER DATA: " + params.toString());

        OtherService.getInstance(getActivity()).getStringObject(Request.Method.GET,
                params.toString(), (isGuest ? ServerHelper.GET_WORKER_DATA_GUEST : ServerHelper.GET_WORKER_DATA),
                new RequestCallBack() {
                    @Override
                    public void onSuccess(final Object result) {
                        // The service hands back a JSONObject. Only a "success" status leads to
                        // reading data.identity_proof.
                        JSONObject jsonObject = (JSONObject) result;
                        try {
                            LogUtil.debug("IdentityProofData: " + result.toString());
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONArray identityProofArray = jsonObject.getJSONObject("data")
                                        .getJSONArray("identity_proof");

                                for (int i = 0; i < identityProofArray.length(); i++) {
                                    JSONObject object = identityProofArray.getJSONObject(i);

                                    // Each array element is converted back to a string and mapped
                                    // by Gson into an IdentityProof2, then appended to the list.
                                    IdentityProof2 identityProof2 = new Gson()
                                            .fromJson(object.toString(), IdentityProof2.class);

                                    identityProof2List.add(identityProof2);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing key or a bad element throws JSONException. Clearing the
                            // list here drops any proofs parsed before the failure, so the ID
                            // label then reports none.
                            identityProof2List.clear();
                        }
                    }
                });
    }

    /**
     * Writes the text as given, without the ":  " prefix that setDataToViews puts before every
     * label.
     */
    public void setTvAddress(String address) {
        tvAddress.setText(address);
    }

    private void setDataToViews() {
        // Every label is shown as ":  " followed by the value. Dates go through
        // AppUtility.getConvertedDateOnly first.
        tvName.setText(String.format(":  %s", parcelWorkerData.name));
        tvDewiId.setText(String.format(":  %s", parcelWorkerData.dewi_id));
        tvMobile.setText(String.format(":  %s", parcelWorkerData.mobile));
        tvDOB.setText(String.format(":  %s", AppUtility.getConvertedDateOnly(parcelWorkerData.dob)));
        tvWorkingFrom.setText(String.format(":  %s", AppUtility.getConvertedDateOnly(parcelWorkerData.from_date)));
        tvJobType.setText(String.format(":  %s", parcelWorkerData.employment_type));

        // Joins the skills with commas and no spaces, so ["Cooking","Cleaning"] becomes
        // "Cooking,Cleaning". A null or empty array gives an empty string, and the label shows
        // just ":  ".
        String skills = "";
        if (parcelWorkerData.skill != null) {
            for (int i = 0; i < parcelWorkerData.skill.length; i++) {
                if (i < parcelWorkerData.skill.length - 1)
                    skills = skills + parcelWorkerData.skill[i] + ",";
                else
                    skills = skills + parcelWorkerData.skill[i];
            }
        }

        tvSkills.setText(String.format(":  %s", skills));
        tvAddress.setText(String.format(":  %s", parcelWorkerData.address1));

        tvStatus.setText(String.format(":  %s", parcelWorkerData.current_status));

        // Loads the image at the ff1 URL and shows the placeholder both while loading and on
        // failure.
        Picasso.with(context).load(parcelWorkerData.ff1).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).into(ivProfilePic);

        // Codes 0 and 1 share the not-verified icon and differ only in text, while 2 uses the
        // verified icon. Any other value leaves the layout's default icon and text.
        switch (parcelWorkerData.verified) {
            case 0:
                ivVerificationIcon.setImageResource(R.drawable.novf);
                tvVerification.setText("Not Verified");
                break;

            case 1:
                ivVerificationIcon.setImageResource(R.drawable.novf);
                tvVerification.setText("In Process");
                break;

            case 2:
                ivVerificationIcon.setImageResource(R.drawable.vfu);
                tvVerification.setText("Verified");
                break;
        }

        // The rate arrives as a string and is parsed to a float. When it is null, the bar keeps
        // its layout rating.
        if (parcelWorkerData.rate != null)
            ratingBar.setRating(Float.parseFloat(parcelWorkerData.rate));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Show worker identity proof
            case R.id.manage_worker_detail_tv_id_detail:
                // The proof list is sent as the "identityProof2List" parcelable extra. The cast
                // holds because the field is created as an ArrayList.
                if (!identityProof2List.isEmpty() && identityProof2List.size() > 0) {
                    Intent intent = new Intent(getActivity(), WorkerIDProofActivityDialog.class);
                    intent.putParcelableArrayListExtra("identityProof2List", (ArrayList<? extends Parcelable>) identityProof2List);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "No identity proof available", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;

            // Show verification items dialog
            case R.id.manage_worker_detail_tv_verification_detial:
                showVerificationDialog();
                break;
        }
    }

    /**
     * Shows the verification order list selection dialog.
     */
    private void showVerificationDialog() {
        // The dialog views are filled from parcelWorkerData before anything is fetched. The
        // recycler stays empty until the catalogue request succeeds.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_verification_details, null);

        final TextView tvDialogDewiId = dialogView.findViewById(R.id.dialog_verification_details_tv_dewi_id);
        final TextView tvDialogDob = dialogView.findViewById(R.id.dialog_verification_details_tv_dob);
        final TextView tvDialogVerify = dialogView.findViewById(R.id.dialog_verification_details_tv_verify);
        final ImageView ivDialogProfile = dialogView.findViewById(R.id.dialog_verification_details_iv_profile);
        final RecyclerView verificationRecycler = dialogView.findViewById(R.id.dialog_verification_details_recycler);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        tvDialogDewiId.setText(parcelWorkerData.dewi_id);
        tvDialogDob.setText(AppUtility.getConvertedDateOnly(parcelWorkerData.dob));
        Picasso.with(context).load(parcelWorkerData.ff1).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).into(ivDialogProfile);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alert = builder.create();

        if (alert.getWindow() != null) {
            // Clears the window background so only the inflated layout's own background is drawn.
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // When offline the method returns here, after the dialog was built but before show(), so
        // nothing appears.
        if (!isOnline())
            return;

        //Get Already Existing Order List
        StringRequest request = new StringRequest(Request.Method.GET,
                ServerHelper.GET_ORDERED_VERIFICATION_ITEMS + "?" + ParamUtils.employer_id + "=" + prefs.getUserId() + "&" +
                        ParamUtils.worker_id + "=" + parcelWorkerData.$id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Every path below, whether a non-success status, a missing status or a
                        // parse error, still calls processGetAllVerificationItems, so the
                        // catalogue loads even when the ordered list cannot. Only a null response
                        // skips it.
                        if (response != null) {

                            try {
                                LogUtil.debug("Existning Verification Items: " + response);

                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("status")) {
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");

                                        // The TypeToken keeps the generic element type, so Gson
                                        // builds ExistingVerificationOrderList objects rather than
                                        // plain maps.
                                        Type type = new TypeToken<ArrayList<ExistingVerificationOrderList>>() {
                                        }.getType();
                                        existingVerificationOrderLists = new Gson().fromJson(jsonArray.toString(), type);

                                        processGetAllVerificationItems(verificationRecycler, layoutManager, existingVerificationOrderLists);
                                    } else
                                        processGetAllVerificationItems(verificationRecycler, layoutManager, existingVerificationOrderLists);

                                } else
                                    processGetAllVerificationItems(verificationRecycler, layoutManager, existingVerificationOrderLists);
                            } catch (JSONException e) {
                                LogUtil.debug("Existning Verification Items: " + "JSONEXCEPTION");

                                e.printStackTrace();
                                processGetAllVerificationItems(verificationRecycler, layoutManager, existingVerificationOrderLists);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A network failure also goes on to load the catalogue, using whatever
                        // ordered list the field already holds.
                        processGetAllVerificationItems(verificationRecycler, layoutManager, existingVerificationOrderLists);

                        LogUtil.debug("Existning Verification Items: " + "VolleyError");

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("key", "YOUR_API_KEY");

                headers.put("tkey", "YOUR_API_TKEY");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Volley delivers the response on the main thread. The dialog is shown right after
        // queuing, so it can appear empty and fill in when the two chained requests finish.
        AppController.getInstance().addToRequestQueue(request);

        tvDialogVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops this worker's earlier cart entry before the new selection is added, so the
                // entry is replaced rather than duplicated.
                Session session = Session.getInstance();
                List<OrderItems> orderItemses = session.getCart().orderItemsList;

                //Remove existing Order
                for (int i = 0; i < orderItemses.size(); i++) {
                    if (orderItemses.get(i).workerId.equals(parcelWorkerData.$id))
                        session.getCart().orderItemsList.remove(i);
                }
                // Only items whose checked flag is set are ordered. Those flags come from the rows
                // and from the pre-check done while the catalogue loaded.
                List<Verification> orderVerificationList = new ArrayList<>();

                // The rows write their checkbox state into the items, so rows scrolled off screen
                // count too.
                for (int i = 0; i < verificationList.size(); i++) {
                    if (verificationList.get(i).checked) {
                        LogUtil.debug("IsChecked: true Name: " + verificationList.get(i).name);
                        orderVerificationList.add(verificationList.get(i));
                    }
                }

                // By this point the earlier entry has already been removed, so a tap with nothing
                // checked clears this worker's previous order and keeps the dialog open with a
                // toast.
                if (orderVerificationList.size() > 0) {
                    Cart cart = session.getCart();

                    OrderItems orderItems = new OrderItems();
                    orderItems.workerId = parcelWorkerData.$id;
                    orderItems.parcelWorkerData = parcelWorkerData;
                    orderItems.verificationList.addAll(orderVerificationList);

                    cart.orderItemsList.add(orderItems);

                    // The cart's tax list is replaced with the rates from the latest catalogue
                    // load, not merged with older ones.
                    cart.taxItemsList.clear();
                    cart.taxItemsList.addAll(taxItemsList);
                    session.setCart(cart);

                    Toast.makeText(getActivity(), "Items added to order list", Toast.LENGTH_SHORT).show();

                    //Dismiss Dialog
                    alert.dismiss();

                    // The orders screen opens only after the cart is saved and the dialog is
                    // dismissed.
                    Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
                    startActivity(intent);

                    LogUtil.debug("Order Size: " + session.getCart().orderItemsList.size());
                } else {
                    Toast.makeText(getActivity(), "Please select any item", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.show();

    }

    /**
     * Requests the catalogue with no parameters. data.varification_items is an object keyed by
     * item name, and each key becomes a Verification's name with its description, price and
     * url_key. Items already in this worker's cart entry are pre-checked by name, ignoring case.
     * Items whose url_key matches an ordered verification from the server are disabled and take
     * its approve_status and document. For example, a key "Police" with url_key "police_check"
     * that is both in the cart and ordered ends up checked and disabled.
     */
    private void processGetAllVerificationItems(final RecyclerView verificationRecycler, final LinearLayoutManager layoutManager, final List<ExistingVerificationOrderList> existingVerificationOrderLists) {
        OtherService.getInstance(getActivity()).getStringArray("", ServerHelper.GET_VERIFICATION_ITEM_LIST,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            try {
                                LogUtil.debug("Verification Items: " + result.toString());

                                JSONObject jsonObject = (JSONObject) ((JSONObject) result).get("data");
                                JSONObject verificationObject = jsonObject.getJSONObject("varification_items");

                                //For Dynamic Items JsonObject
                                Iterator<String> keys = verificationObject.keys();

                                // Clearing before rebuilding keeps repeated dialog openings from
                                // piling up duplicate rows.
                                verificationList.clear();

                                //Check Existing Order Item List
                                int workerPosition = -1;
                                // Finds the first cart entry for this worker. workerPosition stays
                                // -1 when the cart is empty or has no entry for this worker.
                                if (Session.getInstance().getCart().orderItemsList.size() > 0) {
                                    List<OrderItems> orderItemses = Session.getInstance().getCart().orderItemsList;
                                    LogUtil.debug("Pre Order Size: " + orderItemses.get(0).verificationList.size());

                                    //Get Position
                                    for (int i = 0; i < Session.getInstance().getCart().orderItemsList.size(); i++) {
                                        if (Session.getInstance().getCart().orderItemsList.get(i).workerId.equals(parcelWorkerData.$id)) {
                                            workerPosition = i;
                                            break;
                                        }
                                    }
                                }
                                // An empty default means no item is pre-checked when the worker
                                // has no cart entry.
                                List<Verification> existingVerificationOrderList = new ArrayList<>();
                                if (workerPosition >= 0)
                                    existingVerificationOrderList = Session.getInstance().getCart().orderItemsList.get(workerPosition).verificationList;


                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    LogUtil.debug("Dynamic key: " + key);

                                    JSONObject dynamicItemObject = verificationObject.getJSONObject(key);

                                    Verification verification = new Verification();
                                    verification.name = key;
                                    verification.description = dynamicItemObject.getString("description");
                                    verification.price = dynamicItemObject.getString("price");
                                    verification.url_key = dynamicItemObject.getString("url_key");

                                    //Set Check condition
                                    if (workerPosition >= 0) {
                                        for (Verification v : existingVerificationOrderList) {
                                            if (v.name.equalsIgnoreCase(key))
                                                verification.checked = true;
                                        }
                                    }

                                    // The url_key comparison ignores case. A null document on the
                                    // ordered entry leaves the item's document unset.
                                    if (existingVerificationOrderLists != null && existingVerificationOrderLists.size() > 0) {
                                        for (ExistingVerificationOrderList v : existingVerificationOrderLists) {
                                            if (dynamicItemObject.getString("url_key").equalsIgnoreCase(v.url_key)) {
                                                verification.disable = true;
                                                verification.approve_status = v.approve_status;

                                                if (v.document != null)
                                                    verification.document = v.document;
                                            }
                                        }
                                    }
                                    verificationList.add(verification);
                                }

                                // tax_rate is also keyed dynamically, and each entry gives a title
                                // and a percent. Clearing the list first keeps one copy per load.
                                JSONObject tax_object = jsonObject.getJSONObject("tax_rate");
                                //For Dynamic Items JsonObject
                                Iterator<String> taxKeys = tax_object.keys();
                                taxItemsList.clear();
                                while (taxKeys.hasNext()) {
                                    String taxkey = taxKeys.next();
                                    LogUtil.debug("Dynamic Tax Key: " + taxkey);

                                    TaxItems items = new TaxItems();
                                    JSONObject taxJsonObject = tax_object.getJSONObject(taxkey);
                                    items.title = taxJsonObject.getString("title");
                                    items.percent = taxJsonObject.getString("percent");

                                    taxItemsList.add(items);
                                }

                                // The adapter shares verificationList, so the checks it records
                                // are what the verify button reads. Registering this fragment
                                // routes document taps to onMyClick.
                                final VerificationItemsRecyclerAdapter adapter = new VerificationItemsRecyclerAdapter(getActivity(), verificationList);
                                adapter.setMyOnClickListener(CurrentWorkerDetailFragment.this);
                                verificationRecycler.setLayoutManager(layoutManager);
                                verificationRecycler.setAdapter(adapter);
                            } catch (Exception e) {
                                // Any parse failure, including a missing key or a wrong type, ends
                                // here. The recycler then gets no adapter, and verificationList
                                // may hold the items added before the failure.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onMyClick(View v, String url, String urlName) {
        mDocumentUrl = url;
        // Builds the file's base name from the worker name and the item name, with spaces turned
        // into underscores. For example, "Worker" and "Address Proof" give "Worker_Address_Proof",
        // which is later saved as "Worker_Address_Proof.pdf".
        documentName = parcelWorkerData.name + "_" + urlName.replace(" ", "_");

        switch (v.getId()) {
            case R.id.item_verification_iv_status:
                // Only the status icon starts a download. When the permission check returns false,
                // the URL and name stay in the fields for onRequestPermissionsResult to use.
                if (PermissionUtility.checkStoragePermission(getActivity())) {
                    LogUtil.debug("Document url: " + mDocumentUrl + " Name: " + documentName);
                    new StartDocumentDownload().execute(url, documentName);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Storage permission result. The add-worker steps ask with this code too, so an answer is
            // taken only while a tapped document waits for it, and then the wait ends.
            case PermissionUtility.REQUEST_STORAGE:
                // An empty grantResults array means the request was interrupted, so nothing is
                // downloaded. Only the first result is checked.
                if (mDocumentUrl != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    {
                        LogUtil.debug("Document url: " + mDocumentUrl + " Name: " + documentName);
                        new StartDocumentDownload().execute(mDocumentUrl, documentName);
                    }
                }
                // Cleared whether or not permission was granted, so a later answer with the same
                // request code starts nothing.
                mDocumentUrl = null;
                break;
        }
    }

    /**
     * Downloads params[0] into a file named params[1] plus ".pdf" under AppUtility.documentPath,
     * and shows progress from 0 to 100 in a dialog the user cannot cancel. It returns true only
     * when the whole body has been written.
     */
    private class StartDocumentDownload extends AsyncTask<String, Integer, Boolean> {
        File documentFile;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
            progressDialog.setMessage("Downloading Document");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                String documentName = params[1];

                // This connection is opened only to read Content-Length. The body is read through
                // a second stream from url.openStream().
                URLConnection connection = url.openConnection();
                connection.connect();

                //get file length
                int fileLength = connection.getContentLength();

                //input stream to read file
                InputStream inputStream = new BufferedInputStream(url.openStream());

                //create new directory on mobile memory for downloaded file
                File directory = new File(AppUtility.documentPath);
                // Creates any missing parent folders before the output file is opened.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                //Initialize file with absolute path
                documentFile = new File(directory, documentName + ".pdf");
                OutputStream outputStream = new FileOutputStream(documentFile.getAbsolutePath());
                // Copies the body in chunks of up to 1024 bytes.
                byte[] data = new byte[1024];
                long total = 0;

                int count;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // The percentage is computed in long before the cast. For example, 512 of 2048
                    // bytes gives 512*100/2048 = 25.
                    publishProgress((int) (total * 100 / fileLength));
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug("Download Error: " + e.toString());
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The success toast also requires that the file exists on disk. The getActivity checks
            // cover a fragment that was detached while the download ran.
            if (aBoolean) {
                if (documentFile != null && documentFile.exists()) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getBaseContext(), "Document downloaded", Toast.LENGTH_SHORT).show();

                }
            } else {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getBaseContext(), "Server error", Toast.LENGTH_SHORT).show();
            }

            // The progress dialog is dismissed on both success and failure.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        setMyKeyListener();
    }

    public void setMyKeyListener() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            // While paused, the fragment view gets a key listener that returns false, so every key
            // event goes on to normal handling.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }

}
