/*
 * Binds a list of AnnouncementDetail items to RecyclerView rows, showing each item's subject as
 * the title and its content as the body text. The adapter keeps the list reference it was given,
 * so that list's current size and contents decide which rows appear. An optional click callback
 * can be stored through setMyOnClickListener.
 */
package module.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldadex.android.R;

import java.util.List;

import module.bin.AnnouncementDetail;

public class AnnouncementRecyclerAdapter extends RecyclerView.Adapter<AnnouncementRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<AnnouncementDetail> announcementDetailList;

    public AnnouncementRecyclerAdapter(Context context, List<AnnouncementDetail> announcementDetailList) {
        this.context = context;
        this.announcementDetailList = announcementDetailList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_announcement_detail, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTitle.setText(announcementDetailList.get(position).subject);
        holder.tvData.setText(announcementDetailList.get(position).content);
    }

    @Override
    public int getItemCount() {
        return announcementDetailList.size();
    }

    /**
     * Optional click callback; it stays null until setMyOnClickListener is called, and each later
     * call replaces the previous one.
     */
    MyOnClickListener myOnClickListenerInterface;

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    public interface MyOnClickListener {
        void onMyClick(View v, int position);
    }

    /**
     * Looks up both text views once per inflated row, so binding only has to set their text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvData;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.item_announcement_tv_title);
            tvData = (TextView) itemView.findViewById(R.id.item_announcement_tv_data);

        }
    }
}
