/*
 * Lists past orders by transaction ID and date, and keeps a caller-supplied empty view in step
 * with the list size. getItemCount shows that view when the list is empty and hides it otherwise,
 * so it follows each change the RecyclerView picks up. Taps on a row go to the listener with the
 * row's current position.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.android.R;

import java.util.List;

import module.bin.OrderHistoryDetail;
import module.blu.AppUtility;

public class OrderHistoryRecyclerAdapter extends RecyclerView.Adapter<OrderHistoryRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<OrderHistoryDetail> orderHistoryDetailList;
    MyOnClickListener myOnClickListenerInterface;
    private boolean hideButtons = false;
    /**
     * Owned by the caller and must be non-null, because getItemCount changes its visibility on
     * every call.
     */
    private TextView emptyView;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //this method inflates the layout file if we have not created the object of this class
        // 		i.e. there is no recycled view already available
        View v = LayoutInflater.from(context).inflate(R.layout.item_order_history_list, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The list is kept by reference. The caller changes it and notifies the adapter, and the empty
     * view follows on the next count query.
     */
    public OrderHistoryRecyclerAdapter(Context context, List<OrderHistoryDetail> orderHistoryDetailList, TextView emptyView) {
        this.context = context;
        this.orderHistoryDetailList = orderHistoryDetailList;
        this.emptyView = emptyView;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        OrderHistoryDetail orderHistoryDetail = orderHistoryDetailList.get(position);
        //Setting value to Textview
        holder.tvTransactionID.setText(orderHistoryDetail.transaction_id);
        holder.tvTransactionDate.setText(AppUtility.getConvertedDateOnly(orderHistoryDetail.date_created));

        // A listener is set on each bind and reads getAdapterPosition at tap time. The reported
        // position therefore stays correct after moves, and it is RecyclerView.NO_POSITION while
        // an update is pending.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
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
        // Shows the empty view whenever the list has no entries
        if (orderHistoryDetailList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // RecyclerView calls this during layout and after each notify, which keeps the empty view
        // current. An empty list gives 0 rows and a visible empty view.
        return orderHistoryDetailList.size();
    }

    public void setMyOnClickListener(OrderHistoryRecyclerAdapter.MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    public interface MyOnClickListener {
        //Interface to send callbacks...
        public void onMyClick(View v, int position);
    }

    /**
     * tvStatus is found here, but onBindViewHolder never sets it, so it shows whatever the layout
     * holds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTransactionID, tvTransactionDate, tvStatus;
        LinearLayout mainLayout;

        ViewHolder(View view) {
            super(view);
            tvTransactionID = (TextView) view.findViewById(R.id.item_order_history_list_tv_id);
            tvTransactionDate = (TextView) view.findViewById(R.id.item_order_history_list_tv_date);
            tvStatus = (TextView) view.findViewById(R.id.item_order_history_list_tv_status);
            mainLayout = (LinearLayout) view.findViewById(R.id.item_order_history_list_layout_main);
        }
    }
}
