/*
 * Shows search results as RecyclerView cards. Each card has a round worker photo, a rating, a
 * name, a district, a comma-joined skill list, and an add button whose state comes from the
 * result's first work-history entry. Only results with no work history get a clickable Add button,
 * and a tap on it is passed to the listener with the row position. The adapter also shows or hides
 * a caller-supplied empty view each time RecyclerView asks for the item count.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import module.bin.SearchResult;
import module.blu.CircleTransform;
import module.utils.LogUtil;
import module.blu.ServerHelper;

public class SearchResultRecyclerAdapter extends RecyclerView.Adapter<SearchResultRecyclerAdapter.ViewHolder> {
    private List<SearchResult> searchResultList;
    private Context context;
    MyOnClickListener myOnClickListenerInterface;
    private CircleTransform circleTransform;
    /**
     * Shown when the list is empty and hidden otherwise; it must not be null, since getItemCount
     * uses it without a check.
     */
    private LinearLayout emptyView;


    public SearchResultRecyclerAdapter(Context context, List<SearchResult> searchResultList, LinearLayout emptyView) {
        this.context = context;
        this.searchResultList = searchResultList;
        circleTransform = new CircleTransform();
        this.emptyView = emptyView;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CardView mainLayout;
        TextView tvName, tvLocation, tvSkill, tvDetail, tvAdd;
        RatingBar ratingBar;
        ImageView ivProfilePic;

        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = (CardView) itemView.findViewById(R.id.item_search_result_layout_main);
            tvName = (TextView) itemView.findViewById(R.id.item_search_result_tv_name);
            tvLocation = (TextView) itemView.findViewById(R.id.item_search_result_tv_location);
            tvSkill = (TextView) itemView.findViewById(R.id.item_search_result_tv_skill);

            ratingBar = (RatingBar) itemView.findViewById(R.id.item_search_result_ratingbar);
            ivProfilePic = (ImageView) itemView.findViewById(R.id.item_search_result_iv_profilepic);
            tvDetail = (TextView) itemView.findViewById(R.id.item_search_result_tv_details);
            tvAdd = (TextView) itemView.findViewById(R.id.item_search_result_tv_add);
        }
    }

    @Override
    public SearchResultRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        return new SearchResultRecyclerAdapter.ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SearchResult searchResult = searchResultList.get(position);
        // The photo URL is the worker photo folder followed by images.ff1, so images must not be
        // null; the placeholder covers both loading and failure.
        Picasso.with(context)
                .load(ServerHelper.PHOTO_FOLDER_URI_WORKER + searchResult.images.ff1)
                .error(R.drawable.ic_person_placeholder)
                .placeholder(R.drawable.ic_person_placeholder)
                .transform(circleTransform)
                .into(holder.ivProfilePic);
        // A non-numeric rate makes Float.parseFloat throw; a null rate leaves the bar unchanged.
        if (searchResult.rate != null) {
            holder.ratingBar.setRating(Float.parseFloat(searchResult.rate));
        }
        holder.tvName.setText(searchResult.name);
        // native_address must not be null here.
        holder.tvLocation.setText(searchResult.native_address.district);

        // Joins skills with commas and no spaces: ["Plumbing", "Painting"] gives
        // "Plumbing,Painting". A null array or an empty array both leave the text empty.
        String skill = "";
        if (null != searchResult.skill) {
            for (int i = 0; i < searchResult.skill.length; i++) {
                if (i < searchResult.skill.length - 1) {
                    skill = skill + searchResult.skill[i] + ",";
                } else {
                    skill = skill + searchResult.skill[i];
                }
            }
        }
        holder.tvSkill.setText(skill);
        // work_history must not be null. When it has entries, only the first is read: a
        // current_status of "current", in any letter case, marks the worker as added, and any
        // other status marks it as pending. Both cases disable the button, and current_status must
        // not be null.
        if (searchResult.work_history.size() > 0) {
            LogUtil.debug("current_status: " + searchResult.work_history.get(0).current_status);
            if (searchResult.work_history.get(0).current_status.equalsIgnoreCase("current")) {
                holder.tvAdd.setEnabled(false);
                holder.tvAdd.setBackgroundResource(R.drawable.shape_btn_green);
                holder.tvAdd.setText("\u2714 Added");

            } else {
                holder.tvAdd.setEnabled(false);
                holder.tvAdd.setBackgroundResource(R.drawable.shape_btn_orange);
                holder.tvAdd.setText("Pending");
            }
        } else {
            LogUtil.debug("current_status: history null");
            // No history yet, so the button is enabled and a tap reports the position captured
            // when this row was bound.
            holder.tvAdd.setText("  Add  ");
            holder.tvAdd.setEnabled(true);
            holder.tvAdd.setBackgroundResource(R.drawable.shape_btn_green);
            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myOnClickListenerInterface != null) {
                        myOnClickListenerInterface.onMyClick(view, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Runs on every count query, so the empty view follows the list after each notify call: it
        // appears with no items and hides with one or more.
        if (searchResultList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return searchResultList.size();

    }

    public interface MyOnClickListener {
        /**
         * Reports the Add button view and the row's position.
         */
        void onMyClick(View view, int position);
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }
}
