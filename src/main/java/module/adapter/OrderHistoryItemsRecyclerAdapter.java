/*
 * Lists the items of one order. Each row shows the description, the first worker's name and ID,
 * and a Completed or Pending status. Completed items other than card verification also show a
 * download icon with its label. The caller's list is shown as given, and only taps on the download
 * icon reach the listener, with the row's current position.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.android.R;

import java.util.List;

import module.bin.OrderHistoryItemDetail;

public class OrderHistoryItemsRecyclerAdapter extends RecyclerView.Adapter<OrderHistoryItemsRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<OrderHistoryItemDetail> orderHistoryItemDetailsList;
    /**
     * Null until setMyOnClickListener runs, and icon taps are ignored until then.
     */
    MyOnClickListener myOnClickListenerInterface;
    private boolean hideButtons = false;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //this method inflates the layout file if we have not created the object of this class
        // 		i.e. there is no recycled view already available
        View v = LayoutInflater.from(context).inflate(R.layout.item_order_history_item_detail, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The list is kept by reference and never copied or changed here. After changing it, the
     * caller has to notify the adapter.
     */
    public OrderHistoryItemsRecyclerAdapter(Context context, List<OrderHistoryItemDetail> orderHistoryItemDetailsList) {
        this.context = context;
        this.orderHistoryItemDetailsList = orderHistoryItemDetailsList;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        OrderHistoryItemDetail orderHistoryItemDetail = orderHistoryItemDetailsList.get(position);
        holder.tvItemDescription.setText(orderHistoryItemDetail.description);

        // Only the first worker is shown. With a null or empty worker list the name and ID views
        // are emptied, so a reused holder shows no other item's worker.
        if (orderHistoryItemDetail.worker_data != null && orderHistoryItemDetail.worker_data.size() > 0) {
            holder.tvEmployerName.setText(orderHistoryItemDetail.worker_data.get(0).name);
            holder.tvEmployerDewiId.setText(orderHistoryItemDetail.worker_data.get(0).dewi_id);
        } else {
            holder.tvEmployerName.setText("");
            holder.tvEmployerDewiId.setText("");
        }

        // A status of "Y" in any case means completed, and every other value is pending. A null
        // approve_status throws, as does a null url_key on a completed item. Every branch sets the
        // icon's visibility so a recycled holder keeps none from its last row.
        if (orderHistoryItemDetail.approve_status.equalsIgnoreCase("Y")) {
            holder.tvStatus.setBackgroundResource(R.drawable.shape_btn_green);
            holder.tvStatus.setText("Completed");
            // Card verification orders have no document to download
            if (!orderHistoryItemDetail.url_key.equalsIgnoreCase("dewi_card_verification")) {
                holder.ivDownloadDocument.setVisibility(View.VISIBLE);
            } else {
                holder.ivDownloadDocument.setVisibility(View.GONE);
            }
        } else {
            holder.tvStatus.setBackgroundResource(R.drawable.shape_btn_orange);
            holder.tvStatus.setText(" Pending ");
            holder.ivDownloadDocument.setVisibility(View.GONE);
        }
        // the icon's word shows and hides with it
        holder.tvDownloadDocument.setVisibility(holder.ivDownloadDocument.getVisibility());


        // Only the icon is clickable, and it is GONE on rows without a document, so taps come only
        // from completed rows. getAdapterPosition is read at tap time and can be
        // RecyclerView.NO_POSITION while an update is pending.
        holder.ivDownloadDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClickListenerInterface != null) {
                    myOnClickListenerInterface.onMyClick(v, holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return orderHistoryItemDetailsList.size();
    }

    public void setMyOnClickListener(OrderHistoryItemsRecyclerAdapter.MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    public interface MyOnClickListener {
        //Interface to send callbacks...
        public void onMyClick(View v, int position);
    }

    /**
     * The row's views are found once per inflated layout, so each bind only sets text, background
     * and visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemDescription, tvEmployerName, tvEmployerDewiId, tvStatus, tvDownloadDocument;
        ImageView ivDownloadDocument;
        CardView mainLayout;

        ViewHolder(View view) {
            super(view);
            mainLayout = (CardView) view.findViewById(R.id.item_order_history_item_detail_layout);
            tvItemDescription = (TextView) view.findViewById(R.id.item_order_history_item_detail_tv_description);
            tvEmployerName = (TextView) view.findViewById(R.id.item_order_history_item_detail_tv_employee);
            tvEmployerDewiId = (TextView) view.findViewById(R.id.item_order_history_item_detail_tv_dewi_id);
            tvStatus = (TextView) view.findViewById(R.id.item_order_history_item_detail_tv_status);
            ivDownloadDocument = (ImageView) view.findViewById(R.id.item_order_history_item_detail_iv_download);
            tvDownloadDocument = (TextView) view.findViewById(R.id.item_order_history_item_detail_tv_download);
        }
    }
}
