package com.dallania.sdkbridge.pay;

import com.dallania.sdkbridge.AndroidAgent;

/**
 * Pay agent: purchases by product id, and the game's confirmation that an order was delivered.
 */
public abstract class BasePayAgent extends AndroidAgent {

    /**
     * Called when isPayable said no, so the agent can repair what is missing.
     */
    public abstract void onUnPayable(String productId);

    public abstract boolean isPayable(String productId);

    /**
     * Note the argument order: productId comes first here, while ProductDetailQueryStrategy.doPay
     * takes the order number first.
     */
    public abstract void doPay(String productId, String productName, String price, String orderNo, String orderInfo);

    public abstract void callConfirmPaySuccess(String orderNo);
}
