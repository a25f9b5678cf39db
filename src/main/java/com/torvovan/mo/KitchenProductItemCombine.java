package com.torvovan.mo;

import java.util.ArrayList;
import java.util.List;

/**
 * Several product items sent together by the cashier.
 */
public class KitchenProductItemCombine {
    private List<SdkKitchenProductItem> productItems = new ArrayList<>();

    public KitchenProductItemCombine() {
    }

    public List<SdkKitchenProductItem> getProductItems() {
        return productItems;
    }
}
