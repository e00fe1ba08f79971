/*
 * Lists neighbours, each row showing the user's name, the resident record's name in the
 * flat-number view, and a round picture or the person placeholder. The adapter shows the caller's
 * list directly, while arraylist keeps every row loaded so far. filter merges the caller's
 * additions into arraylist, rebuilds the shown list from the matches and redraws. Taps on a row
 * are passed to the listener set through setMyOnClickListener.
 */
package module.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import module.bin.ResidentDetail;
import module.blu.CircleTransform;
import module.utils.LogUtil;
import module.blu.ServerHelper;

public class MyNeighboursRecyclerAdapter extends RecyclerView.Adapter<MyNeighboursRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<ResidentDetail> residentDetailList;
    private CircleTransform circleTransform;
    /**
     * Null until setMyOnClickListener runs, and taps are ignored until then.
     */
    MyOnClickListener myOnClickListenerInterface;

    /**
     * Every loaded row. filter rebuilds residentDetailList from it after taking in the rows loaded
     * since (a reload, holding none of the copied rows, starts it anew).
     */
    private List<ResidentDetail> arraylist = new ArrayList<>();

    @Override
    public MyNeighboursRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //this method inflates the layout file if we have not created the object of this class
        // 		i.e. there is no recycled view already available
        View v = LayoutInflater.from(context).inflate(R.layout.item_neighbours_list, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The list is kept by reference, so filter changes the caller's list and the caller's later
     * additions reach filter's merge.
     */
    public MyNeighboursRecyclerAdapter(Context context, List<ResidentDetail> residentDetailList) {
        this.context = context;
        this.residentDetailList = residentDetailList;
        circleTransform = new CircleTransform();
        arraylist.addAll(this.residentDetailList);
    }

    @Override
    public void onBindViewHolder(final MyNeighboursRecyclerAdapter.ViewHolder holder, final int position) {
        ResidentDetail residentDetail = residentDetailList.get(position);

        holder.tvName.setText(residentDetail.user_data.name);
        holder.tvFlatNumber.setText(residentDetail.name);
        // getAdapterPosition gives the row's current position even if rows moved since this bind.
        // It can be RecyclerView.NO_POSITION (-1) while an update is pending, and the listener
        // receives that value as it is.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClickListenerInterface != null) {
                    myOnClickListenerInterface.onMyClick(v, holder.getAdapterPosition());
                }
            }
        });
        // A null URL makes Picasso show the placeholder
        String imageUrl = null;
        // The nested checks keep trim() off a null name. A blank name leaves imageUrl null as
        // well.
        if (residentDetail.user_data.image != null) {
            if (residentDetail.user_data.image.trim().length() > 0) {
                imageUrl = ServerHelper.PHOTO_FOLDER_URI_USER + residentDetail.user_data.image;
            }
        }

        // A load is made even for a null URL, and it replaces any earlier request on this recycled
        // view, so a previous row's picture cannot appear late.
        Picasso.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.ic_person_placeholder)
                .error(R.drawable.ic_person_placeholder)
                .transform(circleTransform)
                .into(holder.ivProfilePicture);

    }

    @Override
    public int getItemCount() {
        return residentDetailList.size();
    }

    public void setMyOnClickListener(MyNeighboursRecyclerAdapter.MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    public interface MyOnClickListener {
        //Interface to send callbacks...
        public void onMyClick(View v, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvFlatNumber;
        ImageView ivProfilePicture;
        LinearLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_neighbours_list_tv_name);
            tvFlatNumber = (TextView) itemView.findViewById(R.id.item_neighbours_list_tv_flat_number);
            ivProfilePicture = (ImageView) itemView.findViewById(R.id.item_neighbours_list_iv);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.item_neighbours_list_layout_main);
        }
    }


    /**
     * Case-insensitive substring match on user_data.name. Empty text restores every loaded row, and a
     * null searchText throws.
     */
    public void filter(String searchText) {
        searchText = searchText.toLowerCase(Locale.getDefault());
        LogUtil.debug("Search Text: " + searchText);
        // A non-empty list with no element in arraylist is read as a reload, so the old copies are
        // dropped. Example: arraylist is {A,B} and the caller replaced the list with {C}, so
        // arraylist becomes {C}.
        if (!residentDetailList.isEmpty() && Collections.disjoint(arraylist, residentDetailList)) {
            arraylist.clear();
        }
        // Adds rows appended since the last call, comparing by equals. Example: arraylist is
        // {A,B,C}, the shown list is {B} after a search, and the caller appends D, so arraylist
        // becomes {A,B,C,D}.
        for (ResidentDetail wp : residentDetailList) {
            if (!arraylist.contains(wp)) {
                arraylist.add(wp);
            }
        }
        // Clearing is safe here because arraylist now holds every shown row.
        residentDetailList.clear();
        if (searchText.length() == 0) {
            residentDetailList.addAll(arraylist);
            LogUtil.debug("Search TextSize: = 0");
        } else {
            LogUtil.debug("Search TextSize: != 0");
            for (ResidentDetail wp : arraylist) {
                if (wp.user_data.name.toLowerCase(Locale.getDefault()).contains(searchText)) {
                    residentDetailList.add(wp);
                    LogUtil.debug("Contains: " + wp.user_data.name);
                }
            }
        }
        // A full refresh is used because the positions of all rows may change.
        notifyDataSetChanged();
    }
}
