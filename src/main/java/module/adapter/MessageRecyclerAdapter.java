/*
 * Lists the messages of one box (Inbox, Sent or Trash) in a RecyclerView. Each row shows a round
 * profile picture, a name, the subject and a converted time, with unread messages in bold. The
 * adapter shows the caller's list directly, while arraylist keeps every message loaded so far.
 * filter merges into arraylist whatever the caller has added to the shared list, then refills that
 * list with the matches and redraws. Taps on a row go to the listener set through
 * setMyOnClickListener, if one is set, with the row position.
 */
package module.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import module.bin.Message;
import module.blu.AppUtility;
import module.blu.CircleTransform;
import module.utils.LogUtil;
import module.blu.ServerHelper;

public class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Message> messageList;
    private CircleTransform circleTransform;
    /**
     * Null until setMyOnClickListener runs, and taps are ignored until then.
     */
    MyOnClickListener myOnClickListenerInterface;
    /**
     * Compared with "Inbox", "Sent" and "Trash" when binding, and with "Sent" in filter. A null
     * value throws in the bind switch.
     */
    private String messageType;
    private boolean hideButtons = false;
    /**
     * Every loaded message. filter rebuilds messageList from it after taking in the messages loaded
     * since (a reload, holding none of the copied messages, starts it anew).
     */
    private List<Message> arraylist = new ArrayList<Message>();
    public int selected_position = -1;

    /**
     * Inflating with the parent but without attaching lets the row take its layout params from the
     * parent while the RecyclerView attaches it itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //this method inflates the layout file if we have not created the object of this class
        // 		i.e. there is no recycled view already available
        View v = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Keeps the caller's list by reference, so filter's clear and add change the caller's list
     * too, and the caller's later additions reach filter's merge. arraylist starts as a copy of
     * the list's current entries.
     */
    public MessageRecyclerAdapter(Context context, List<Message> messageList, String messageType) {
        this.context = context;
        this.messageList = messageList;
        arraylist.addAll(this.messageList);
        circleTransform = new CircleTransform();
        this.messageType = messageType;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Message message = messageList.get(position);

        // Both stay empty when messageType matches none of the three cases, so the row shows no
        // name and the picture URL is only the folder prefix.
        String messagePerson = "";
        String messagePersonProfile = "";

        // Sent messages show the receiver, all other boxes show the sender
        switch (messageType) {
            case "Inbox":
                messagePersonProfile = message.sender.image;
                messagePerson = message.sender.name;
                break;
            case "Sent":
                messagePersonProfile = message.receiver.image;
                messagePerson = message.receiver.name;
                break;
            case "Trash":
                messagePersonProfile = message.sender.image;
                messagePerson = message.sender.name;
                break;
        }

        // The loading placeholder and the error image are both the person icon. into() on a
        // recycled ImageView replaces that view's earlier request, so a late download for another
        // row does not land here. The single circleTransform is shared by every row.
        Picasso.with(context)
                .load(ServerHelper.PHOTO_FOLDER_URI_USER + messagePersonProfile)
                .error(R.drawable.ic_person_placeholder)
                .placeholder(R.drawable.ic_person_placeholder)
                .transform(circleTransform)
                .into(holder.ivProfilePicture);

        holder.tvName.setText(messagePerson);
        holder.tvSubject.setText(message.subject);
        holder.tvTime.setText(AppUtility.getConvertedDateTime(message.date_created, true));

        // A new listener replaces the one from the holder's previous row on every bind. It reports
        // the position given to this bind.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClickListenerInterface != null) {
                    myOnClickListenerInterface.onMyClick(v, position);
                }
            }
        });

        // Both branches set the typeface and alpha, because a recycled holder would otherwise keep
        // the last row's style. A read flag of "Y" in any case gives normal text with the subject
        // at 60% opacity, and any other value counts as unread. A null flag throws.
        if (message.read.equalsIgnoreCase("Y")) {
            holder.tvName.setTypeface(Typeface.DEFAULT);
            holder.tvSubject.setTypeface(Typeface.DEFAULT);
            holder.tvSubject.setAlpha((float) 0.6);
        } else {
            holder.tvName.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvSubject.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvSubject.setAlpha(1F);
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface) {
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    public interface MyOnClickListener {
        //Interface to send callbacks...
        public void onMyClick(View v, int position);
    }

    /**
     * The visibility of the radio button, reply icon and time is set once here, and
     * onBindViewHolder never changes it. Every row therefore shows the time and neither control.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProfilePicture, ivReply;
        TextView tvName, tvTime, tvSubject;
        RadioButton radioButton;
        LinearLayout mainLayout;

        ViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view.findViewById(R.id.item_message_radio);
            ivReply = (ImageView) view.findViewById(R.id.item_message_iv_reply);
            ivProfilePicture = (ImageView) view.findViewById(R.id.item_message_iv);
            tvTime = (TextView) view.findViewById(R.id.item_message_tv_time);
            tvName = (TextView) view.findViewById(R.id.item_message_tv_name);
            tvSubject = (TextView) view.findViewById(R.id.item_message_tv_subject);
            mainLayout = (LinearLayout) view.findViewById(R.id.item_message_main_layout);

            radioButton.setVisibility(View.GONE);
            ivReply.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-insensitive substring match on the name each row shows: the receiver's in Sent, the
     * sender's elsewhere. For example, "ann" matches "Joanna". Empty text restores every loaded
     * message, and null text throws.
     */
    public void filter(String searchText) {
        // The selection index is cleared because positions change with the new list.
        selected_position = -1;
        searchText = searchText.toLowerCase(Locale.getDefault());
        LogUtil.debug("Search Text: " + searchText);
        // A non-empty list that shares no element with arraylist is taken as a fresh reload, so
        // the old copies are dropped. Example: arraylist is {A,B,C} and the caller replaced the
        // list with {E,F}, so arraylist becomes {E,F}.
        if (!messageList.isEmpty() && Collections.disjoint(arraylist, messageList)) {
            arraylist.clear();
        }
        // Merges messages added to the shown list since the last call, with contains comparing by
        // equals. Example: arraylist is {A,B,C}, the shown list is {A} after a search, and the
        // caller appends D. D is added, and an empty search then shows A, B, C and D.
        for (Message wp : messageList) {
            if (!arraylist.contains(wp)) {
                arraylist.add(wp);
            }
        }
        // Clearing is safe here because arraylist now holds every entry of the shown list.
        messageList.clear();
        if (searchText.length() == 0) {
            messageList.addAll(arraylist);
            LogUtil.debug("Search TextSize: = 0");
        } else {
            LogUtil.debug("Search TextSize: != 0");
            for (Message wp : arraylist) {
                // Matches the person the row shows for Sent. Every other type uses the sender,
                // including types the bind switch does not handle.
                String person = messageType.equals("Sent") ? wp.receiver.name : wp.sender.name;
                if (person.toLowerCase(Locale.getDefault()).contains(searchText)) {
                    messageList.add(wp);
                    LogUtil.debug("Contains: " + person);
                }
            }
        }
        // A full refresh is used because any row may have moved or gone.
        notifyDataSetChanged();
    }
}
