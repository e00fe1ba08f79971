/*
 * Runs the home tab: it shows the newest active announcement, lists pending bills, and gives
 * shortcut icons that either switch the parent ViewPager's tab or open an activity. Paying a bill
 * goes through fields in a fixed order. showDialog collects the amount, comment and payment mode
 * and sets discriminator. doPayment then stores the bill fields and launches the payment SDK's
 * PayActivity with request code 1. onActivityResult copies the SDK's key/value arrays into
 * responseParams. Closing the success dialog calls saveBillPayment, which merges those values with
 * the stored bill fields and then reloads the pending bills.
 */
package com.taldadex.android.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.atom.mobilepaymentsdk.PayActivity;
import com.taldadex.android.R;
import com.taldadex.android.announcement.AnnouncementList;
import com.taldadex.android.bill_payment.BillPaymentActivity;
import com.taldadex.android.polls.PollsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import module.adapter.PendingBillItemRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.AnnouncementDetail;
import module.bin.pendingBill.PendingBillDetail;
import module.blu.ParamUtils;
import module.data.Session;
import module.service.HomePageService;
import module.service.PendingBillItemService;
import module.service.RequestCallBack;
import module.service.RequestCallBackList;
import module.service.SaveBillPaymentService;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all six home icons; onClick tells them apart by view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    //Image Views
    private ImageView ivPoll, ivNeighbours, ivEvents, ivCommunication, ivComplaint, ivBill;

    private RelativeLayout announcementLayout;
    private TextView tvAnnouncementTitle, tvAnnouncementData;
    ViewPager parentViewPager;

    private Intent intent;
    /**
     * Reassigned by both getInstance and onCreateView, so it refers to whichever instance was
     * created or inflated most recently.
     */
    private static HomeFragment homeFragment;
    private Session session = Session.getInstance();
    View view;

    /**
     * Becomes true once onViewCreated has set the action bar title; until then setUserVisibleHint
     * ignores visibility changes.
     */
    private boolean viewWasVisible = false;

    /**
     * Builds a new fragment on every call rather than reusing the stored one.
     */
    public static HomeFragment getInstance() {
        homeFragment = new HomeFragment();
        return homeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks up every child view through it.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        initViews();

        ivPoll.setOnClickListener(this);
        ivNeighbours.setOnClickListener(this);
        ivEvents.setOnClickListener(this);
        ivCommunication.setOnClickListener(this);
        ivBill.setOnClickListener(this);
        ivComplaint.setOnClickListener(this);
        homeFragment = this;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Does nothing while hidden, when detached, or before onViewCreated has run, so the first
        // load always comes from onViewCreated.
        if (!isVisibleToUser || getActivity() == null || !viewWasVisible)
            return;

        TextView title = getActivity().findViewById(R.id.actionbar_title);
        title.setText(R.string.tab_title_home);
        viewWasVisible = true;
        // Reloads the announcement and pending bills each time the tab becomes visible again after
        // the first display.
        setDataToViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initViews, so the lists and views that setDataToViews fills already exist.
        setDataToViews();
        // Looked up from the host activity; onClick uses it to switch tabs for the calendar,
        // message, neighbour and complaint icons.
        parentViewPager = getActivity().findViewById(R.id.main_viewpager);
        if (getActivity() != null && !viewWasVisible) {
            TextView title = getActivity().findViewById(R.id.actionbar_title);
            title.setText(R.string.tab_title_home);
            viewWasVisible = true;

        }
    }

    private void initViews() {

        ivPoll = (ImageView) view.findViewById(R.id.home_iv_poll);
        ivNeighbours = (ImageView) view.findViewById(R.id.home_iv_neighbour);
        ivEvents = (ImageView) view.findViewById(R.id.home_iv_calendar);
        ivCommunication = (ImageView) view.findViewById(R.id.home_iv_message);
        announcementLayout = view.findViewById(R.id.home_layout_announcement);
        tvAnnouncementTitle = view.findViewById(R.id.home_tv_announcement_title);
        tvAnnouncementData = view.findViewById(R.id.home_tv_announcement_data);

        ivComplaint = view.findViewById(R.id.home_iv_complaint);
        ivBill = view.findViewById(R.id.home_iv_bill);

        relativeLayout = view.findViewById(R.id.relative_pending_bill);
        pendingBillItemRecycler = view.findViewById(R.id.pending_bill_item_recyclerView);
        // The adapter is given this exact list instance, and saveDataToList refills it in place,
        // so it must exist before setRecyclerView and must not be replaced.
        pendingBillDetails = new ArrayList<>();
        responseParams = new HashMap<>();
        // The flat id is read once here and later sent with the saved payment; getBillParams reads
        // it from prefs again on each request.
        flat_id = prefs.getFlat_id();


    }

    private void setDataToViews() {
        // The announcement and pending-bill requests are asynchronous, and both return at once
        // when offline.
        processGetAnnouncement();

        // setRecyclerView builds a new adapter on every call, so the button listener must be
        // attached afterwards or it would stay on the old adapter.
        setRecyclerView();
        getPendingBillItem();

        pendingBillItemRecyclerAdapter.setOnButtonClickListener(new PendingBillItemRecyclerAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                // position indexes pendingBillDetails, the list that the adapter displays.
                showDialog(position);
            }

        });

    }

    /**
     * Shows one dialog per tap: the amount is pre-filled with the bill's due amount, and OK stays
     * usable only while the amount passes Validation.isValidAmount.
     */
    private void showDialog(final int position) {
        ArrayAdapter dataAdapter;
        paymentModeList = new ArrayList<>();
        // The blank first entry lets the spinner start with no mode; choosing it hits
        // setDiscriminator's default case and leaves discriminator unchanged.
        paymentModeList.add("");
        paymentModeList.add("Credit Card");
        paymentModeList.add("Debit Card");
        paymentModeList.add("Net Banking");

        dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, paymentModeList);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog, null);

        final EditText etComment = view.findViewById(R.id.et_comment);
        final EditText etAmount = view.findViewById(R.id.et_amount);

        final Button btnOk = view.findViewById(R.id.btn_ok);
        final Spinner spinner = view.findViewById(R.id.spinner_payment_mode);

        spinner.setAdapter(dataAdapter);
        // Pre-fills the due amount with exactly two decimals; for example, 1234.5 is shown as
        // "1234.50".
        etAmount.setText(getFormattedAmount(pendingBillDetails.get(position).due_amount));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                paymentMode = paymentModeList.get(spinner.getSelectedItemPosition());
                setDiscriminator();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The watcher is added after the pre-fill, so the pre-filled text is not checked and OK
        // starts enabled until the user edits the amount.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!Validation.isValidAmount(etAmount, true)) {

                    btnOk.setEnabled(false);
                    btnOk.setBackgroundColor(Color.parseColor("#D4D4D4"));

                } else {
                    btnOk.setBackgroundColor(Color.parseColor("#027BCF"));
                    btnOk.setEnabled(true);
                }

            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("setDiscriminator();" + discriminator);
                // Checks amount, then comment, then payment type, and stops at the first missing
                // one without closing the dialog.
                if (etAmount.getText().toString().trim().length() == 0) {
                    etAmount.setError("Required");
                    return;
                } else if (etComment.getText().toString().trim().length() == 0) {
                    etComment.setError("Required");
                    return;
                } else if (discriminator.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Select Payment Type", Toast.LENGTH_SHORT).show();
                    return;
                }
                // billPayAmount is the amount the user typed and is what the gateway charges; the
                // due amount is stored separately in billAmount by doPayment.
                billPayAmount = etAmount.getText().toString();
                billComment = etComment.getText().toString();
                LogUtil.debug("billPayAmount = " + billPayAmount);
                LogUtil.debug("billComment = " + billComment);
                alertDialog.dismiss();
                doPayment(position);
            }
        });
    }

    /**
     * Maps the spinner label to the gateway code: Credit Card gives CC, Debit Card gives DC and
     * Net Banking gives NB. Null or any other label keeps the previous code.
     */
    void setDiscriminator() {
        if (paymentMode != null) {
            switch (paymentMode) {
                case "Credit Card":
                    discriminator = "CC";
                    break;
                case "Debit Card":
                    discriminator = "DC";
                    break;
                case "Net Banking":
                    discriminator = "NB";
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the bill id and due amount for saveBillPayment, which runs after the gateway returns.
     * CC and DC share the card flow, and any other code launches nothing.
     */
    private void doPayment(final int position) {

        billId = pendingBillDetails.get(position).bill_item_id;
        billAmount = String.valueOf(pendingBillDetails.get(position).due_amount);
        switch (discriminator) {
            case "CC":
                doCardPayment();
                break;
            case "DC":
                doCardPayment();
                break;
            case "NB":
                doNetBankingPayment();
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    void doCardPayment() {
        LogUtil.debug("doCardPayment" + discriminator);
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // Uses hh, a 12-hour clock, so an afternoon time is written with the same hour digits as
        // the matching morning time.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        String date_ = input.format(date);
        LogUtil.debug("date = " + date_);
        String customerName = prefs.getFirstName();
        String customerEmail = prefs.getEmail();
        String customerPhoneNum = prefs.getMobile();
        String billingAddress = prefs.getCity();
        String url = "https://payment.atomtech.in/mobilesdk/param";

        Intent intent = new Intent(getActivity(), PayActivity.class);

        intent.putExtra("merchantId", "YOUR_MERCHANT_ID");
        intent.putExtra("txnscamt", "0");
        intent.putExtra("loginid", "YOUR_MERCHANT_ID");
        intent.putExtra("password", "YOUR_PASSWORD");
        intent.putExtra("prodid", "YOUR_PRODUCT_ID");
        intent.putExtra("txncurr", "INR");
        intent.putExtra("clientcode", "YOUR_CLIENT_CODE");
        intent.putExtra("custacc", "YOUR_CUSTOMER_ACCOUNT");
        intent.putExtra("channelid", "INT");
        intent.putExtra("amt", billPayAmount);
        // A new id is generated on each launch from the current time.
        intent.putExtra("txnid", getTransactionID());
        intent.putExtra("date", date_);
        intent.putExtra("cardtype", discriminator);// DC = Debit Card, CC = Credit Card
        intent.putExtra("cardAssociate", "VISA");
        intent.putExtra("surcharge", "YES");
        intent.putExtra("signature_request", "YOUR_REQUEST_HASH_KEY");
        intent.putExtra("signature_response", "YOUR_RESPONSE_HASH_KEY");
        intent.putExtra("customerName", customerName);
        intent.putExtra("customerEmailID", customerEmail);
        intent.putExtra("customerMobileNo", customerPhoneNum);
        intent.putExtra("billingAddress", billingAddress);
        intent.putExtra("ru", url);
        startActivityForResult(intent, 1);
    }

    @SuppressLint("SimpleDateFormat")
    void doNetBankingPayment() {
        LogUtil.debug("doNetBankingPayment");
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        String date_ = input.format(date);
        LogUtil.debug("date = " + date_);
        String customerName = prefs.getFirstName();
        String customerEmail = prefs.getEmail();
        String customerPhoneNum = prefs.getMobile();

        String billingAddress = prefs.getCity();
        String url = "https://payment.atomtech.in/mobilesdk/param";
        Intent intent = new Intent(getActivity(), PayActivity.class);

        intent.putExtra("merchantId", "YOUR_MERCHANT_ID");
        intent.putExtra("txnscamt", "0");
        intent.putExtra("loginid", "YOUR_MERCHANT_ID");
        intent.putExtra("password", "YOUR_PASSWORD");
        intent.putExtra("prodid", "YOUR_PRODUCT_ID");
        intent.putExtra("txncurr", "INR");
        intent.putExtra("clientcode", "YOUR_CLIENT_CODE");
        intent.putExtra("custacc", "YOUR_CUSTOMER_ACCOUNT");

        intent.putExtra("amt", billPayAmount);
        intent.putExtra("txnid", getTransactionID());
        intent.putExtra("date", date_);
        intent.putExtra("discriminator", discriminator);

        intent.putExtra("signature_request", "YOUR_REQUEST_HASH_KEY");
        intent.putExtra("signature_response", "YOUR_RESPONSE_HASH_KEY");
        intent.putExtra("customerName", customerName);
        intent.putExtra("customerEmailID", customerEmail);
        intent.putExtra("customerMobileNo", customerPhoneNum);
        intent.putExtra("billingAddress", billingAddress);
        intent.putExtra("ru", url);
        startActivityForResult(intent, 1);
    }

    @SuppressLint("SimpleDateFormat")
    private String getTransactionID() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        String transactionId = sdf.format(date);
        LogUtil.debug("Transaction Id = " + transactionId);
        return String.valueOf(transactionId);
    }

    /**
     * Posts the merged payment record. Only a "success" status shows the toast and refreshes the
     * bill list; any other status is ignored, and JSON errors are only printed.
     */
    private void saveBillPayment() {
        SaveBillPaymentService.getInstance(getActivity()).saveBillPayment(getSaveBillParams(), new RequestCallBack() {
            @Override
            public void onSuccess(Object obj) {

                JSONObject result = null;
                try {
                    result = (JSONObject) obj;


                    if (result.get("status").equals("success")) {
                        Toast.makeText(getActivity(), "Bill Payment Success", Toast.LENGTH_SHORT).show();
                        getPendingBillItem();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }


            }
        });

    }

    /**
     * Combines the gateway response (mmp_txn, discriminator, CardNumber, date, and its amt sent as
     * "amount") with local values (flat id, comment, item id, and the due amount sent as "amt"). A
     * key missing from responseParams is put as null.
     */
    private HashMap<String, String> getSaveBillParams() {
        HashMap<String, String> param = new HashMap<>();
        param.put("flat_id", flat_id);
        param.put("mmp_txn", responseParams.get("mmp_txn"));
        param.put("discriminator", responseParams.get("discriminator"));
        param.put("comment", billComment);
        param.put("amount", responseParams.get("amt"));
        param.put("amt", billAmount);
        param.put("date:", responseParams.get("date"));
        param.put("item_id", billId);
        param.put("CardNumber", responseParams.get("CardNumber"));


        LogUtil.debug("parmas = " + param);
        return param;
    }


    @SuppressLint("DefaultLocale")
    private String getFormattedAmount(Double amt) {
        String formattedAmount = "";
        try {
            // Locale.US forces a dot as the decimal separator, which Double.parseDouble on the
            // next line requires.
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            String amount = df.format(amt);
            double amnt = Double.parseDouble(amount);
            formattedAmount = String.format(Locale.US, "%.2f", amnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedAmount;
    }

    private RecyclerView pendingBillItemRecycler;
    private PendingBillItemRecyclerAdapter pendingBillItemRecyclerAdapter;
    /**
     * Filled in place by saveDataToList and shared with the adapter; showDialog and doPayment
     * index into it by adapter position.
     */
    List<PendingBillDetail> pendingBillDetails;
    String paymentMode;
    List<String> paymentModeList;
    String flat_id;
    private RelativeLayout relativeLayout;
    /**
     * Collects gateway response pairs across payments; new values overwrite old keys, but keys are
     * never cleared, so a key absent from a later response keeps its earlier value.
     */
    private HashMap<String, String> responseParams;
    String billId = "";
    String billAmount = "";
    String billPayAmount = "";
    String billComment = "";
    /**
     * Empty means no payment mode chosen yet; it is set only through setDiscriminator.
     */
    private String discriminator = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is used by both payment launches. resultCode is not read, and the outcome
        // comes only from the f_code response value.
        if (requestCode == 1) {
            if (intent != null) {
                String result = intent.getStringExtra("status");
                String[] responseKeyArray = intent.getStringArrayExtra("responseKeyArray");
                String[] responseValueArray = intent.getStringArrayExtra("responseValueArray");
                if (responseKeyArray != null && responseValueArray != null) {
                    // Keys and values are paired by index, so the value array must be at least as
                    // long as the key array.
                    for (int i = 0; i < responseKeyArray.length; i++) {
                        System.out.println(
                                "  " + i + " resKey : " + responseKeyArray[i] + " resValue : " + responseValueArray[i]);
                        responseParams.put(responseKeyArray[i], responseValueArray[i]);
                    }
                    // Only f_code "success_00", compared without case, counts as success; the
                    // payment is saved only when the user closes the success dialog.
                    if (responseParams.get("f_code").equalsIgnoreCase("success_00")) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_payment_success);
                        // Not cancelable, so the close button is the only way out and, on success,
                        // the only path to saveBillPayment.
                        dialog.setCancelable(false);

                        Button btn_close_dialog = dialog.findViewById(R.id.close_dialog);

                        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // saveBillPayment reads responseParams, filled just above,
                                // together with the bill id, due amount and comment stored before
                                // launch.
                                saveBillPayment();


                            }
                        });
                        dialog.show();


                    } else {
                        LogUtil.debug("Payment Response = " + responseParams.get("f_code"));
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_payment_failed);
                        dialog.setCancelable(false);

                        Button btn_close_dialog = dialog.findViewById(R.id.close_dialog);

                        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }


                }
                // Shown whenever an intent comes back, even if the response arrays were missing.
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds a new adapter to the shared pendingBillDetails list, so later in-place changes to that
     * list appear after notifyDataSetChanged.
     */
    private void setRecyclerView() {
        pendingBillItemRecyclerAdapter = new PendingBillItemRecyclerAdapter(context, pendingBillDetails);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(context);
        pendingBillItemRecycler.setLayoutManager(recyclerLayoutManager);
        pendingBillItemRecycler.setHasFixedSize(true);
        pendingBillItemRecycler.setAdapter(pendingBillItemRecyclerAdapter);
    }

    /**
     * On "success", parses the "data" string into PendingBillDetail objects. The TypeToken is
     * needed because Gson cannot recover the list's element type otherwise. Any exception, such as
     * a missing key, is printed and leaves the current list as it was.
     */
    private void getPendingBillItem() {
        if (!isOnline())
            return;
        PendingBillItemService.getInstance(getActivity()).getPendingBill(getBillParams(), new RequestCallBack() {
            @Override
            public void onSuccess(Object obj) {

                JSONObject result = null;
                try {
                    result = (JSONObject) obj;
                    String status = result.getString("status");

                    if (status.equalsIgnoreCase("success")) {
                        final Type pendingBillDetailList = new TypeToken<List<PendingBillDetail>>() {
                        }.getType();
                        List<PendingBillDetail> pendingBillList = new Gson().fromJson(result.getString("data"), pendingBillDetailList);
                        saveDataToList(pendingBillList);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });

    }

    /**
     * Replaces the list contents in place instead of assigning a new list, because the adapter
     * holds this instance. The whole pending-bill section is hidden when no bills remain.
     */
    private void saveDataToList(List<PendingBillDetail> pendingBillList) {
        pendingBillDetails.clear();
        LogUtil.debug("Show size = " + pendingBillList.size());
        pendingBillDetails.addAll(pendingBillList);
        pendingBillItemRecyclerAdapter.notifyDataSetChanged();
        if (pendingBillDetails.size() > 0) {
            LogUtil.debug("Show recyclerView");

            relativeLayout.setVisibility(View.VISIBLE);
        } else
            relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the first returned announcement. An empty result changes nothing, so the layout
     * keeps whatever visibility it had before.
     */
    private void processGetAnnouncement() {
        if (!isOnline())
            return;
        HomePageService.getInstance(getActivity()).getAnnouncement(getParams(), new RequestCallBackList() {
            @Override
            public void onSuccess(List list) {
                if (list.size() > 0) {
                    announcementLayout.setVisibility(View.VISIBLE);
                    tvAnnouncementTitle.setText(((AnnouncementDetail) list.get(0)).subject);
                    // Removes each blank-line pair outright instead of collapsing it; "a\n\nb"
                    // becomes "ab".
                    tvAnnouncementData.setText(((AnnouncementDetail) list.get(0)).content.replace("\n\n", ""));

                    // The session list is replaced so that AnnouncementList, opened from this
                    // layout, shows the same announcements that were fetched here.
                    session.getAnnouncementDetailList().clear();
                    session.setAnnouncementDetailList(list);
                    announcementLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent announcementIntent = new Intent(getActivity(), AnnouncementList.class);
                            startActivity(announcementIntent);
                        }
                    });
                }
            }
        });
    }

    private HashMap<String, String> getBillParams() {
        HashMap<String, String> param = new HashMap<>();
        param.put("flat_id", prefs.getFlat_id());
        return param;
    }

    /**
     * Builds a query string of the form "?<parent key>=<parent id>&<status key>=Y"; the values are
     * concatenated without URL encoding.
     */
    private String getParams() {
        String params = "";
        params += "?" + ParamUtils.parent + "=" + prefs.getParentId();
        params += "&" + ParamUtils.status + "=" + "Y";
        return params;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // The tab icons select ViewPager pages 4, 3, 1 and 5. The poll and bill icons instead open
        // their own activities through the shared intent field.
        switch (v.getId()) {
            case R.id.home_iv_calendar:
                parentViewPager.setCurrentItem(4, true);
                break;
            case R.id.home_iv_message:
                parentViewPager.setCurrentItem(3, true);
                break;
            case R.id.home_iv_neighbour:
                parentViewPager.setCurrentItem(1, true);
                break;
            case R.id.home_iv_complaint:
                parentViewPager.setCurrentItem(5, true);
                break;
            case R.id.home_iv_poll:
                intent = new Intent(getActivity(), PollsActivity.class);
                startActivity(intent);
                break;
            case R.id.home_iv_bill:
                intent = new Intent(getActivity(), BillPaymentActivity.class);
                startActivity(intent);
                break;
        }
    }

}
