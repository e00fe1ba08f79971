/*
 * Binds one editable row per identity proof and writes the user's input back into the list's
 * IdentityProof items: the typed number, the expiry choice and the picked expiry date. Taps on the
 * front image, the back image and the delete icon all go to one MyOnClickListener with the adapter
 * position, so the host tells them apart by the view it receives. Binding sets the text fields
 * first, then attaches the listeners, and checks a radio button last. That last step lets the
 * radio handler both set the date field's visibility and update the item's expiryStatus.
 */
package module.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldadex.android.R;

import java.util.Calendar;
import java.util.List;

import module.bin.IdentityProof;

public class IdentityProofRecyclerAdapter extends RecyclerView.Adapter<IdentityProofRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<IdentityProof> identityProofList;
    /**
     * Receives the front, back and delete taps; while it is null, those taps are ignored.
     */
    MyOnClickListener myOnClickListenerInterface;

    public IdentityProofRecyclerAdapter(Context context, List<IdentityProof> identityProofList) {
        this.context = context;
        this.identityProofList = identityProofList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_identity_proof, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final IdentityProof identityProof = identityProofList.get(position);

        // A reused row shows this proof's own number and date, not the last one's.
        holder.etIdentityNumber.setText(identityProof.identityProofId);
        holder.tvIdentityExpDate.setText(identityProof.expiryDate);

        // Copies each edit into the item at the holder's current adapter position, which still
        // points at the right item after items above it are added or removed.
        holder.etIdentityNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                holder.etIdentityNumber.removeTextChangedListener(this);

                identityProofList.get(holder.getAdapterPosition()).identityProofId = s.toString();

                holder.etIdentityNumber.addTextChangedListener(this);
            }
        });

        holder.ivFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myOnClickListenerInterface != null)
                    myOnClickListenerInterface.onMyClick(v, holder.getAdapterPosition());
            }
        });

        holder.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myOnClickListenerInterface != null)
                    myOnClickListenerInterface.onMyClick(v, holder.getAdapterPosition());
            }
        });

        holder.tvIdentityName.setText(identityProof.identityProofName);

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myOnClickListenerInterface != null)
                    myOnClickListenerInterface.onMyClick(v, holder.getAdapterPosition());
            }
        });

        // Choosing expired-on shows the date field, empties expiryStatus and makes the field open
        // a date picker. Choosing unlimited sets expiryStatus to "Unlimited" and hides the field,
        // leaving expiryDate as it was. A cleared group reports an id that matches neither case,
        // so nothing changes.
        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId)
                {
                    case R.id.item_identity_proof_radio_expiredon:
                        holder.tvIdentityExpDate.setVisibility(View.VISIBLE);

                        identityProofList.get(position).expiryStatus = "";

                        holder.tvIdentityExpDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Get Current Date
                                final Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(System.currentTimeMillis());

                                // The picker opens on today's date.
                                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // Pads day and month to two digits and adds one to the
                                        // month, because the picker counts months from 0. For
                                        // example, day 7 with monthOfYear 8 becomes 07-09 followed
                                        // by the year. The shown text is then stored as the item's
                                        // expiryDate.
                                        String tempDayOfMonth = (dayOfMonth < 10) ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                                        String tempMonth = (monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) : String.valueOf(monthOfYear + 1);

                                        holder.tvIdentityExpDate.setText(tempDayOfMonth + "-" + tempMonth + "-" + year);
                                        identityProofList.get(position).expiryDate = holder.tvIdentityExpDate.getText().toString();

                                    }
                                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                                datePickerDialog.show();
                            }
                        });

                        break;

                    case R.id.item_identity_proof_radio_unlimited:

                       identityProofList.get(position).expiryStatus = "Unlimited";

                        holder.tvIdentityExpDate.setVisibility(View.GONE);
                        break;
                }

            }
        });
        // This proof's choice is checked anew, so the handler above sets the date field for it. It
        // is read first, as clearing the old check calls the handler too.
        int expiryChoice = "Unlimited".equals(identityProof.expiryStatus) ? R.id.item_identity_proof_radio_unlimited : R.id.item_identity_proof_radio_expiredon;
        // "Unlimited".equals keeps a null status from throwing, and maps null, empty or any other
        // text to the expired-on button, whose handler then sets the status to empty.
        holder.radioGroup.clearCheck();
        holder.radioGroup.check(expiryChoice);
    }

    @Override
    public int getItemCount() {
        return identityProofList.size();
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListenerInterface){
        this.myOnClickListenerInterface = myOnClickListenerInterface;
    }

    /**
     * Called with the tapped view and the row's adapter position; this one method serves the
     * front, back and delete taps.
     */
    public interface MyOnClickListener{
        void onMyClick(View view, int position);
    }

    /**
     * Holds the row's views, looked up once at inflation.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvIdentityName, tvIdentityExpDate;
        EditText etIdentityNumber;
        RadioGroup radioGroup;
        RadioButton radioExpiryUnlimited, radioExpiredOn;
        ImageView ivFront, ivBack, ivDelete;

        ViewHolder(View itemView){
            super(itemView);

            tvIdentityName = itemView.findViewById(R.id.item_identity_proof_tv_name);
            tvIdentityExpDate = itemView.findViewById(R.id.item_identity_proof_tv_expiry_date);
            etIdentityNumber = itemView.findViewById(R.id.item_identity_proof_et_number);
            radioGroup = itemView.findViewById(R.id.item_identity_proof_radiogroup_expiry_status);
            radioExpiryUnlimited = itemView.findViewById(R.id.item_identity_proof_radio_unlimited);
            radioExpiredOn = itemView.findViewById(R.id.item_identity_proof_radio_expiredon);
            ivFront = itemView.findViewById(R.id.item_identity_proof_iv_front);
            ivBack = itemView.findViewById(R.id.item_identity_proof_iv_back);
            ivDelete = itemView.findViewById(R.id.item_identity_proof_iv_delete);
        }
    }
}
