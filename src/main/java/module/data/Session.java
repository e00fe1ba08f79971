/*
 * Holds in-memory state shared across screens for the life of the process: announcements, worker
 * or service data, the cart and one preselected message receiver. getInstance creates one instance
 * lazily. The private constructor starts every field with an empty object or a not-selected value,
 * so the getters return non-null values until a setter stores null. Nothing here is persisted.
 */
package module.data;

import java.util.ArrayList;
import java.util.List;

import module.bin.AnnouncementDetail;
import module.bin.Cart;
import module.bin.WorkerAllDataTemp;

public class Session
{
    private static Session session;

    private String flat_id;

    /**
     * A position of -1 together with an empty id means no receiver is preselected.
     */
    private int preSelectedReceiverPosition;

    private String preSelectedReceiverId;

    private List<AnnouncementDetail> announcementDetailList;

    //STore service detail
    private WorkerAllDataTemp workerAllDataTemp;

    //holds the cart details
    private Cart cartDetail;


    public static Session getInstance()
    {
        if (session == null)
        {
            session = new Session();
        }
        return session;
    }

    private Session()
    {
        announcementDetailList = new ArrayList<>();
        workerAllDataTemp = new WorkerAllDataTemp();
        cartDetail = new Cart();
        flat_id = "";
        preSelectedReceiverPosition = -1;
        preSelectedReceiverId = "";
    }

    /*
    Announcement information holder
     */
    public List<AnnouncementDetail> getAnnouncementDetailList()
    {
        // Returns the live list, so any changes a caller makes apply to the stored list.
        return announcementDetailList;
    }

    public void setAnnouncementDetailList(List<AnnouncementDetail> announcementDetailList)
    {
        // Appends instead of replacing: two calls with 3 items each leave 6 entries.
        this.announcementDetailList.addAll(announcementDetailList);
    }

    /*
    Service/worker information holder
     */
    public WorkerAllDataTemp getWorkerAllData()
    {
        return workerAllDataTemp;
    }

    public void setWorkerAllData(WorkerAllDataTemp workerAllDataTemp)
    {
        this.workerAllDataTemp = workerAllDataTemp;
    }

    /*
Stores the position and id of the individually preselected receiver
*/
    public void setPreSelectedRecipients(int preSelectedReceiverPosition, String preSelectedReceiverId)
    {
        this.preSelectedReceiverPosition = preSelectedReceiverPosition;
        this.preSelectedReceiverId = preSelectedReceiverId;
    }

    public String getPreSelectedReceiverId()
    {
        return preSelectedReceiverId;
    }

    public int getPreSelectedReceiverPosition()
    {
        return preSelectedReceiverPosition;
    }

    /*
    Cart information : returns the shared cart instance by reference.
     */
    public Cart getCart()
    {
        return cartDetail;
    }

    public void setCart(Cart cart)
    {
        this.cartDetail = cart;
    }

    public void clearCart()
    {
        cartDetail = null;
        // Swaps in a new empty cart; references obtained earlier from getCart keep pointing at the
        // old one.
        cartDetail = new Cart();
    }
}
