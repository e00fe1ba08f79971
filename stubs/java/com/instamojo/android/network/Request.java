// Stand-in for the Instamojo payment SDK's order request, which no registry here serves:
// no Instamojo server exists, so the order is checked and created here, at once, with a local ID.
package com.instamojo.android.network;

import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Request {

    /** Transaction IDs of the orders created in this process: each may be used once. */
    private static final Set<String> usedTransactionIDs = new HashSet<>();

    private final Order order;
    private final OrderRequestCallBack callBack;

    public Request(Order order, OrderRequestCallBack callBack) {
        this.order = order;
        this.callBack = callBack;
    }

    public void execute() {
        if (order.getAuthToken() == null || order.getAuthToken().trim().isEmpty()) {
            callBack.onFinish(order, new Errors.AuthenticationError("Access token is missing"));
            return;
        }
        boolean unique;
        synchronized (usedTransactionIDs) {
            unique = !usedTransactionIDs.contains(order.getTransactionID());
            if (unique && order.isValid()) {
                usedTransactionIDs.add(order.getTransactionID());
            }
        }
        if (!unique || !order.isValid()) {
            callBack.onFinish(order, new Errors.ValidationError(order, unique));
            return;
        }
        order.setId(UUID.randomUUID().toString());
        callBack.onFinish(order, null);
    }
}
