/*
 * Shows a flat's unpaid bills in a list and runs a payment for one of them through the payment
 * SDK's PayActivity. Bills are fetched with BillPaymentService, filtered into billPaymentData, and
 * shown by BillListRecyclerAdapter, which shares that same list. A row's button opens a dialog
 * that collects amount, comment and payment mode; doPayment then starts PayActivity with request
 * code 1. onActivityResult copies the gateway's key/value reply into responseParams, and on a
 * success code saveBillPayment reports the payment to the server and reloads the bills. The
 * dialog, doPayment and getParams pass data through fields (discriminator, billPayAmount,
 * billComment, billId, billAmount) rather than through arguments.
 */
package com.taldadex.android.bill_payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.Spinner;
import android.widget.Toast;

import com.atom.mobilepaymentsdk.PayActivity;
import com.taldadex.android.R;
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

import module.adapter.BillListRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.BillPayment.BillPaymentData;
import module.service.BillPaymentService;
import module.service.RequestCallBack;
import module.service.SaveBillPaymentService;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingBillFragment extends BaseFragment {
    private View view;
    private String flat_id;
    private RecyclerView pendingBillRecyclerView;
    /**
     * Shared by reference with the adapter made in setDataToViews, so saveDataToList must change
     * this list in place, never replace it, for notifyDataSetChanged to show new rows.
     */
    private List<BillPaymentData> billPaymentData;
    private BillListRecyclerAdapter billListRecyclerAdapter;
    private LinearLayoutManager linearLayoutManager;
    List<String> paymentModeList;
    String paymentMode;
    /**
     * Filled from the gateway reply in onActivityResult and read by getParams; entries are never
     * removed, so a key missing from a later reply keeps its earlier value.
     */
    private HashMap<String, String> responseParams;
    /**
     * Set in doPayment from the chosen bill; billPayAmount and billComment are set by the dialog's
     * OK button before doPayment runs.
     */
    String billId = "";
    String billAmount = "";
    String billPayAmount = "";
    String billComment = "";
    /**
     * Payment code "CC", "DC" or "NB"; stays "" until a mode is picked and is not reset between
     * dialogs, so a later dialog inherits the last choice.
     */
    private String discriminator = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pending_bill, container, false);
        initView();
        getBill();
        setDataToViews();
        return view;
    }

    void initView(){
        pendingBillRecyclerView = (RecyclerView) view.findViewById(R.id.pending_bill_list_recyclerView);
        billPaymentData = new ArrayList<>();
        responseParams = new HashMap<>();
        // flat_id must be read here, before getBill, because it is the only argument of the bill
        // request.
        flat_id = prefs.getFlat_id();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getBill();
        }
    }

    private void getBill(){
        try{
            LogUtil.debug("flat_id = "+flat_id);
            // Only onSuccess is handled; if status is not "success" or parsing throws, the list
            // keeps its previous contents.
            BillPaymentService.getInstance(getActivity()).billPayment(flat_id, new RequestCallBack() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        List<BillPaymentData> data;
                        JSONObject jsonObject = (JSONObject) object;
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            Gson gson= new Gson();
                            Type type = new TypeToken<List<BillPaymentData>>() {}.getType();
                            // The "data" field is a JSON string parsed by Gson into a list of
                            // BillPaymentData through the TypeToken's generic type.
                            data = gson.fromJson(jsonObject.getString("data"), type);
                            LogUtil.debug("Total Size = "+data.size());
                            saveDataToList(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges the user's inputs with the gateway reply: "amount" carries the gateway's reported
     * amt, "amt" carries the bill's total_amount, and "mmp_txn", "discriminator" and "CardNumber"
     * come from responseParams, so this must run after onActivityResult has filled it.
     */
    private HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("flat_id", flat_id);
        params.put("mmp_txn", responseParams.get("mmp_txn"));
        params.put("discriminator", responseParams.get("discriminator"));
        params.put("comment", billComment);
        params.put("amount", responseParams.get("amt"));
        params.put("amt", billAmount);
        params.put("date:", responseParams.get("date"));
        params.put("item_id", billId);
        params.put("CardNumber", responseParams.get("CardNumber"));
        LogUtil.debug("parmas = " + params);
        return params;
    }

    // Keeps only approved bills on which nothing has been paid yet.
    private void saveDataToList(List<BillPaymentData> data){
        // Cleared first so repeated fetches replace the rows instead of appending duplicates.
        billPaymentData.clear();
        int position=0;
        for (int i = 0; i<data.size(); i++){
            // Paid amounts are compared after rounding to two places, so a paid_amount of 0.004
            // formats as "0.00" and the bill is kept, while 0.01 gives "0.01" and it is dropped.
            if (!data.get(i).status.equalsIgnoreCase("unapprove") && getFormattedAmount(data.get(i).paid_amount).equalsIgnoreCase("0.00")) {
                // position always equals the current size, so each kept bill is appended in the
                // server's order.
                billPaymentData.add(position, data.get(i));
                position++;
            } else {
                LogUtil.debug("Bill No = " + data.get(i).bill_no + " Position = " + i);
            }
        }
        if (billPaymentData.size()>0){
            LogUtil.debug("Size = "+ billPaymentData.size());
        }
        billListRecyclerAdapter.notifyDataSetChanged();
    }

    private void setDataToViews(){
        LogUtil.debug("billpayment size in activity = " + billPaymentData.size());
        // The adapter holds billPaymentData itself, which is why later in-place updates plus
        // notifyDataSetChanged are enough to refresh the view.
        billListRecyclerAdapter = new BillListRecyclerAdapter(getActivity(),billPaymentData);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        pendingBillRecyclerView.setLayoutManager(linearLayoutManager);
        pendingBillRecyclerView.setAdapter(billListRecyclerAdapter);
        // The click position indexes billPaymentData, which showDialog and doPayment read again
        // later.
        billListRecyclerAdapter.setOnButtonClickListener(new BillListRecyclerAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                showDialog(position);
            }
        });
    }

    /**
     * Builds the pay dialog for the bill at position, prefilled with its total_amount; OK only
     * proceeds once amount, comment and a payment mode are all present.
     */
    private void showDialog(final int position){
        paymentModeList = new ArrayList<>();
        // A blank first entry so no mode is chosen initially; selecting it matches no case in
        // setDiscriminator and leaves discriminator unchanged.
        paymentModeList.add("");
        paymentModeList.add("Credit Card");
        paymentModeList.add("Debit Card");
        paymentModeList.add("Net Banking");

        ArrayAdapter<String> paymentModeAdapter = new ArrayAdapter<>(getActivity(),  R.layout.spinner_item,paymentModeList);

        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater li = LayoutInflater.from(getActivity());
        View dialogView = li.inflate(R.layout.custom_dialog, null);
        final EditText etComment = (EditText) dialogView.findViewById(R.id.et_comment);
        final EditText etAmount = (EditText) dialogView.findViewById(R.id.et_amount);
        final Button btnOk = (Button) dialogView.findViewById(R.id.btn_ok);
        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner_payment_mode);
        spinner.setAdapter(paymentModeAdapter);
        // For example, a total_amount of 1500.5 is shown as "1500.50".
        String amount= getFormattedAmount(billPaymentData.get(position).total_amount);
        etAmount.setText(amount);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mode string must match a case label in setDiscriminator exactly to map to a
                // code.
                paymentMode = paymentModeList.get(spinner.getSelectedItemPosition());
                setDiscriminator();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* Do Nothing */ }
        });
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(true);
        final android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        // Added after setText, so the prefilled amount is not validated here; the button's state
        // changes only once the user edits the amount.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An invalid amount greys out and disables OK; a valid one restores the blue
                // colour and enables it.
                boolean isValidAmount = Validation.isValidAmount(etAmount, true);
                if (!isValidAmount) {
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
            public void onClick(View v) {
                LogUtil.debug("setDiscriminator();" + discriminator);
                // Checks run in order amount, comment, payment mode, and the first one missing
                // stops the click.
                if (etAmount.getText().toString().trim().length() == 0) {
                    etAmount.setError("Required");
                    return;
                }

                if (etComment.getText().toString().trim().length() == 0) {
                    etComment.setError("Required");
                    return;
                }

                if (discriminator.equalsIgnoreCase("")){
                    Toast.makeText(getActivity(),"Select Payment Type", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stored in fields because doPayment and the later saveBillPayment read them, not
                // this dialog.
                billPayAmount = etAmount.getText().toString();
                billComment = etComment.getText().toString();
                LogUtil.debug("billPayAmount = " + billPayAmount);
                LogUtil.debug("billComment = " + billComment);
                alert.dismiss();
                doPayment(position);
            }
        });
    }

    /**
     * Maps the spinner's label to the gateway code; a null mode or the blank entry leaves
     * discriminator as it was.
     */
    void setDiscriminator(){
        if (paymentMode == null) {
            return;
        }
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
        }
    }

    private void doPayment(int position){
        // billId and billAmount are kept for getParams, which runs only after the payment returns.
        billId = billPaymentData.get(position)._id.$id;
        billAmount = String.valueOf(billPaymentData.get(position).total_amount);
        // Credit and debit both go through doCardPayment, which sends discriminator as "cardtype";
        // net banking sends it under "discriminator".
        switch (discriminator) {
            case "NB":
                doNetBankingPayment();
                break;
            case "CC":
                doCardPayment();
                break;
            case "DC":
                doCardPayment();
                break;

        }
    }

    @SuppressLint("SimpleDateFormat")
    void doCardPayment() {
        LogUtil.debug("doCardPayment" + discriminator);
        Date currentTime = Calendar.getInstance().getTime();
        // hh is the 12-hour clock with no AM/PM marker, so 14:05:09 is sent as 02:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        String date = sdf.format(currentTime);
        LogUtil.debug("date = " + date);
        Intent mIntent = new Intent(getActivity(), PayActivity.class);
        mIntent.putExtra("merchantId", "YOUR_MERCHANT_ID");
        mIntent.putExtra("txnscamt", "0");
        mIntent.putExtra("loginid", "YOUR_LOGIN_ID");
        mIntent.putExtra("password", "YOUR_PASSWORD");
        mIntent.putExtra("prodid", "YOUR_PRODUCT_ID");
        mIntent.putExtra("txncurr", "INR");
        mIntent.putExtra("clientcode", "YOUR_CLIENT_CODE");
        mIntent.putExtra("custacc", "YOUR_ACCOUNT_NUMBER");
        mIntent.putExtra("channelid", "INT");
        // The amount typed in the dialog is charged, which can differ from the bill's
        // total_amount.
        mIntent.putExtra("amt", billPayAmount);
        // A new ID is made per call from the current time, so two payments started in the same
        // second get the same ID.
        mIntent.putExtra("txnid", getTransactionID());
        mIntent.putExtra("date", date);
        mIntent.putExtra("cardtype", discriminator);
        mIntent.putExtra("cardAssociate", "VISA");
        mIntent.putExtra("surcharge", "YES");
        mIntent.putExtra("signature_request", "YOUR_REQUEST_SIGNATURE_KEY");
        mIntent.putExtra("signature_response", "YOUR_RESPONSE_SIGNATURE_KEY");
        mIntent.putExtra("customerName", prefs.getFirstName());
        mIntent.putExtra("customerEmailID", prefs.getEmail());
        mIntent.putExtra("customerMobileNo", prefs.getMobile());
        mIntent.putExtra("billingAddress", prefs.getCity());
        mIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
        // Request code 1 is the only one onActivityResult handles.
        startActivityForResult(mIntent, 1);
    }

    @SuppressLint("SimpleDateFormat")
    void doNetBankingPayment(){
        LogUtil.debug("doNetBankingPayment");
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        String date = sdf.format(currentTime);
        LogUtil.debug("date = "+date);
        Intent mIntent = new Intent(getActivity(), PayActivity.class);
        mIntent.putExtra("merchantId", "YOUR_MERCHANT_ID");
        mIntent.putExtra("txnscamt", "0");
        mIntent.putExtra("loginid", "YOUR_LOGIN_ID");
        mIntent.putExtra("password", "YOUR_PASSWORD");
        mIntent.putExtra("prodid", "YOUR_PRODUCT_ID");
        mIntent.putExtra("txncurr", "INR");
        mIntent.putExtra("clientcode", "YOUR_CLIENT_CODE");
        mIntent.putExtra("custacc", "YOUR_ACCOUNT_NUMBER");
        mIntent.putExtra("amt", billPayAmount);
        mIntent.putExtra("txnid", getTransactionID());
        mIntent.putExtra("date", date);
        mIntent.putExtra("discriminator", discriminator);
        mIntent.putExtra("signature_request", "YOUR_REQUEST_SIGNATURE_KEY");
        mIntent.putExtra("signature_response", "YOUR_RESPONSE_SIGNATURE_KEY");
        mIntent.putExtra("customerName", prefs.getFirstName());
        mIntent.putExtra("customerEmailID", prefs.getEmail());
        mIntent.putExtra("customerMobileNo", prefs.getMobile());
        mIntent.putExtra("billingAddress", prefs.getCity());
        mIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
        startActivityForResult(mIntent, 1);
    }

    @SuppressLint("SimpleDateFormat")
    private String getTransactionID(){
        Date currentTime = Calendar.getInstance().getTime();
        // Second-resolution timestamp; with 12-hour hh, 2 PM and 2 AM on the same day give the
        // same hour digits, e.g. "20240101020509" for either 14:05:09 or 02:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        String date = sdf.format(currentTime);
        LogUtil.debug("Transaction Id = "+date);
        return String.valueOf(date);
    }

    /**
     * Called only after a successful payment is acknowledged in the success dialog; on a "success"
     * reply it toasts and reloads bills so the paid one drops out of the list.
     */
    private void saveBillPayment(){
        SaveBillPaymentService.getInstance(getActivity()).saveBillPayment(getParams(), new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                JSONObject responseObj =(JSONObject) object;
                try {
                    if(responseObj.get("status").equals("success")){
                        Toast.makeText(getActivity(),"Bill Payment Success",Toast.LENGTH_SHORT).show();
                        getBill();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private String getFormattedAmount(Double amount){
        // Locale.US keeps "." as the decimal separator so Double.parseDouble can read the
        // intermediate string.
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String value = format.format(amount);
        return String.format(Locale.US, "%.2f", Double.parseDouble(value));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded because the adapter issues its own permission requests and expects the
        // results.
        billListRecyclerAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (data != null) {
                String message = data.getStringExtra("status");
                // Keys and values are paired by index; the loop runs over resKey's length,
                // expecting resValue to be at least as long.
                String[] resKey = data.getStringArrayExtra("responseKeyArray");
                String[] resValue = data.getStringArrayExtra("responseValueArray");
                if (resKey != null && resValue != null) {
                    for (int i = 0; i < resKey.length; i++) {
                        System.out.println("  " + i + " resKey : " + resKey[i] + " resValue : " + resValue[i]);
                        responseParams.put(resKey[i], resValue[i]);
                    }
                    // Only f_code "success_00", in any letter case, counts as success; any other
                    // value or a missing key shows the failure dialog.
                    if ("success_00".equalsIgnoreCase(responseParams.get("f_code"))){
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_payment_success);
                        dialog.setCancelable(false);
                        Button cancelDialog = (Button) dialog.findViewById(R.id.close_dialog);
                        cancelDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Saving waits for the user to close the success dialog, and the
                                // dialog cannot be cancelled, so closing it is the only way to
                                // trigger saveBillPayment.
                                saveBillPayment();
                            }
                        });
                        dialog.show();
                    } else {
                        LogUtil.debug("Payment Response = "+ responseParams.get("f_code"));
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_payment_failed);
                        dialog.setCancelable(false);
                        Button cancelDialog = (Button) dialog.findViewById(R.id.close_dialog);
                        cancelDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                // Shown for any returned Intent, even when the key/value arrays are absent.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
