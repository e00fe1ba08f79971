/*
 * Shows at most one worker card for attaching, built from the first WorkerAllData entry and its
 * first worker_data record. The card holds a photo, rating, name, id, date of birth and
 * comma-joined skills. A radio group on the card reports its checked id and row position to the
 * listener set through setMyOnClickListener. getItemCount also toggles the tvDone view passed to
 * the constructor, hiding it when data exists and showing it when the list is empty.
 */
package module.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import module.bin.WorkerAllData;
import module.blu.AppUtility;
import module.blu.CircleTransform;
import module.blu.ServerHelper;

public class AttachWorkerRecyclerAdapter extends RecyclerView.Adapter<AttachWorkerRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<WorkerAllData> workerAllDataList;
    private CircleTransform circleTransform;
    TextView tvDone;

    public AttachWorkerRecyclerAdapter(Context context, List<WorkerAllData> workerData, TextView tvDone) {
        this.context = context;
        this.workerAllDataList = workerData;
        circleTransform = new CircleTransform();
        this.tvDone = tvDone;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_worker_attatch, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final WorkerAllData workerAllData = workerAllDataList.get(position);
        // The photo URL is the worker photo folder plus images.ff1; Picasso shows the placeholder
        // while loading and on error, and crops the loaded image to a circle.
        Picasso.with(context)
                .load(ServerHelper.PHOTO_FOLDER_URI_WORKER + workerAllData.worker_data.get(0).images.ff1)
                .error(R.drawable.ic_person_placeholder)
                .placeholder(R.drawable.ic_person_placeholder)
                .transform(circleTransform)
                .into(holder.ivProfilePic);

        // rate is a string; when present it must parse as a float, so "3.5" sets a rating of 3.5,
        // while non-numeric text throws NumberFormatException and aborts the bind.
        if (workerAllData.worker_data.get(0).rate != null)
            holder.ratingBar.setRating(Float.parseFloat(workerAllData.worker_data.get(0).rate));

        holder.tvName.setText(workerAllData.worker_data.get(0).name);
        holder.tvId.setText(workerAllData.worker_data.get(0).dewi_id);

        holder.tvDOB.setText(AppUtility.getConvertedDateOnly(workerAllData.worker_data.get(0).dob));


        // Joins the skills with commas and no spaces, so a, b and c give a,b,c; a null or empty
        // array leaves the text empty.
        String skills = "";
        if (workerAllData.worker_data.get(0).skill != null) {
            for (int skillIndex = 0; skillIndex < workerAllData.worker_data.get(0).skill.length; skillIndex++) {
                if (skillIndex < workerAllData.worker_data.get(0).skill.length - 1) {
                    skills = skills + workerAllData.worker_data.get(0).skill[skillIndex] + ",";
                } else {
                    skills = skills + workerAllData.worker_data.get(0).skill[skillIndex];
                }
            }
        }

        holder.tvSkill.setText(skills);
        // A new listener is set on every bind, replacing the one left on a recycled row, so the
        // reported position matches the data now shown.
        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if(myOnClickListenerInterface != null){
                    myOnClickListenerInterface.onMyClick(i,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Any non-empty list yields a count of 1, so only position 0 is ever bound; tvDone's
        // visibility is updated as a side effect each time RecyclerView asks for the count.
        if (workerAllDataList.size() > 0) {
            if (tvDone != null)
                tvDone.setVisibility(View.GONE);
            return 1;
        } else {
            if (tvDone != null)
                tvDone.setVisibility(View.VISIBLE);
            return 0;
        }
    }

    MyOnClickListener myOnClickListenerInterface;

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface){
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    public interface MyOnClickListener{
        void onMyClick(int checked,int position);
    }

    /**
     * Caches the card's views once per inflated row, so onBindViewHolder only fills them in.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvId, tvSkill, tvVerification, tvDOB;
        ImageView ivProfilePic;
        RatingBar ratingBar;
        private CardView mainLayout;
        RadioGroup radioGroup;

        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.item_worker_attach_layout_main);
            tvName = itemView.findViewById(R.id.item_worker_attach_tv_name);
            tvId = itemView.findViewById(R.id.item_worker_attach_tv_id);
            tvSkill = itemView.findViewById(R.id.item_worker_attach_tv_skill);
            tvDOB = itemView.findViewById(R.id.item_worker_attach_tv_dob);
            ratingBar = itemView.findViewById(R.id.item_worker_attach_ratingbar);
            ivProfilePic = itemView.findViewById(R.id.item_worker_attach_iv_profilepic);

            radioGroup = itemView.findViewById(R.id.item_worker_attach_attach_radiogroup);

        }
    }
}
