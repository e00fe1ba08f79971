/*
 * Lists residents so one can be chosen. Each row has a round picture, the user's name, the
 * resident's name and a radio button that is checked only on the selected row. selected_position
 * holds the chosen row, and a tap moves it, rebinds the old and new rows, then calls the listener.
 * filter rebuilds the shown list from the copy taken in the constructor by matching the user's
 * name, and updates a result-count text supplied by the caller.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import module.bin.ResidentDetail;
import module.blu.CircleTransform;
import module.utils.LogUtil;
import module.blu.ServerHelper;

public class MessageSuggestionsRecyclerAdapter extends RecyclerView.Adapter<MessageSuggestionsRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<ResidentDetail> residentDetailList;
    private CircleTransform circleTransform;
    /**
     * Null until setMyOnClickListener runs. Taps still move the selection then, but no callback is
     * made.
     */
    MyOnClickListener myOnClickListenerInterface;
    private boolean hideButtons = false;
    /**
     * Owned by the caller. filter shows it with the match count while text is searched and hides
     * it for an empty search.
     */
    private TextView tvSearchResult;
    /**
     * A copy of the list as given to the constructor, and the only source filter reads. Rows the
     * caller adds to the shown list later are dropped by the next filter.
     */
    private List<ResidentDetail> arraylist = new ArrayList<ResidentDetail>();
    /**
     * -1 means no row is selected; otherwise it is a position in residentDetailList. filter resets
     * it because positions change.
     */
    public int selected_position = -1;

    @Override
    public MessageSuggestionsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //this method inflates the layout file if we have not created the object of this class
        // 		i.e. there is no recycled view already available
        View v = LayoutInflater.from(context).inflate(R.layout.item_message_small, parent, false);
        return new MessageSuggestionsRecyclerAdapter.ViewHolder(v);
    }

    /**
     * residentDetailList is kept by reference, so filter's clear and add change the caller's list.
     */
    public MessageSuggestionsRecyclerAdapter(Context context, List<ResidentDetail> residentDetailList, TextView tvSearchResult) {
        this.context = context;
        circleTransform = new CircleTransform();
        this.residentDetailList = residentDetailList;
        arraylist.addAll(this.residentDetailList);
        this.tvSearchResult = tvSearchResult;
    }

    @Override
    public void onBindViewHolder(final MessageSuggestionsRecyclerAdapter.ViewHolder holder, final int position) {
        ResidentDetail residentDetail = residentDetailList.get(position);

        // A picture is requested only for a non-blank file name. A null or blank name sets the
        // placeholder directly.
        if (residentDetail.user_data.image != null) {
            if (residentDetail.user_data.image.trim().length() > 0) {
                Picasso.with(context)
                        .load(ServerHelper.PHOTO_FOLDER_URI_USER + residentDetail.user_data.image)
                        .placeholder(R.drawable.ic_person_placeholder)
                        .error(R.drawable.ic_person_placeholder)
                        .transform(circleTransform)
                        .into(holder.ivProfilePicture);
            } else {
                holder.ivProfilePicture.setImageResource(R.drawable.ic_person_placeholder);
            }
        } else {
            holder.ivProfilePicture.setImageResource(R.drawable.ic_person_placeholder);
        }
        // The top line is the user's name. The second line, held in the subject view, is the
        // resident record's own name.
        holder.tvName.setText(residentDetail.user_data.name);

        holder.tvDetail.setText(residentDetail.name);

        // The checked state is set in both branches so a recycled holder never keeps the previous
        // row's check.
        if(selected_position == position){
            holder.radioButton.setChecked(true);
            holder.radioButton.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.VISIBLE);
        }else{
            holder.radioButton.setChecked(false);
            holder.radioButton.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.VISIBLE);
        }

        holder.mainaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Updating old as well as new positions
                notifyItemChanged(selected_position);
                // Set between the two notifications, so the first redraws the old row unchecked
                // and the second the new row checked. Example: with row 2 selected, a tap on row 5
                // rebinds rows 2 and 5, and only row 5 is checked. The position is the one given
                // to this bind.
                selected_position = position;
                notifyItemChanged(selected_position);

                if (myOnClickListenerInterface != null) {
                    myOnClickListenerInterface.onMyClick(v, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return residentDetailList.size();
    }

    public void setMyOnClickListener(MessageSuggestionsRecyclerAdapter.MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    public interface MyOnClickListener {
        //Interface to send callbacks...
        public void onMyClick(View v, int position);
    }

    /**
     * The radio button is shown and the reply icon and time are hidden once here. The subject view
     * carries the resident name.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProfilePicture, ivReply;
        TextView tvName, tvTime, tvDetail;
        RadioButton radioButton;
        LinearLayout mainaLayout;

        ViewHolder(View view) {
            super(view);
            // itemView is the view just passed to super, so this is the same lookup as the lines
            // below.
            mainaLayout = (LinearLayout) itemView.findViewById(R.id.item_message_main_layout);
            radioButton = (RadioButton) view.findViewById(R.id.item_message_radio);
            ivReply = (ImageView) view.findViewById(R.id.item_message_iv_reply);
            ivProfilePicture = (ImageView) view.findViewById(R.id.item_message_iv);
            tvTime = (TextView) view.findViewById(R.id.item_message_tv_time);
            tvName = (TextView) view.findViewById(R.id.item_message_tv_name);
            tvDetail = (TextView) view.findViewById(R.id.item_message_tv_subject);

            radioButton.setVisibility(View.VISIBLE);
            ivReply.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
        }
    }

    /**
     * Case-insensitive substring match on user_data.name against the constructor's copy. Empty
     * text restores that whole copy and hides the count, and a null searchText throws.
     */
    public void filter(String searchText) {
        selected_position = -1;
        searchText = searchText.toLowerCase(Locale.getDefault());
        LogUtil.debug("Search Text: " + searchText);
        residentDetailList.clear();
        if (searchText.length() == 0) {
            residentDetailList.addAll(arraylist);
            LogUtil.debug("Search TextSize: = 0");
            tvSearchResult.setVisibility(View.GONE);
        } else {
            LogUtil.debug("Search TextSize: != 0");
            tvSearchResult.setVisibility(View.VISIBLE);
            // Emptied first because the count is written only on a match. With no match the view
            // is visible but blank.
            tvSearchResult.setText("");
            for (ResidentDetail wp : arraylist) {
                if (wp.user_data.name.toLowerCase(Locale.getDefault()).contains(searchText)) {
                    residentDetailList.add(wp);
                    LogUtil.debug("Contains: " + wp.name);
                    // Rewritten after each match, so it ends with the total. Example: "an"
                    // matching 3 of 10 rows gives "(3 found)".
                    tvSearchResult.setText("(" + residentDetailList.size() + " found)");
                }
            }
        }
        notifyDataSetChanged();
    }
}
