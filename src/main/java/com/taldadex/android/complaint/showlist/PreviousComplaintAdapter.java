/*
 * Binds past complaints into RecyclerView rows that show the complaint ID, subject and creation
 * date. The adapter reads the caller's list by reference for every bind. Tapping the subject text
 * notifies an optional listener registered through setOnButtonClickListener.
 */
package com.taldadex.android.complaint.showlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.complaint.showlist.model.Datum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PreviousComplaintAdapter extends RecyclerView.Adapter<PreviousComplaintAdapter.PreviousComplaintViewHolder> {
    private Context mCtx;
    private List<Datum> MainModelList;
    private OnButtonClickListener onButtonClickListener;

    public PreviousComplaintAdapter(Context mCtx, List<Datum> MainModelList) {
        this.mCtx = mCtx;
        this.MainModelList = MainModelList;

    }

    @Override
    public PreviousComplaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.previous_complaint, null);
        return new PreviousComplaintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PreviousComplaintViewHolder holder, final int position) {
        Datum MainModel = MainModelList.get(position);

        holder.textComplaintId.setText(MainModel.getComplaintId());
        holder.textComplaintType.setText(MainModel.getSubject());

        // Reads the position when the tap happens rather than when the row was bound, so it
        // follows moves; for a removed row RecyclerView reports NO_POSITION (-1).
        holder.textComplaintType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClickListener != null)
                    onButtonClickListener.onButtonClicked(view, holder.getAdapterPosition());
            }
        });

        // The stored date is a 14-digit year-month-day-hour-minute-second value; only the date
        // part is shown, dash-separated.
        try {
            String input_date=MainModel.getDateCreated();
            // Parsing and formatting both use the device's default time zone, so the day shown
            // matches the day encoded in the stored digits.
            SimpleDateFormat format1=new SimpleDateFormat("yyyyMMddHHmmss");
            Date dt1=format1.parse(input_date);
            SimpleDateFormat format2=new SimpleDateFormat("yyyy-MM-dd");
            String output_date=format2.format(dt1);
            holder.textDate.setText(String.valueOf(output_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return MainModelList.size();
    }


    class PreviousComplaintViewHolder extends RecyclerView.ViewHolder {

        TextView textComplaintId, textComplaintType, textDate;

        public PreviousComplaintViewHolder(View itemView) {
            super(itemView);

            textComplaintId = itemView.findViewById(R.id.tv_complaint_id);
            textComplaintType = itemView.findViewById(R.id.tv_complaint_type);
            textDate = itemView.findViewById(R.id.tv_date);

        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onButtonClicked(View v, int pos);
    }
}
