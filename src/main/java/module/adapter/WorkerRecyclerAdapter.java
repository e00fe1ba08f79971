/*
 * Shows workers as RecyclerView cards with a round photo, rating, name, id, birth date,
 * comma-joined skills and a verification badge. Each WorkerAllData entry is read through the first
 * element of its worker_data list and of its verification list. getItemCount sizes the list and
 * toggles the empty-state view; onCreateViewHolder inflates a card whose views the ViewHolder
 * looks up once; onBindViewHolder fills it. Card tap and long press go to MyOnClickListener, the
 * add button to the separate MyOnClickListenernew, each set through its own setter and skipped
 * while null.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import module.bin.WorkerAllData;
import module.blu.AppUtility;
import module.blu.CircleTransform;
import module.blu.ServerHelper;

public class WorkerRecyclerAdapter extends RecyclerView.Adapter<WorkerRecyclerAdapter.ViewHolder> {

    MyOnClickListener myOnClickListenerInterface;
    /**
     * Separate callback used only by the add button, so a screen can handle it apart from card
     * taps.
     */
    MyOnClickListenernew myOnClickListenerInterfacenew;
    private String workerStatus = "";
    private Context context;
    private TextView tvEmptyView;
    private List<WorkerAllData> workerAllDataList;
    /**
     * One CircleTransform is created per adapter and reused for every photo load.
     */
    private CircleTransform circleTransform;
    /**
     * Fixed at construction; when true, onBindViewHolder hides the add button, the OTP message and
     * the separator in each card.
     */
    private boolean hideOptions = false;

    public WorkerRecyclerAdapter(Context context, List<WorkerAllData> workerAllDataList, TextView emptyView, boolean hideOptions) {
        this.context = context;
        this.tvEmptyView = emptyView;
        this.workerAllDataList = workerAllDataList;
        circleTransform = new CircleTransform();
        this.hideOptions = hideOptions;
    }

    @Override
    public WorkerRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_worker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // worker_data is read by index 0 throughout the bind, so a bound entry needs at least one
        // worker_data element.
        WorkerAllData workerAllData = workerAllDataList.get(position);

        // workers without an id yet have their photo in the temporary upload folder
        if (workerAllData.worker_data.get(0).dewi_id==null) {

            // Picasso shows the placeholder while loading and the same placeholder if the load
            // fails, then crops the image round before setting it on the image view.
            Picasso.with(context)
                    .load(ServerHelper.PHOTO_FOLDER_URI_PENDING_WORKER+workerAllData.worker_data.get(0).images.ff1)
                    .error(R.drawable.ic_person_placeholder)
                    .placeholder(R.drawable.ic_person_placeholder)
                    .transform(circleTransform)
                    .into(holder.ivProfilePic);
        }

        else {

            Picasso.with(context)
                    .load(ServerHelper.PHOTO_FOLDER_URI_WORKER + workerAllData.worker_data.get(0).images.ff1)
                    .error(R.drawable.ic_person_placeholder)
                    .placeholder(R.drawable.ic_person_placeholder)
                    .transform(circleTransform)
                    .into(holder.ivProfilePic);
        }

        // rate is a string parsed to a float, so "3.5" shows three and a half stars; a null rate
        // sets the bar to 0 so a recycled card does not keep the previous rating.
        if (workerAllData.worker_data.get(0).rate != null) {
            holder.ratingBar.setRating(Float.parseFloat(workerAllData.worker_data.get(0).rate));
        } else {
            holder.ratingBar.setRating(0);
        }


        holder.tvName.setText(workerAllData.worker_data.get(0).name);
        // The name is written to two views, tvName and tv_name, found by different ids in the
        // card.
        holder.tv_name.setText(workerAllData.worker_data.get(0).name);

        holder.tvId.setText(workerAllData.worker_data.get(0).dewi_id);
        holder.tvDOB.setText(AppUtility.getConvertedDateOnly(workerAllData.worker_data.get(0).dob));
        // These views are only hidden here; with hideOptions false they keep whatever the layout
        // sets.
        if(hideOptions) {
            holder.click_to_add.setVisibility(View.GONE);
            holder.text_otp_message.setVisibility(View.GONE);
            holder.view_seprator.setVisibility(View.GONE);
        }
         // Joins skills with commas and no spaces: ["Plumbing","Painting"] gives
         // "Plumbing,Painting", a single skill gives just that skill, and a null array leaves the
         // text empty.
         String skill = "";
        if (workerAllData.worker_data.get(0).skill != null) {

            for (int i = 0; i < workerAllData.worker_data.get(0).skill.length; i++) {

                if (i < workerAllData.worker_data.get(0).skill.length - 1) {
                    skill = skill + workerAllData.worker_data.get(0).skill[i] + ",";
                } else {
                    skill = skill + workerAllData.worker_data.get(0).skill[i];
                }
            }
        }
        holder.tvSkill.setText(skill);



        // The badge follows the first verification record: "Y" in any case shows verified, "N"
        // shows in process, and an empty list or any other status shows not verified. The size
        // check comes first so get(0) is never called on an empty list.
        if (workerAllData.verification.size()!=0 && workerAllData.verification.get(0).approve_status.equalsIgnoreCase("Y")) {
            holder.ivVerificationIcon.setImageResource(R.drawable.vfu);
            holder.tvVerification.setText(R.string.verified);
        } else if (workerAllData.verification.size()!=0 &&workerAllData.verification.get(0).approve_status.equalsIgnoreCase("N")) {
            holder.ivVerificationIcon.setImageResource(R.drawable.novf);
            holder.tvVerification.setText(R.string.in_process);
        } else {
            holder.ivVerificationIcon.setImageResource(R.drawable.novf);
            holder.tvVerification.setText(R.string.not_verified);
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myOnClickListenerInterface != null) {
                    myOnClickListenerInterface.onMyClick(view, position);
                }
            }
        });
        holder.click_to_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myOnClickListenerInterfacenew != null) {
                    myOnClickListenerInterfacenew.onMyClick(view, position);
                }
            }
        });


        // Returning true marks the long press as handled, so Android does not also deliver the
        // normal click; it returns true even when no listener is set.
        holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (myOnClickListenerInterface != null) {
                    myOnClickListenerInterface.onMyLongClick(view, position);
                }

                return true;
            }
        });

    }


    @Override
    public int getItemCount() {
        if (workerAllDataList.size() > 0) {
            tvEmptyView.setVisibility(View.GONE);
        } else {
            tvEmptyView.setVisibility(View.VISIBLE);
        }

        return workerAllDataList.size();
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    public void setMyOnClickListenernew(MyOnClickListenernew myOnClickListenerInterfacenew) {
        this.myOnClickListenerInterfacenew = myOnClickListenerInterfacenew;
    }

    /**
     * Card callbacks: onMyClick for a tap and onMyLongClick for a long press, both with the
     * position captured when the card was bound.
     */
    public interface MyOnClickListener {
        public void onMyClick(View v, int pos);

        public void onMyLongClick(View v, int pos);
    }

    public interface MyOnClickListenernew {
        public void onMyClick(View v, int pos);

    }
    /**
     * Holds the card's views, looked up once per inflated card so rebinding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvId, tvSkill, tvDOB, tvVerification,tv_name,text_otp_message;
        RatingBar ratingBar;
        ImageView ivVerificationIcon, ivProfilePic;
        private CardView mainLayout;
        Button click_to_add;
        View view_seprator;

        public ViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.item_worker_layout_main);
            tvName = itemView.findViewById(R.id.item_worker_tv_name);
            tvId = itemView.findViewById(R.id.item_worker_tv_id);
            tvSkill = itemView.findViewById(R.id.item_worker_tv_skill);
            tvDOB = itemView.findViewById(R.id.item_worker_tv_dob);
            tvVerification = itemView.findViewById(R.id.item_worker_tv_verification);
            ratingBar = itemView.findViewById(R.id.item_worker_ratingbar);
            ivVerificationIcon = itemView.findViewById(R.id.item_worker_iv_verification);
            ivProfilePic = itemView.findViewById(R.id.item_worker_iv_profilepic);
            click_to_add = itemView.findViewById(R.id.click_to_add);
            tv_name = itemView.findViewById(R.id.tv_name);
            text_otp_message = (TextView)itemView.findViewById(R.id.text_otp_message);
            view_seprator= itemView.findViewById(R.id.view_seprator);

        }
    }
}
