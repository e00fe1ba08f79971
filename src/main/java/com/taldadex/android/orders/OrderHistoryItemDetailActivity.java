package com.taldadex.android.orders;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.adapter.OrderHistoryItemsRecyclerAdapter;
import module.base.BaseActivity;
import module.bin.OrderHistoryItemDetail;
import module.blu.ParamUtils;
import module.blu.ServerHelper;
import module.service.OtherService;
import module.service.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the items of one past order, whose id comes as the extra order_id.
 */
public class OrderHistoryItemDetailActivity extends BaseActivity {

    private RecyclerView itemsRecyclerView;
    private List<OrderHistoryItemDetail> orderHistoryItemDetailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history_item_detail);

        TextView tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        tvActionbarTitle.setText("Order Items");
        ImageView ivActionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        findViewById(R.id.actionbar_search).setVisibility(View.GONE);
        ivActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        itemsRecyclerView = (RecyclerView) findViewById(R.id.order_history_item_detail_recyclerview);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        processGetOrderItems(getIntent().getStringExtra(ParamUtils.order_id));
    }

    private void processGetOrderItems(String orderId) {
        if (!isOnline())
            return;

        String params = ParamUtils.order_id + "=" + orderId;
        OtherService.getInstance(this).getStringArray("?" + params, ServerHelper.ORDER_HISTORY_ITEMS, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;

                    Type itemsType = new TypeToken<ArrayList<OrderHistoryItemDetail>>() {
                    }.getType();
                    orderHistoryItemDetailList = new Gson().fromJson(jsonObject.get("data").toString(), itemsType);

                    itemsRecyclerView.setAdapter(new OrderHistoryItemsRecyclerAdapter(OrderHistoryItemDetailActivity.this, orderHistoryItemDetailList));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
