/*
 * Binds one rating entry per RecyclerView row from item_rate_detail. Each row shows the reviewer's
 * round profile picture loaded with Picasso, a star rating, a name line with the employer and its
 * parent, the creation date and the comment. The list is read as given, and a click listener can
 * be stored through setMyOnClickListener.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import module.bin.RatingListDetail;
import module.blu.AppUtility;
import module.blu.CircleTransform;
import module.blu.ServerHelper;

public class RattingRecyclerAdapter extends RecyclerView.Adapter<RattingRecyclerAdapter.ViewHolder> {
    private List<RatingListDetail> ratingDetailList;
    private Context context;
    MyOnClickListener myOnClickListenerInterface;
    /**
     * One CircleTransform, made in the constructor, is shared by every image load in this adapter.
     */
    private CircleTransform circleTransform;


    public RattingRecyclerAdapter(Context context, List<RatingListDetail> ratingDetailList) {
        this.context = context;
        this.ratingDetailList = ratingDetailList;
        circleTransform = new CircleTransform();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDate, tvComment;
        RatingBar ratingBar;
        ImageView ivProfilePic;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.item_rate_detail_tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.item_rate_detail_tv_date);
            tvComment = (TextView) itemView.findViewById(R.id.item_rate_detail_tv_comment);

            ratingBar = (RatingBar) itemView.findViewById(R.id.item_rate_detail_rating);
            ivProfilePic = (ImageView) itemView.findViewById(R.id.item_rate_detail_iv);
        }
    }

    @Override
    public RattingRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_rate_detail, parent, false);
        return new RattingRecyclerAdapter.ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RatingListDetail ratingListDetail = ratingDetailList.get(position);
        // Loads the first user's image name appended to the user photo folder URL; the placeholder
        // shows while loading and also on failure. user_data and employer_data must each hold at
        // least one entry, since index 0 is read without a check.
        Picasso.with(context)
                .load(ServerHelper.PHOTO_FOLDER_URI_USER + ratingListDetail.user_data.get(0).image)
                .error(R.drawable.ic_person_placeholder)
                .placeholder(R.drawable.ic_person_placeholder)
                .transform(circleTransform)
                .into(holder.ivProfilePic);
        // rate is a numeric string such as "3.5"; a value Float.parseFloat cannot read throws
        // NumberFormatException, and a null rate leaves the bar untouched.
        if (ratingListDetail.rate != null) {
            holder.ratingBar.setRating(Float.parseFloat(ratingListDetail.rate));
        }
        // Produces text of the form "User (Employer, Parent)", so the first employer_data entry
        // must have a non-null parent.
        holder.tvName.setText(ratingListDetail.user_data.get(0).name + " (" + ratingListDetail.employer_data.get(0).name + ", " + ratingListDetail.employer_data.get(0).parent.name + ")");
        holder.tvDate.setText(AppUtility.getConvertedDateOnly(ratingListDetail.date_created));
        holder.tvComment.setText(ratingListDetail.comment);

    }

    @Override
    public int getItemCount() {
        return ratingDetailList.size();
    }

    public interface MyOnClickListener {
        /**
         * Reports a tapped view together with its row position.
         */
        void onMyClick(View view, int position);
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }
}
