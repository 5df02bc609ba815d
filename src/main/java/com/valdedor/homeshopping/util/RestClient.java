/*
 * Declares the app's HTTP calls as Retrofit 1 interfaces and hands out one instance of each. Every
 * method returns void and is asynchronous: the parsed JSON body, or a RetrofitError, arrives
 * through its final Callback. get and getWebsiteServices share the lock and the builtFor marker in
 * build, which recreates both shop services whenever Constant.BASE_URL differs from the value they
 * were last built for, so a runtime change of the setting redirects later calls. The Disqus
 * service has a fixed endpoint and is created once, on the first request for it.
 */
package com.valdedor.homeshopping.util;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit services of the shop's API, its website and Disqus. The shop's two are built from
 * Constant.BASE_URL, and built again when that setting changes.
 */
public class RestClient {

    /**
     * The BASE_URL from which the current api and website instances were built. It is null before
     * the first build, so the first call always builds.
     */
    private static String builtFor;
    private static ApiServices api;
    private static WebsiteServices website;
    /**
     * Created lazily by getDisquisServices and kept for the life of the process, whatever BASE_URL
     * becomes.
     */
    private static DisquisServices disquis;

    /**
     * Paths here are relative to BASE_URL + "/api", so getBanners requests BASE_URL +
     * "/api/banners".
     */
    public interface ApiServices {
        @GET("/banners")
        void getBanners(Callback<JsonElement> callback);

        @GET("/hotnowbanners")
        void getHotNowBanners(Callback<JsonElement> callback);

        /**
         * Retrofit puts categoryID in place of {id}, so category 7 is requested at
         * /api/categories/7/subcategories.
         */
        @GET("/categories/{id}/subcategories")
        void getSubCategories(@Path("id") int categoryID, Callback<JsonElement> callback);

        @GET("/categories/{id}/brands")
        void getBrands(@Path("id") int categoryID, Callback<JsonElement> callback);

        /** One row per feature option: pfg_id, pfg_name, pfgo_id, pfgo_value. */
        @GET("/categories/{id}/features")
        void getFeatures(@Path("id") int categoryID, Callback<JsonElement> callback);

        /** brandID and featureID are filter slots; the text "null" means no filter. */
        @GET("/products")
        void topseller(@Query("page") int page, @Query("limit") int limit, @Query("sort") String sort,
                       @Query("categoryid") int categoryID, @Query("brandid") String brandID,
                       @Query("featureid") String featureID, Callback<JsonElement> callback);

        /** The same listing with a search text and a price range; null leaves one out. */
        @GET("/products")
        void topseller(@Query("page") int page, @Query("limit") int limit, @Query("sort") String sort,
                       @Query("categoryid") int categoryID, @Query("brandid") String brandID,
                       @Query("featureid") String featureID, @Query("query") String query,
                       @Query("minprice") Integer minPrice, @Query("maxprice") Integer maxPrice,
                       Callback<JsonElement> callback);

        @GET("/dealcategories")
        void getDealCategories(Callback<JsonElement> callback);

        /**
         * page and limit are appended as query parameters; deal category 5 with page 2 and limit
         * 10 requests /dealcategories/5/products?page=2&limit=10.
         */
        @GET("/dealcategories/{id}/products")
        void getProductByDeal(@Path("id") int dealCategoryID, @Query("page") int page,
                              @Query("limit") int limit, Callback<JsonElement> callback);

        @GET("/products/{id}")
        void getProductDetail(@Path("id") int productID, Callback<JsonElement> callback);

        @GET("/products/{id}/features")
        void getProductFeatures(@Path("id") int productID, Callback<JsonElement> callback);

        @GET("/products/{id}/gallery")
        void getProductGallery(@Path("id") int productID, Callback<JsonElement> callback);

        @GET("/products/{id}/warranties")
        void getWarranties(@Path("id") int productID, Callback<JsonElement> callback);

        /**
         * Reviews are paged by limit and offset in items, not by page number as in topseller and
         * getProductByDeal.
         */
        @GET("/products/{id}/reviews")
        void getReviews(@Path("id") int productID, @Query("limit") int limit,
                        @Query("offset") int offset, Callback<JsonElement> callback);

        @FormUrlEncoded
        @POST("/reviews")
        void submitReview(@Field("name") String name, @Field("productid") int productID,
                          @Field("title") String title, @Field("text") String text,
                          @Field("rating") int rating, Callback<JsonElement> callback);

