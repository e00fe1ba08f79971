package module.bin.BillPayment;

/**
 * The bill's "item" object; none of its members are read.
 */
public class Item {
}
