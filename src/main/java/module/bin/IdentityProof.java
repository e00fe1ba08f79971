/*
 * Identity proof form entry; expiryStatus starts as Unlimited and the other strings start empty.
 */
package module.bin;

import android.widget.RadioButton;

public class IdentityProof {
	public String key = "";
	public String identityProofId = "";
	public String identityProofName = "";
	public String expiryStatus = "Unlimited";
	public String expiryDate = "";
	public String imageFileFront = "";
	public String imageFileBack = "";
	/**
	 * Holds an Android RadioButton view alongside the data.
	 */
	public RadioButton radioButton;

}