        /**
         * Email and password travel in the form body, not in the URL.
         */
        @FormUrlEncoded
        @POST("/login")
        void login(@Field("email") String email, @Field("password") String password,
                   Callback<JsonElement> callback);

        /**
         * Logs in by Facebook id and email rather than by password.
         */
        @FormUrlEncoded
        @POST("/loginfacebook")
        void loginFacebook(@Field("fbid") String fbID, @Field("email") String fbEmail,
                           Callback<JsonElement> callback);

        /**
         * The fbid field lets the same call create an account tied to a Facebook id, which
         * AccountJobsTest later finds in the customer JSON as custfbid.
         */
        @FormUrlEncoded
        @POST("/register")
        void registerUser(@Field("firstname") String firstName, @Field("lastname") String lastName,
                          @Field("phone") String phone, @Field("ip") String ip,
                          @Field("email") String email, @Field("password") String password,
                          @Field("fbid") String fbID, @Field("source") String source,
                          Callback<JsonElement> callback);

        @GET("/customers/{id}")
        void getProfile(@Path("id") int customerID, Callback<JsonElement> callback);

        /**
         * Uses the same path as getProfile but with POST: the customer id is in the URL and the
         * new values are in the form body.
         */
        @FormUrlEncoded
        @POST("/customers/{id}")
        void updateProfile(@Field("firstname") String firstName, @Field("lastname") String lastName,
                           @Field("phone") String phone, @Field("ip") String ip,
                           @Field("email") String email, @Field("password") String password,
                           @Path("id") int customerID, Callback<JsonElement> callback);

        @GET("/customers/{id}/addresses")
        void getAddresses(@Path("id") int customerID, Callback<JsonElement> callback);

        @GET("/customers/{id}/lastaddresses")
        void getLastAddresses(@Path("id") int customerID, Callback<JsonElement> callback);

        @GET("/countries")
        void getCountries(Callback<JsonElement> callback);

        @GET("/countries/{id}/states")
        void getCountryStates(@Path("id") int countryID, Callback<JsonElement> callback);

        /**
         * Sends the country both as a name (country) and as an id (countryid), and the state
         * likewise as state and stateid; the owner is the customer id in the path.
         */
        @FormUrlEncoded
        @POST("/customers/{id}/addresses")
        void addAddress(@Path("id") int customerID, @Field("firstname") String firstName,
                        @Field("lastname") String lastName, @Field("company") String company,
                        @Field("address1") String address1, @Field("address2") String address2,
                        @Field("city") String city, @Field("state") String state,
                        @Field("country") String country, @Field("zip") String zip,
                        @Field("phone") String phone, @Field("stateid") String stateID,
                        @Field("countryid") int countryID, @Field("email") String email,
                        Callback<JsonElement> callback);

        /**
         * Selects the record by the shipid in the path and repeats the owner's customerid in the
         * body.
         */
        @FormUrlEncoded
        @POST("/addresses/{shipid}")
        void updateAddress(@Path("shipid") int shipID, @Field("customerid") int customerID,
                           @Field("firstname") String firstName, @Field("lastname") String lastName,
                           @Field("company") String company, @Field("address1") String address1,
                           @Field("address2") String address2, @Field("city") String city,
                           @Field("state") String state, @Field("country") String country,
                           @Field("zip") String zip, @Field("phone") String phone,
                           @Field("stateid") String stateID, @Field("countryid") int countryID,
                           @Field("email") String email, Callback<JsonElement> callback);

        /**
         * A DELETE with no body; the shipid alone selects the record.
         */
        @DELETE("/addresses/{shipid}")
        void removeAddress(@Path("shipid") int shipID, Callback<JsonElement> callback);

        /**
         * The payment methods offered depend on the destination country and state passed as query
         * parameters.
         */
        @GET("/paymentmethods")
        void getPaymentMethods(@Query("countryid") int countryID, @Query("stateid") int stateID,
                               Callback<JsonElement> callback);

        /**
         * Passes moduleName as the "module" query parameter together with the destination country
         * and state.
         */
        @GET("/shippingprice")
        void getShippingPrice(@Query("module") String moduleName, @Query("countryid") int countryID,
                              @Query("stateid") int stateID, Callback<JsonElement> callback);

        /**
         * Sends the whole order as one JSON string in the json form field;
         * AccountJobsTest.placeOrders uses it to send a JSON array of several orders.
         */
        @FormUrlEncoded
        @POST("/orders")
        void sendOrder(@Field("json") String json, Callback<JsonElement> callback);

