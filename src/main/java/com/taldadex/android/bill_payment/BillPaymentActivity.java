/*
 * Lists the flat's bills and hosts the bill tab fragment. It also turns a payment result into a
 * saved payment. onActivityResult copies the returned key/value arrays into responseParams. When
 * f_code shows success, saveBillPayment posts the params built by getPaymentParams, which come
 * from responseParams and the static bill fields. On a success reply it calls getBill, which
 * refetches the bills. saveDataToList then drops "unapprove" entries and refreshes the adapter.
 * The adapter wraps the same billPaymentData list that saveDataToList refills, so setDataToViews
 * must run before any refresh.
 */
package com.taldadex.android.bill_payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import module.adapter.BillListRecyclerAdapter;
import module.base.BaseActivity;
import module.bin.BillPayment.BillPaymentData;
import module.service.BillPaymentService;
import module.service.RequestCallBack;
import module.service.SaveBillPaymentService;
import module.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BillPaymentActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView billListRecyclerView;

    /**
     * getPaymentParams reads billAmount, billId and billComment. Because they are static, their
     * values outlive any one activity instance.
     */
    public static String billAmount = "";
    public static String billId = "";
    public static String billComment = "";
    public static String billPayAmount = "";
    BillListRecyclerAdapter billListRecyclerAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * The adapter is built on this exact list instance, so it must be cleared and refilled in
     * place, not replaced, for notifyDataSetChanged to show the new rows.
     */
    List<BillPaymentData> billPaymentData;
    private ImageView ivActionbarMenu;
    private ImageView ivActionbarBack;
    private TextView tvActionbarTitle;
    private TextView tvNoBill;
    private ImageView ivActionbarSearch;
    /**
     * onActivityResult fills this map with the gateway's response, and getPaymentParams reads it.
     * Each key is overwritten by the next result, but the map is never cleared here.
     */
    HashMap<String, String> responseParams;
    String flat_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment);

        // The fragment is added only on first creation. After a recreate, the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.bill_activity_frame, new BillPaymentFragment()).commit();
        }

        initViews();
        // Must follow initViews, which creates the RecyclerView and the billPaymentData list that
        // the adapter wraps.
        setDataToViews();
    }

    private void initViews() {
        billListRecyclerView = findViewById(R.id.bill_list_recyclerView);
        ivActionbarMenu = findViewById(R.id.actionbar_menu);
        ivActionbarBack = findViewById(R.id.actionbar_back);
        ivActionbarSearch = findViewById(R.id.actionbar_search);
        tvActionbarTitle = findViewById(R.id.actionbar_title);
        tvNoBill = findViewById(R.id.tv_no_bill);

        ivActionbarSearch.setVisibility(View.GONE);
        ivActionbarBack.setVisibility(View.VISIBLE);
        ivActionbarMenu.setVisibility(View.GONE);

        tvActionbarTitle.setText("Bill Management");

        ivActionbarBack.setOnClickListener(this);

        billPaymentData = new ArrayList<BillPaymentData>();

        responseParams = new HashMap<String, String>();

        // The same flat id is sent with the bill fetch and with the payment save.
        flat_id = prefs.getFlat_id();
    }

    /**
     * Fetches the flat's bills. If the reply's status is "success" (any case), the "data" JSON
     * array is parsed into BillPaymentData objects and handed to saveDataToList. Any other status
     * is ignored, and exceptions are only printed.
     */
    private void getBill() {
        try {
            LogUtil.debug("flat_id = "+flat_id);
            BillPaymentService.getInstance(BillPaymentActivity.this).billPayment(flat_id, new RequestCallBack() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        JSONObject jsonobject = (JSONObject) response;
                        if (jsonobject.getString("status").equalsIgnoreCase("success")) {
                            // The anonymous TypeToken subclass captures the generic type
                            // List<BillPaymentData>, which Gson needs and a plain class literal
                            // cannot express.
                            Type type = new TypeToken<List<BillPaymentData>>() {
                            }.getType();
                            List<BillPaymentData> posts = new Gson().fromJson(jsonobject.getString("data"), type);
                            LogUtil.debug("Total Size = "+posts.size());
                            saveDataToList(posts);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gateway values and bill values go under separate keys: "amount" carries the gateway's "amt",
     * "amt" carries billAmount, and "discriminator" is always "NB".
     */
    private HashMap<String, String> getPaymentParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("flat_id", flat_id);
        params.put("mmp_txn", responseParams.get("mmp_txn"));
        params.put("discriminator", "NB");
        params.put("comment", billComment);
        params.put("amount", responseParams.get("amt"));
        params.put("amt", billAmount);
        params.put("date:", responseParams.get("date"));
        params.put("item_id", billId);

        LogUtil.debug("parmas = " + params);

        return params;
    }

    /**
     * Keeps every bill whose status is not "unapprove" (any case), in server order. j always
     * equals the list size, so add(j, …) appends. For example, statuses [approve, unapprove, paid]
     * keep items 0 and 2 and hide tvNoBill, while an all-"unapprove" reply shows tvNoBill.
     */
    private void saveDataToList(List<BillPaymentData> posts) {
        int j=0;
        billPaymentData.clear();

        for (int i = 0; i < posts.size(); i++) {
            if(posts.get(i).status.equalsIgnoreCase("unapprove")){
                LogUtil.debug("Bill No = "+posts.get(i).bill_no+" Position = "+i);
            }else {
                billPaymentData.add(j, posts.get(i));
                j++;
            }

        }
        if(billPaymentData.size()>0) {
            LogUtil.debug("Size = "+billPaymentData.size());
            billListRecyclerAdapter.notifyDataSetChanged();
            tvNoBill.setVisibility(View.GONE);
        }else{
            LogUtil.debug("Size = "+billPaymentData.size());
            tvNoBill.setVisibility(View.VISIBLE);
        }

    }

    private void setDataToViews() {

        LogUtil.debug("billpayment size in activity = "+billPaymentData.size());
        billListRecyclerAdapter = new BillListRecyclerAdapter(this, billPaymentData);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        billListRecyclerView.setLayoutManager(linearLayoutManager);
        billListRecyclerView.setAdapter(billListRecyclerAdapter);
    }

    /**
     * Posts the payment, and on a reply whose status equals "success" exactly (case-sensitive)
     * shows a toast and reloads the bill list. Other replies do nothing.
     */
    private void saveBillPayment() {
        SaveBillPaymentService.getInstance(BillPaymentActivity.this).saveBillPayment(getPaymentParams(), new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = (JSONObject) response;
                try {
                    if (object.get("status").equals("success")) {
                        Toast.makeText(BillPaymentActivity.this, "Bill Payment Success", Toast.LENGTH_SHORT).show();
                        getBill();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow registers this listener, so it is the only case handled.
        switch (view.getId()) {
            case R.id.actionbar_back:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 1 with a non-null result Intent. Other results pass through
        // untouched.
        if (requestCode == 1 && data != null) {
            String status = data.getStringExtra("status");
            String[] responseKeyArray = data.getStringArrayExtra("responseKeyArray");
            String[] responseValueArray = data.getStringArrayExtra("responseValueArray");

            if (responseKeyArray != null && responseValueArray != null) {
                // Keys and values are paired by index and the loop runs over the key array. The
                // value array must be at least as long, or an ArrayIndexOutOfBoundsException is
                // thrown.
                for (int i = 0; i < responseKeyArray.length; i++) {
                    System.out.println("  " + i + " resKey : " + responseKeyArray[i] + " resValue : " + responseValueArray[i]);
                    responseParams.put(responseKeyArray[i], responseValueArray[i]);
                }
                // The payment gateway reports a successful payment with f_code "success_00"
                if ("success_00".equalsIgnoreCase(responseParams.get("f_code"))) {
                    saveBillPayment();
                }else {

                    // Any other f_code is only logged, and no payment is saved.
                    LogUtil.debug("Payment Response = "+responseParams.get("f_code"));
                }
            }

            // The gateway's status text is shown even when the arrays are missing or the payment
            // failed.
            Toast.makeText(this, status, Toast.LENGTH_LONG).show();
        }
    }

}
