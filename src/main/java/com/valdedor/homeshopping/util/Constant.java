package com.valdedor.homeshopping.util;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.valdedor.homeshopping.model.AddressModel;
import com.valdedor.homeshopping.model.DisquisUserModel;
import com.valdedor.homeshopping.model.PaymentMethodModel;
import com.valdedor.homeshopping.model.ProductModel;
import com.valdedor.homeshopping.model.UserModel;

import java.util.List;

/**
 * Settings and the state the screens share.
 */
public class Constant {
    public static final int REQUEST_OK = 200;

    /** The shop's site root, without a trailing slash; the "homeshopping.baseUrl" property sets it. */
    public static String BASE_URL = System.getProperty("homeshopping.baseUrl", "https://shop.example");
    /**
     * Worked out once, when the class loads. Assigning BASE_URL later, as the tests do, leaves
     * this on the old root, while RestClient rebuilds its services for the new one.
     */
    public static String IMAGE_BASE_URL = BASE_URL + "/product_images/";

    /** The cart; null until the first product is added. */
    public static List<ProductModel> orderProducts;
    /** The logged-in customer; null when logged out. */
    public static UserModel user;
    public static AddressModel billingAddress;
    public static AddressModel shippingAddress;
    public static PaymentMethodModel paymentMethodModel;
    /** -1 until a shipping price is quoted. */
    public static double shippingPrice = -1;
    public static String easyPayType;
    public static String easyPayPhone;
    public static String easyPayEmail;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    public static DisquisUserModel disquisUser;
}
