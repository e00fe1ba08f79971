/*
 * Lists verification items in a RecyclerView, each with a description, a price, a checkbox and a
 * status area. The status area shows a download icon, a completed or started label, or a red
 * cross, chosen from approve_status and url_key. Checkbox changes are written back into the item's
 * checked field, so the caller reads selections from the same list it passed in. Taps on the
 * download icon of an approved item with a document go to a listener with the document's full URL
 * and the item's description.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.android.R;

import java.util.List;

import module.bin.Verification;
import module.utils.LogUtil;
import module.blu.ServerHelper;

public class VerificationItemsRecyclerAdapter extends RecyclerView.Adapter<VerificationItemsRecyclerAdapter.ViewHolder> {

    /**
     * Items are edited in place: ticking a checkbox sets checked on the matching Verification.
     */
    private List<Verification> verificationList;
    private Context context;
    MyOnClickListener myOnClickListenerInterface;


    public VerificationItemsRecyclerAdapter(Context context, List<Verification> verificationList) {
        this.context = context;
        this.verificationList = verificationList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvPrice, tvStatusStarted, tvStatusCompleted, tvDownload;
        ImageView ivStatus;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            ivStatus = (ImageView) itemView.findViewById(R.id.item_verification_iv_status);
            tvDownload = (TextView) itemView.findViewById(R.id.item_verification_tv_download);
            tvTitle = (TextView) itemView.findViewById(R.id.item_verification_tv_title);
            tvPrice = (TextView) itemView.findViewById(R.id.item_verification_tv_price);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_verification_checkbox);

            tvStatusStarted = (TextView) itemView.findViewById(R.id.item_verification_tv_status_started);
            tvStatusCompleted = (TextView) itemView.findViewById(R.id.item_verification_tv_status_completed);
        }
    }

    @Override
    public VerificationItemsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_verification, parent, false);
        return new VerificationItemsRecyclerAdapter.ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Verification verification = verificationList.get(position);

        holder.tvTitle.setText(verification.description);
        holder.tvPrice.setText(verification.price);

        LogUtil.debug("OrderListAdapter Checked: " + verification.checked);
        // An item marked disable keeps its checkbox greyed out, but its checked value is still
        // shown below.
        if (verification.disable) {
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setEnabled(true);
        }
        // the icon's word shows only while the icon is the download one, and only a document
        // set below opens on a tap
        holder.tvDownload.setVisibility(View.GONE);
        holder.ivStatus.setOnClickListener(null);
        if (null != verification.approve_status) {
            //set status icon
            if (verification.approve_status.equalsIgnoreCase("Y") && !"dewi_card_verification".equalsIgnoreCase(verification.url_key)) {
                holder.tvStatusStarted.setVisibility(View.GONE);
                holder.tvStatusCompleted.setVisibility(View.GONE);
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.download_icon));
                holder.tvDownload.setVisibility(View.VISIBLE);
                if (null != verification.document) {
                    if (verification.document.trim().length() > 0) {
                        holder.ivStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (myOnClickListenerInterface != null) {
                                    myOnClickListenerInterface.onMyClick(view, ServerHelper.DOCUMENT_BASE_PATH + verification.document, verification.description);
                                }
                            }
                        });
                    }
                }
            } else if (verification.approve_status.equalsIgnoreCase("Y") && verification.url_key.equalsIgnoreCase("dewi_card_verification")) {
                // This branch is reached only when url_key equals the card key, so url_key is
                // non-null here; approval shows the completed label.
                holder.tvStatusStarted.setVisibility(View.GONE);
                holder.ivStatus.setVisibility(View.GONE);
                holder.tvStatusCompleted.setVisibility(View.VISIBLE);
            } else if (verification.approve_status.equalsIgnoreCase("N")) {
                // "N" shows the started label; any other status, or a null one, shows the red
                // cross.
                holder.tvStatusStarted.setVisibility(View.VISIBLE);
                holder.ivStatus.setVisibility(View.GONE);
                holder.tvStatusCompleted.setVisibility(View.GONE);
            } else {
                holder.tvStatusStarted.setVisibility(View.GONE);
                holder.tvStatusCompleted.setVisibility(View.GONE);
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.red_cross));
            }
        } else {
            holder.tvStatusStarted.setVisibility(View.GONE);
            holder.tvStatusCompleted.setVisibility(View.GONE);
            holder.ivStatus.setVisibility(View.VISIBLE);
            holder.ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.red_cross));
        }
        // The checked state is set on every bind, so a recycled checkbox never keeps another
        // item's state; a tick is kept in the item.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                verification.checked = isChecked;
            }
        });
        if (verification.checked) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return verificationList.size();
    }

    public interface MyOnClickListener {
        /**
         * Gets the tapped icon, the full document URL, and the item description as the title.
         */
        void onMyClick(View view, String url, String title);
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }
}
