/*
 * Holds cart order items and tax items; both lists start empty rather than null.
 */
package module.bin;

import java.util.ArrayList;
import java.util.List;

public class Cart {
	public List<OrderItems> orderItemsList = new ArrayList<>();
	public List<TaxItems> taxItemsList = new ArrayList<>();
}
