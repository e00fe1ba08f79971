/*
 * Loads one order's items and lets the user save an item's document. The order id from the intent
 * goes to the order-history endpoint. The JSON "data" array is parsed into OrderHistoryItemDetail
 * objects that feed the list adapter. A click stores the item's document path in a field. Then it
 * either downloads at once, when storage permission is already held, or leaves the download to
 * onRequestPermissionsResult. The download streams the file on an AsyncTask and reports the result
 * with a toast.
 */
package com.taldadex.android.orders;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import module.adapter.OrderHistoryItemsRecyclerAdapter;
import module.base.BaseActivity;
import module.bin.OrderHistoryItemDetail;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.blu.ServerHelper;
import module.permission.PermissionUtility;
import module.service.OtherService;
import module.service.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the items of one past order, whose id comes as the extra order_id. An approved item's
 * download icon saves its document in the app's document folder.
 */
public class OrderHistoryItemDetailActivity extends BaseActivity {

    private RecyclerView itemsRecyclerView;
    private List<OrderHistoryItemDetail> orderHistoryItemDetailList;
    /**
     * Shared between the click handler and onRequestPermissionsResult. It holds the path of the
     * last clicked item.
     */
    private String document;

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
        // When the base activity's online check fails, no request is made and the list stays
        // empty.
        if (!isOnline())
            return;

        // A single key=value pair. The service call below prefixes it with ? to form the query
        // string.
        String params = ParamUtils.order_id + "=" + orderId;
        OtherService.getInstance(this).getStringArray("?" + params, ServerHelper.ORDER_HISTORY_ITEMS, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;

                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds OrderHistoryItemDetail objects instead of generic maps.
                    Type itemsType = new TypeToken<ArrayList<OrderHistoryItemDetail>>() {
                    }.getType();
                    // A missing "data" key throws JSONException. That is caught below, so no
                    // adapter is set and the list stays blank.
                    orderHistoryItemDetailList = new Gson().fromJson(jsonObject.get("data").toString(), itemsType);

                    OrderHistoryItemsRecyclerAdapter adapter = new OrderHistoryItemsRecyclerAdapter(OrderHistoryItemDetailActivity.this, orderHistoryItemDetailList);
                    adapter.setMyOnClickListener(new OrderHistoryItemsRecyclerAdapter.MyOnClickListener() {
                        @Override
                        public void onMyClick(View v, int position) {
                            // kept for onRequestPermissionsResult when the storage permission is asked first
                            document = orderHistoryItemDetailList.get(position).document;
                            // When the check returns false, the download can start only from
                            // onRequestPermissionsResult below.
                            if (PermissionUtility.checkStoragePermission(OrderHistoryItemDetailActivity.this))
                                downloadDocument();
                        }
                    });
                    itemsRecyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Downloads only for the storage request code, a non-empty result array (it can be empty
        // when the request is interrupted), and a granted first result. The file chosen is the
        // last one stored in document.
        if (requestCode == PermissionUtility.REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            downloadDocument();
    }

    /** Copies the chosen item's document into AppUtility.documentPath under its own file name. */
    private void downloadDocument() {
        // Copied into a final local, so the background task downloads the path chosen at start
        // even if another click changes the field meanwhile.
        final String name = document;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                File directory = new File(AppUtility.documentPath);
                // Creates any missing parent folders; the result is ignored. If the folder can't
                // be made, opening the output stream throws and the task returns false.
                directory.mkdirs();
                // Try-with-resources closes both streams even when the copy fails. new
                // File(name).getName() keeps only the last path segment, so "docs/a.pdf" is saved
                // as "a.pdf".
                try (InputStream in = new URL(ServerHelper.DOCUMENT_BASE_PATH + name).openStream();
                     OutputStream out = new FileOutputStream(new File(directory, new File(name).getName()))) {
                    byte[] data = new byte[1024];
                    // read returns -1 at the end of the stream. Only count bytes are written
                    // because the last chunk is usually partial: a 2500-byte file copies as 1024,
                    // 1024 and 452.
                    for (int count; (count = in.read(data)) != -1; )
                        out.write(data, 0, count);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any network or file error ends here, and the user sees the same "Server
                    // error" toast.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // Runs on the main thread, so showing a Toast here is allowed.
                Toast.makeText(OrderHistoryItemDetailActivity.this, done ? "Document downloaded" : "Server error", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
