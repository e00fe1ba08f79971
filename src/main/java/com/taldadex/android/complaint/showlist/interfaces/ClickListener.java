/*
 * Declares one callback that receives a position passed as a String.
 */
package com.taldadex.android.complaint.showlist.interfaces;

public interface ClickListener {
    public void MethodCallbackgo(String position);

}
