/*
 * Shows pending bills, each row with the bill name, its due amount in two-decimal form and a Pay
 * button. The adapter doesn't handle the payment itself. It forwards the click and the row's
 * current position to a listener set through setOnButtonClickListener.
 */
package module.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taldadex.android.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import module.bin.pendingBill.PendingBillDetail;

public class PendingBillItemRecyclerAdapter extends RecyclerView.Adapter<PendingBillItemRecyclerAdapter.ViewHolder> {

    private static final String TAG = "PendingBillItemRecycler";
    Context context;
    List<PendingBillDetail> pendingBillDetails;
    /**
     * Optional; while it is null, Pay clicks do nothing.
     */
    private OnButtonClickListener onButtonClickListener;

    public PendingBillItemRecyclerAdapter(Context context, List<PendingBillDetail> pendingBillDetails) {
        this.context = context;
        this.pendingBillDetails = pendingBillDetails;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pending_bill_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder: " + pendingBillDetails.get(position).bill_name);
        viewHolder.tvBillName.setText(pendingBillDetails.get(position).bill_name);
        viewHolder.tvAmount.setText(getFormattedAmount(pendingBillDetails.get(position).due_amount));
        viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    // The position is read when the button is pressed, not at bind time, so it
                    // reflects any moves since binding.
                    onButtonClickListener.onButtonClicked(v, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pendingBillDetails.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvBillName;
        TextView tvAmount;
        Button btnPay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvBillName = itemView.findViewById(R.id.tv_billname);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            btnPay = itemView.findViewById(R.id.btnPay);
        }
    }

    @SuppressLint("DefaultLocale")
    private String getFormattedAmount(Double amount) {
        try {
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            amount = Double.parseDouble(df.format(amount));
            return String.format(Locale.US, "%.2f", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Can be set or replaced after rows are bound, because the click handler reads the field when
     * pressed.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onButtonClicked(View view, int position);
    }
}
