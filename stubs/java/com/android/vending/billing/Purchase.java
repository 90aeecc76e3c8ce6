// Stand-in for the in-app billing helper's Purchase: the product that was bought.
package com.android.vending.billing;

public class Purchase
{
    private final String sku;

    Purchase(String sku)
    {
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }
}
