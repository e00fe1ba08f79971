/*
 * Builds one WorkerIDProofFragment page per identity proof and titles each page with the name
 * AppUtility.getIDProofName gives for the proof's proof_key.
 */
package module.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taldadex.android.manage_workers.WorkerIDProofFragment;

import java.util.List;

import module.bin.IdentityProof2;
import module.blu.AppUtility;

public class IDProofPagerAdapter extends FragmentPagerAdapter {

    private List<IdentityProof2> identityProof2List;

    public IDProofPagerAdapter(FragmentManager fm, List<IdentityProof2> identityProof2List) {
        super(fm);
        this.identityProof2List = identityProof2List;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Each page receives its own list item as a Parcelable under the key "IdentityProof2", so
        // the fragment reads it back under that same key.
        bundle.putParcelable("IdentityProof2", identityProof2List.get(position));
        fragment = new WorkerIDProofFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return identityProof2List.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppUtility.getIDProofName(identityProof2List.get(position).proof_key);
    }
}