        /** offset is the text "null" for the first page. */
        @GET("/customers/{id}/orders")
        void getOrders(@Path("id") int customerID, @Query("offset") String offset,
                       @Query("limit") int limit, Callback<JsonElement> callback);

        @GET("/orders/{id}/products")
        void getOrderProducts(@Path("id") int orderID, Callback<JsonElement> callback);

        @GET("/customers/{id}/wishlists")
        void getWishLists(@Path("id") int customerID, Callback<JsonElement> callback);

        /**
         * isPublic is written into the form as the text true or false.
         */
        @FormUrlEncoded
        @POST("/customers/{id}/wishlists")
        void addWishList(@Path("id") int customerID, @Field("name") String name,
                         @Field("ispublic") boolean isPublic, Callback<JsonElement> callback);

        /**
         * Takes the wish list id as a String and puts it into the path as it stands.
         */
        @FormUrlEncoded
        @POST("/wishlists/{id}/items")
        void addItemToWishList(@Path("id") String wishListID, @Field("productid") int productID,
                               @Field("variationid") int variationID, Callback<JsonElement> callback);

        @GET("/wishlists/{id}/products")
        void getWishListProducts(@Path("id") int wishListID, Callback<JsonElement> callback);
    }

    /**
     * Relative to BASE_URL itself, without the /api prefix that ApiServices uses.
     */
    public interface WebsiteServices {
        @FormUrlEncoded
        @POST("/forgetpassword")
        void forgetPassword(@Field("email") String email, @Field("type") String type,
                            Callback<JsonElement> callback);
    }

    /**
     * Paths are relative to the Disqus API 3.0 root. The list calls send api_key in the query, and
     * the create calls post it in the form body together with the user's access_token.
     */
    public interface DisquisServices {
        @GET("/threads/list.json")
        void getListThreads(@Query("api_key") String apiKey, @Query("category") int category,
                            Callback<JsonElement> callback);

        @GET("/posts/list.json")
        void getListPosts(@Query("api_key") String apiKey, @Query("thread") String threadID,
                          Callback<JsonElement> callback);

        /**
         * access_token is a user's login token, such as the one DisquisUserModel holds, so the
         * thread is created under that account.
         */
        @FormUrlEncoded
        @POST("/threads/create.json")
        void createThread(@Field("forum") String forum, @Field("api_key") String apiKey,
                          @Field("title") String title, @Field("access_token") String accessToken,
                          Callback<JsonElement> callback);

        @FormUrlEncoded
        @POST("/posts/create.json")
        void createPost(@Field("thread") String threadID, @Field("api_key") String apiKey,
                        @Field("message") String message, @Field("access_token") String accessToken,
                        Callback<JsonElement> callback);
    }

    /**
     * Synchronized, so concurrent calls to get and getWebsiteServices build at most one pair of
     * services for a given BASE_URL.
     */
    private static synchronized void build() {
        // equals compares the text of the two strings, so an equal BASE_URL held in another String
        // object does not cause a rebuild. While builtFor is null the check fails and the services
        // are built.
        if (Constant.BASE_URL.equals(builtFor)) return;
        // The API sits under /api of the site: a BASE_URL of X gives an endpoint of X/api.
        api = new RestAdapter.Builder().setEndpoint(Constant.BASE_URL + "/api").build()
                .create(ApiServices.class);
        website = new RestAdapter.Builder().setEndpoint(Constant.BASE_URL).build()
                .create(WebsiteServices.class);
        // Recorded only after both services exist, so an exception from either builder leaves
        // builtFor unchanged and the next call tries again.
        builtFor = Constant.BASE_URL;
    }

    /**
     * Each call compares against BASE_URL again, so fetching the service per request, rather than
     * keeping an old instance, follows a change of the setting.
     */
    public static ApiServices get() {
        build();
        return api;
    }

    public static WebsiteServices getWebsiteServices() {
        build();
        return website;
    }

    /**
     * Synchronized on the same class lock as build, so callers that arrive together on the first
     * request share one instance.
     */
    public static synchronized DisquisServices getDisquisServices() {
        if (disquis == null) {
            disquis = new RestAdapter.Builder().setEndpoint("https://disqus.com/api/3.0").build()
                    .create(DisquisServices.class);
        }
        return disquis;
    }
}
