/*
 * Shows the current user's verification orders in a list fetched from the GUEST_TRANSACTIONS
 * endpoint, using the user id stored in ApplicationPrefs. onCreate binds the views and attaches
 * the adapter to orderHistoryDetailList, then calls fetchOrders, which refills that same list in
 * place and tells the adapter to redraw. Through the adapter's callbacks, tapping a row opens the
 * order detail, another action asks the server to resend an invoice, and a third starts
 * AddWorkerActivity for a result. An OK result from that screen calls fetchOrders again.
 */
package com.taldadex.android.independent_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldadex.android.R;
import com.taldadex.android.orders.OrderHistoryItemDetailActivity;
import com.taldadex.android.search.AddWorkerActivity;
import com.taldadex.android.search.SearchActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import module.adapter.VerificationOrdersAdapter;
import module.bin.verificationOrder.Data;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class VerificationOrdersActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list object, so it must be changed in place with clear and
     * addAll and never reassigned, or the adapter would keep drawing the old list.
     */
    private List<Data> orderHistoryDetailList = new ArrayList<>();
    private VerificationOrdersAdapter mAdapter;
    /**
     * Matched in onActivityResult so that only results from the add-worker screen trigger a
     * refresh.
     */
    private static final int REQUEST_ADD_WORKER = 1010;

    @BindView(R.id.actionbar_menu)
    ImageView mIVMenu;
    @BindView(R.id.actionbar_back)
    ImageView mIVBack;
    @BindView(R.id.actionbar_search)
    ImageView mIVSearch;
    @BindView(R.id.actionbar_title)
    TextView mTitle;
    @BindView(R.id.rv_verification_orders)
    RecyclerView mVerificationOrdersView;
    @BindView(R.id.tv_no_orders)
    TextView mNoOrderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_orders);
        // Must come after setContentView because binding looks the views up in the inflated
        // layout; the view fields are null until this call.
        ButterKnife.bind(this);

        mIVBack.setVisibility(View.VISIBLE);
        mIVMenu.setVisibility(View.GONE);
        mIVSearch.setVisibility(View.GONE);

        // The adapter must exist before fetchOrders runs, because the fetch callback calls
        // mAdapter.notifyDataSetChanged.
        setupRecyclerView();

        fetchOrders();
    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mVerificationOrdersView.setLayoutManager(mLayoutManager);

        mAdapter = new VerificationOrdersAdapter(this, orderHistoryDetailList, mNoOrderView);

        mVerificationOrdersView.setAdapter(mAdapter);

        mAdapter.setMyOnClickListener(new VerificationOrdersAdapter.MyOnClickListener() {
            @Override
            public void onMyClick(View v, int position) {
                Intent intent = new Intent(VerificationOrdersActivity.this, OrderHistoryItemDetailActivity.class);
                // position indexes orderHistoryDetailList, the list the adapter draws from, so the
                // tapped row's id becomes the order id extra.
                intent.putExtra(ParamUtils.order_id, orderHistoryDetailList.get(position).getId().get$id());
                VerificationOrdersActivity.this.startActivity(intent);
            }

            @Override
            public void sendInvoice(Data order) {
                // Builds a query of the form ?<transaction_id key>=<order id>, so the order's own
                // id is sent as the transaction id.
                String mURLString = "?"
                        + ParamUtils.transaction_id + "=" + order.getId().get$id();

                OtherService.getInstance(VerificationOrdersActivity.this).getStringObjectMultiPart(mURLString, ServerHelper.GUEST_RESEND_INVOICE, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject mResponse = (JSONObject) data;

                        try {
                            // Status is compared case-insensitively. Any other status shows the
                            // first entry of message.msg. If a key is missing, the JSONException
                            // is only printed and no toast appears.
                            if (mResponse.getString("status").equalsIgnoreCase("success")){
                                Toast.makeText(getApplicationContext(),"Invoice has been sent on your mail.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(),mResponse.getJSONObject("message").getJSONArray("msg").getString(0), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void addWorker(Data order) {
                Intent addWorkerIntent = new Intent(VerificationOrdersActivity.this, AddWorkerActivity.class);
                addWorkerIntent.putExtra("is_for_order",true);
                // Started for a result so that onActivityResult can refresh the list. Only the
                // is_for_order flag is passed, not the order itself.
                startActivityForResult(addWorkerIntent,REQUEST_ADD_WORKER);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not just once in onCreate.
        mTitle.setText("Verification Orders");
    }

    private void fetchOrders() {
        // Builds ?<user_id key>=<stored id>. The id is read from ApplicationPrefs on each call, so
        // every fetch uses the current value.
        String mURLString = "?"
                + ParamUtils.user_id + "=" + ApplicationPrefs.getInstance(getApplicationContext()).getUserId();

        OtherService.getInstance(VerificationOrdersActivity.this).getStringObjectMultiPart(mURLString, ServerHelper.GUEST_TRANSACTIONS, new RequestCallBack() {
            @Override
            public void onSuccess(Object data) {
                JSONObject mResponse = (JSONObject) data;

                try {
                    if (mResponse.getString("status").equalsIgnoreCase("success")){
                        Type listType = new TypeToken<ArrayList<Data>>(){}.getType();

                        // The list is cleared only on a success status, so an error response
                        // leaves the previous rows on screen.
                        orderHistoryDetailList.clear();

                        // The data field is turned back into a string and parsed by Gson into a
                        // list of Data. The TypeToken supplies the element type, which generics
                        // erase at runtime.
                        List<Data> orderList = new Gson().fromJson(mResponse.get("data").toString(), listType);

                        orderHistoryDetailList.addAll(orderList);

                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(),mResponse.getJSONObject("message").getJSONArray("msg").getString(0), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @OnClick({R.id.actionbar_back, R.id.actionbar_search})
    public void onClick(View view){
        // Both action-bar icons share this handler, and the switch picks the action by view id.
        switch (view.getId()){
            case R.id.actionbar_back:
                onBackPressed();
                break;

            case R.id.actionbar_search:
                startActivity(new Intent(VerificationOrdersActivity.this, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Simply closes the screen; there is no other back handling here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful add-worker result refetches; a cancelled result leaves the list
        // unchanged.
        if (requestCode == REQUEST_ADD_WORKER && resultCode == Activity.RESULT_OK){
            fetchOrders();
        }
    }
}
