/*
 * Binds a list of pending complaints into RecyclerView rows showing ID, subject, status, assignee
 * and an action button. The adapter holds the caller's list by reference, so changes to it show
 * only after the caller notifies the adapter. The button's label follows each row's status. Taps
 * reach an optional listener registered through setOnButtonClickListener, which gets the clicked
 * view and the row's position.
 */
package com.taldadex.android.complaint.showlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.complaint.showlist.model.Datum;

import java.util.List;

import module.data.ApplicationPrefs;

public class PendComplaintAdapter extends RecyclerView.Adapter<PendComplaintAdapter.ComplaintViewHolder> {
    private Context mCtx;
    private List<Datum> MainModelList;
    /**
     * Overwritten on every bind, so it only ever refers to the most recently bound row.
     */
    Datum MainModel;
    protected ApplicationPrefs prefs;
    private OnButtonClickListener onButtonClickListener;

    public PendComplaintAdapter(Context mCtx, List<Datum> MainModelList) {
        this.prefs = ApplicationPrefs.getInstance(this.mCtx);
        this.mCtx = mCtx;
        this.MainModelList = MainModelList;

    }

    @Override
    public ComplaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.complaint_pending, null);
        return new ComplaintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComplaintViewHolder holder, final int position) {
        MainModel = MainModelList.get(position);

        holder.textComplaintId.setText(MainModel.getComplaintId());
        holder.textComplaintType.setText(MainModel.getSubject());
        holder.textStatus.setText(String.valueOf(MainModel.getStatus()));
        // A complaint with no worker name yet shows "pending" in the assignee column.
        if (MainModelList.get(position).getWorkerName() == null) {
            holder.textAssingedTo.setText("pending");
        } else {
            holder.textAssingedTo.setText(String.valueOf(MainModel.getWorkerName()));
        }

        // getStatus() must not be null here. "in_process", in any case, shows Close Task; any other
        // status the layout's Start Task, set again for a recycled holder.
        if (MainModelList.get(position).getStatus().equalsIgnoreCase("in_process")) {
            holder.btnInitiateTask.setText("Close Task");
        } else {
            holder.btnInitiateTask.setText("Start Task");
        }

        // A new listener is attached on each bind and reports the position captured when this row
        // was bound.
        holder.btnInitiateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a listener is registered, taps on the button do nothing.
                if (onButtonClickListener != null)
                    onButtonClickListener.onButtonClicked(view, position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return MainModelList.size();
    }


    /**
     * Caches the row's views once per inflated layout so binding avoids repeated lookups.
     */
    class ComplaintViewHolder extends RecyclerView.ViewHolder {

        TextView textComplaintId, textComplaintType, textStatus, textAssingedTo;
        Button btnInitiateTask;


        public ComplaintViewHolder(View itemView) {
            super(itemView);

            textComplaintId = itemView.findViewById(R.id.tv_complaint_id);
            textComplaintType = itemView.findViewById(R.id.tv_comalaint_type);
            textStatus = itemView.findViewById(R.id.tv_status);
            textAssingedTo = itemView.findViewById(R.id.tv_assigned_to);
            btnInitiateTask = itemView.findViewById(R.id.btn_initiate_task);
        }
    }

    /**
     * May be called after the list is shown; the check at click time picks up the current
     * listener.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onButtonClicked(View v, int pos);
    }


}
