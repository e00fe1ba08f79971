/*
 * Binds each order entry to an inflated row that shows a worker's photo, name, id, date of birth
 * and comma-joined skills, followed by one line per verification with its description and price.
 * The rows for those lines are built in code on each bind. The list is held by reference, so
 * callers change it and then notify the adapter. getItemCount also switches the empty-state text
 * and the optional total card, so those views follow whether the list has entries each time the
 * count is read.
 */
package module.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import module.bin.OrderItems;
import module.bin.Verification;
import module.blu.AppUtility;

public class OrderItemsRecyclerAdapter extends RecyclerView.Adapter<OrderItemsRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<OrderItems> orderItemsList;
    private TextView emptyView;

    MyOnClickListener myOnClickListenerInterface;
    private boolean hideButtons = false;
    private CardView totalCountCardView;

    /**
     * totalCountCardView may be null, and getItemCount checks it before changing its visibility.
     * emptyView must be non-null because its visibility is set on every count.
     */
    public OrderItemsRecyclerAdapter(Context context, List<OrderItems> orderItemsList, TextView emptyView, @Nullable CardView totalCountCardView) {
        this.context = context;
        this.orderItemsList = orderItemsList;
        this.emptyView = emptyView;
        this.totalCountCardView = totalCountCardView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // parcelWorkerData must be non-null for every entry, since each field below is read from
        // it without a check.
        OrderItems orderItems = orderItemsList.get(position);

        // A null, blank or whitespace-only ff1 shows the placeholder, so a reused holder keeps no
        // other worker's photo.
        if (orderItems.parcelWorkerData.ff1 != null) {
            if (orderItems.parcelWorkerData.ff1.trim().length() > 0)
                Picasso.with(context)
                        .load(orderItems.parcelWorkerData.ff1)
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .into(holder.ivProfilePic);
            else
                holder.ivProfilePic.setImageResource(R.drawable.ic_placeholder);
        } else
            holder.ivProfilePic.setImageResource(R.drawable.ic_placeholder);


        holder.tvName.setText(orderItems.parcelWorkerData.name);
        holder.tvId.setText(orderItems.parcelWorkerData.dewi_id);
        // The raw dob string is shown only after AppUtility.getConvertedDateOnly reformats it.
        holder.tvDOB.setText(AppUtility.getConvertedDateOnly(orderItems.parcelWorkerData.dob));

        // Skills are joined with a comma and no space, with no separator after the last one:
        // ["Cook", "Driver", "Cleaner"] gives "Cook,Driver,Cleaner". A null or empty array leaves
        // an empty string, which still overwrites a reused holder's old text.
        String skills = "";
        if (orderItems.parcelWorkerData.skill != null) {
            for (int i = 0; i < orderItems.parcelWorkerData.skill.length; i++) {
                if (i < orderItems.parcelWorkerData.skill.length - 1) {
                    skills += orderItems.parcelWorkerData.skill[i] + ",";
                } else {
                    skills += orderItems.parcelWorkerData.skill[i];
                }
            }
        }
        holder.tvSkill.setText(skills);

        // one row per verification (description on the left, price on the right), with dividers between rows
        int j = 1;
        // verificationList must be non-null. A reused holder's rows are removed first; each entry
        // then adds a row to layoutItems, and an empty list adds nothing.
        holder.layoutItems.removeAllViews();
        for (Verification v : orderItems.verificationList) {
            // Each verification gets its own RelativeLayout holding price and description. A
            // divider view is also created on every pass, but it is attached only between rows.
            RelativeLayout layout = new RelativeLayout(context);
            View divider = new View(context);
            TextView tvItemDescription = new TextView(context);
            // Both TextViews get ids so the LEFT_OF rule below can point at the price view;
            // without an id that rule has nothing to anchor to.
            tvItemDescription.setId(R.id.reservedNamedId1);
            TextView tvItemPrice = new TextView(context);
            tvItemPrice.setId(R.id.reservedNamedId2);

            LinearLayout.LayoutParams paramsLayout =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Rows stack in layoutItems with a 10 px bottom margin. This value is raw pixels,
            // while the divider's margins go through dpToPx.
            paramsLayout.setMargins(0, 0, 0, 10);

            RelativeLayout.LayoutParams paramsItemPrice =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The price sits against the right edge and is centred vertically. The description
            // fills the width left of it, so a long description wraps instead of running under the
            // price.
            paramsItemPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsItemPrice.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams paramsItemDescription =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            paramsItemDescription.addRule(RelativeLayout.LEFT_OF, tvItemPrice.getId());

            RelativeLayout.LayoutParams paramsDivider =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            AppUtility.dpToPx(context, 1));
            // The 1 dp divider line gets 10 dp side insets and 20 dp above and below, all
            // converted to pixels for the screen density.
            paramsDivider.setMargins(AppUtility.dpToPx(context, 10), AppUtility.dpToPx(context, 20),
                    AppUtility.dpToPx(context, 10), AppUtility.dpToPx(context, 20));


            tvItemDescription.setText(v.description + ":");
            // price must parse as a double. Printing it back normalises the text, so "250" shows
            // as "250.0" and "99.50" as "99.5".
            tvItemPrice.setText(String.valueOf(Double.parseDouble(v.price)));
            tvItemPrice.setTextColor(context.getResources().getColor(R.color.black));

            divider.setBackgroundResource(R.color.divider2);
            // The price is added first, and the description's LEFT_OF rule refers to it by id.
            layout.addView(tvItemPrice, paramsItemPrice);
            layout.addView(tvItemDescription, paramsItemDescription);

            holder.layoutItems.addView(layout, paramsLayout);

            // j counts rows from 1, so a divider follows every row except the last. With three
            // verifications the order is row, divider, row, divider, row. The size comes from the
            // same entry as orderItems.
            if (j != orderItemsList.get(position).verificationList.size())
                holder.layoutItems.addView(divider, paramsDivider);

            j++;
        }

    }

    @Override
    public int getItemCount() {
        // Runs whenever RecyclerView asks for the count. An empty list shows emptyView and hides
        // the total card; a non-empty one does the reverse.
        if (orderItemsList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            if (totalCountCardView != null) {
                totalCountCardView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (totalCountCardView != null) {
                totalCountCardView.setVisibility(View.GONE);
            }
        }
        return orderItemsList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does no lookups. layoutItems is
     * the container that onBindViewHolder empties and refills.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        TextView tvName, tvId, tvSkill, tvDOB;
        ImageView ivProfilePic;
        LinearLayout layoutItems;

        ViewHolder(View v) {
            super(v);

            tvName = v.findViewById(R.id.item_order_tv_name);
            tvId = v.findViewById(R.id.item_order_tv_id);
            tvSkill = v.findViewById(R.id.item_order_tv_skill);
            tvDOB = v.findViewById(R.id.item_order_tv_dob);
            ivProfilePic = v.findViewById(R.id.item_order_iv_profile);
            layoutItems = v.findViewById(R.id.item_order_layout_items);
        }
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setMyOnClickListener(MyOnClickListener listener) {
        myOnClickListenerInterface = listener;
    }

    public interface MyOnClickListener {
        void onMyClick(View view, int position);
    }
}
