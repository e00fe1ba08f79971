/*
 * Binds a list of verification orders, each a Data holding a Transaction, into RecyclerView rows
 * and turns row taps into callbacks. RecyclerView asks getItemCount, which also shows or hides the
 * supplied empty-state view, then onCreateViewHolder inflates a row and onBindViewHolder fills it
 * from the entry at that position. Taps on the row, on its send-invoice text and on its add-worker
 * text all go to one MyOnClickListener set through setMyOnClickListener, and until one is set
 * those taps do nothing.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldadex.android.R;

import java.util.List;

import module.bin.verificationOrder.Data;
import module.bin.verificationOrder.Transaction;

public class
VerificationOrdersAdapter extends RecyclerView.Adapter<VerificationOrdersAdapter.VerificationOrderHolder> {


    /**
     * Null until setMyOnClickListener is called; every click handler checks it first, so taps
     * before then are ignored.
     */
    MyOnClickListener myOnClickListenerInterface;
    private Context context;
    private boolean hideButtons = false;
    /**
     * Held as passed in and read on every count and bind, so the caller's list and this adapter
     * see the same entries.
     */
    private List<Data> orderHistoryDetailList;
    private TextView emptyView;


    class VerificationOrderHolder extends RecyclerView.ViewHolder {
        TextView tvTransactionDate, tvTransactionAmount, tvPaymentFor, tvTransactionID, tvSendInvoice, tvAddWorker;
        View mainLayout;


       public VerificationOrderHolder(View view) {
            super(view);

            tvTransactionDate = view.findViewById(R.id.transaction_date);
            tvTransactionAmount = view.findViewById(R.id.transaction_amount);
            tvPaymentFor = view.findViewById(R.id.transaction_payment_for);
            tvTransactionID = view.findViewById(R.id.transaction_id);
            tvSendInvoice = view.findViewById(R.id.send_invoice);
            tvAddWorker = view.findViewById(R.id.add_worker);

            mainLayout = view;

        }

    }

    public VerificationOrdersAdapter(Context context, List<Data> orderHistoryDetailList, TextView emptyView) {
        this.context = context;
        this.orderHistoryDetailList = orderHistoryDetailList;
        this.emptyView = emptyView;
    }

    @Override
    public VerificationOrdersAdapter.VerificationOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_verification_order, parent, false);
        return new VerificationOrderHolder(view);
    }

    @Override
    public void onBindViewHolder(VerificationOrdersAdapter.VerificationOrderHolder holder, final int position) {
        // Date, amount and payment id come from the nested Transaction, while the payment-for text
        // comes from Data itself.
        final Data data = orderHistoryDetailList.get(position);
        final Transaction transaction = data.getTransaction();

       holder.tvTransactionDate.setText(transaction.getCreatedAt());

        holder.tvTransactionAmount.setText(transaction.getAmount());
        holder.tvPaymentFor.setText(data.getPaymentFor());
        holder.tvTransactionID.setText(transaction.getPaymentId());


            // Add-worker is hidden only when the worker-added flag is "Y" in any case, so "y"
            // hides it while null, "" or "N" shows it; both branches set visibility because a
            // recycled row keeps the previous row's state.
            if (!TextUtils.isEmpty(data.getWorkerAdded()) && data.getWorkerAdded().equalsIgnoreCase("Y")) {
                holder.tvAddWorker.setVisibility(View.GONE);
            } else {
                holder.tvAddWorker.setVisibility(View.VISIBLE);
            }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the value captured at bind time, passed back so the listener can
                // look up the tapped row.
                if (myOnClickListenerInterface != null) {
                    myOnClickListenerInterface.onMyClick(v, position);
                }
            }
        });

        holder.tvSendInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClickListenerInterface != null) {
                    // Hands over the whole Data of this row, captured at bind time, rather than a
                    // position.
                    myOnClickListenerInterface.sendInvoice(data);
                }
            }
        });

        holder.tvAddWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClickListenerInterface != null) {
                    myOnClickListenerInterface.addWorker(data);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // RecyclerView calls this repeatedly, so the empty view follows the list: an empty list
        // shows it and one or more entries hide it.
        if (orderHistoryDetailList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        return orderHistoryDetailList.size();
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    /**
     * Implemented by the screen hosting the list: onMyClick gets the tapped row view and its
     * position, the other two get the row's Data.
     */
    public interface MyOnClickListener {
        public void onMyClick(View v, int pos);

        public void sendInvoice(Data data);

        public void addWorker(Data data);
    }


}
