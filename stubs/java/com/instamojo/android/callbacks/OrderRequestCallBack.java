// Stand-in for the Instamojo payment SDK's order callback, which no registry here serves:
// told the created order, or the error that stopped it.
package com.instamojo.android.callbacks;

import com.instamojo.android.models.Order;

public interface OrderRequestCallBack {

    void onFinish(Order order, Exception error);
}
