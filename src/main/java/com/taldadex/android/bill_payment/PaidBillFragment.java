/*
 * Shows the flat's paid bills. It fetches all bills, keeps those with status "approve" and a paid
 * amount that is non-zero after rounding to two decimals, then refreshes the adapter. The fetch
 * runs in onCreateView and again whenever the page becomes visible. Results are written into the
 * list the adapter was built on.
 */
package com.taldadex.android.bill_payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import module.adapter.PaidBillRecyclerAdapter;
import module.base.BaseFragment;
import module.bin.BillPayment.BillPaymentData;
import module.service.BillPaymentService;
import module.service.RequestCallBack;
import module.utils.LogUtil;

import org.json.JSONObject;

public class PaidBillFragment extends BaseFragment {

    private PaidBillRecyclerAdapter billListRecyclerAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Shared with the adapter, so saveDataToList refills this instance in place.
     */
    private List<BillPaymentData> billPaymentData;
    View view;
    private RecyclerView paidBillRecyclerView;
    private String flat_id;

    public PaidBillFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_paid_bill, container, false);

        initView();
        // The adapter is only created in setDataToViews, so saveDataToList relies on the response
        // arriving after that call has returned.
        getBill();
        setDataToViews();


        return view;
    }

    private void initView(){

        paidBillRecyclerView = view.findViewById(R.id.paid_bill_recyclerView);
        billPaymentData = new ArrayList<BillPaymentData>();

        flat_id = prefs.getFlat_id();

    }

    private void getBill(){

        try{
            LogUtil.debug("flat_id = "+flat_id);
            BillPaymentService.getInstance(getActivity()).billPayment(flat_id, new RequestCallBack() {
                @Override
                public void onSuccess(Object response) {

                    try{

                        JSONObject jsonobject = (JSONObject)response;
                        if(jsonobject.getString("status").equalsIgnoreCase("success")){
                            Type type = new TypeToken<List<BillPaymentData>>(){}.getType();
                            List<BillPaymentData> posts = new Gson().fromJson(jsonobject.getString("data"), type);
                            LogUtil.debug("Total Size = "+posts.size());
                            saveDataToList(posts);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: "approve" with paid_amount 12.5 formats to "12.50" and is kept. "approve" with
     * 0.004 formats to "0.00" and is skipped, as is any bill with another status. If nothing
     * matches, the adapter is not notified.
     */
    private void saveDataToList(List<BillPaymentData> posts) {
        int j=0;
        billPaymentData.clear();
        for (int i = 0; i < posts.size(); i++) {
            if(posts.get(i).status.equalsIgnoreCase("approve") && !getFormattedAmount(posts.get(i).paid_amount).equalsIgnoreCase("0.00")){
                billPaymentData.add(j, posts.get(i));
                j++;
            }else{
                LogUtil.debug("unpaid Bill No = "+posts.get(i).bill_no+" Position = "+i);
            }
        }

        if(billPaymentData.size()>0) {
            LogUtil.debug("Size in paidbillfragment = "+billPaymentData.size());
            billListRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refetches the bills each time this page is shown to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            getBill();
        }
    }

    private void setDataToViews(){
        LogUtil.debug("billpayment size in paidbillfragment = "+billPaymentData.size());
        billListRecyclerAdapter = new PaidBillRecyclerAdapter(getActivity(), billPaymentData);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        paidBillRecyclerView.setLayoutManager(linearLayoutManager);
        paidBillRecyclerView.setAdapter(billListRecyclerAdapter);
    }

    @SuppressLint("DefaultLocale")
    private String getFormattedAmount(Double amount){

        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        amount = Double.parseDouble(decimalFormat.format(amount));
        return String.format(Locale.US, "%.2f", (amount));
    }
}
