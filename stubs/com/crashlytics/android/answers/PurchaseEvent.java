// Stand-in for Answers' PurchaseEvent (Crashlytics Answers is not served on Maven Central and
// reports to its own servers): what was bought, for how much, and whether it succeeded.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent() {
        super("Purchase");
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return put("itemPrice", itemPrice);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return put("currency", currency.getCurrencyCode());
    }

    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }

    public PurchaseEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }
}
