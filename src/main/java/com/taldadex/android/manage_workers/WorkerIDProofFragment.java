/*
 * Builds one identity-proof page from the IdentityProof2 stored in its arguments. It writes the id
 * as given, shows the expiry date reformatted for display, and loads the proof photo from the
 * server's ID-proof folder with Picasso.
 */
package com.taldadex.android.manage_workers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.android.R;
import com.squareup.picasso.Picasso;

import module.base.BaseFragment;
import module.bin.IdentityProof2;
import module.blu.AppUtility;
import module.blu.ServerHelper;

/**
 * One page of WorkerIDProofActivityDialog: the id, expiry date and photo of the IdentityProof2
 * passed as the "IdentityProof2" argument.
 */
public class WorkerIDProofFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worker_idproof, container, false);
        // The fragment must be created with arguments holding this key. The lines below read the
        // object's fields without a null check.
        IdentityProof2 identityProof2 = getArguments().getParcelable("IdentityProof2");

        TextView tvId = (TextView) view.findViewById(R.id.worker_idproof_tv_id);
        TextView tvExpDate = (TextView) view.findViewById(R.id.worker_idproof_tv_exp_date);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.worker_idproof_iv_photo);

        tvId.setText(identityProof2.id);
        // AppUtility turns a yyyyMMdd prefix into dd-MM-yyyy. Text that is shorter or doesn't
        // parse is shown unchanged.
        tvExpDate.setText(AppUtility.getConvertedDateOnly(identityProof2.exp_date));
        // The URL is the folder constant followed by the stored photo name. The placeholder shows
        // while loading and stays if the load fails.
        Picasso.with(context)
                .load(ServerHelper.PHOTO_FOLDER_ID_PROOF + identityProof2.photo)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(ivPhoto);
        return view;
    }
}
