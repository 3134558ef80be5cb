/*
 * Plain data fields filled from the product list reply; products may hold several entries, each an
 * id with its description text.
 */
package com.quatatec.location.dto;

import java.util.List;

/**
 * The VIP products from getProductList (api/vl/getProductList), shown by SupportActivity.
 */
public class ProductList {
    /**
     * The user's VIP days, shown as text.
     */
    public String day;
    public String vipDesc;
    public List<Product> products;

    public static class Product {
        public long id;
        public String productDesc;
    }
}
