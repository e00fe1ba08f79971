/*
 * Cart line tying a worker to chosen verifications.
 */
package module.bin;

import java.util.ArrayList;
import java.util.List;

public class OrderItems {
	public String workerId;
	public List<Verification> verificationList = new ArrayList<>();
	public ParcelWorkerData parcelWorkerData;

	/**
	 * Equal when workerId strings match; obj must be an OrderItems and this workerId non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		OrderItems items = (OrderItems) obj;
		return workerId.equals(items.workerId);
	}
}
