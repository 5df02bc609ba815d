package com.valdedor.homeshopping.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the shop's server, for the tests and the start command; it never ships in the app.
 * It answers the paths of util.RestClient under /api, plus POST /forgetpassword and
 * GET /isc_products/disquisReviews/<productid>, from one seed file (System property "stub.seed",
 * default "stubs/seed.json") kept in memory. Unknown paths get a 404 with a JSON body.
 */
public class ShopServer {

    private static final String URL_PROPERTY = "homeshopping.baseUrl";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String PRICE = "prodcalculatedprice";

    /** Pairs of form field and stored key. */
    private static final String[] CUSTOMER_FIELDS = {"firstname", "custconfirstname",
            "lastname", "custconlastname", "email", "custconemail", "phone", "custconphone"};
    private static final String[] ADDRESS_FIELDS = {"firstname", "shipfirstname", "lastname", "shiplastname",
            "company", "shipcompany", "address1", "shipaddress1", "address2", "shipaddress2", "city", "shipcity",
            "state", "shipstate", "country", "shipcountry", "phone", "shipphone", "email", "shipemail"};

    /**
     * The seed as loaded, plus what the requests have added or changed since. It is a static of
     * this class, so reset() reaches the running server only from the classloader that started it.
     */
    private static JsonObject db;

    /**
     * Starts the server once per JVM on 127.0.0.1 with a free port and returns its base URL. The
     * "homeshopping.baseUrl" System property marks it as started (test classes may come from several
     * classloaders): when it is set, its value is returned and nothing is started. The server's
     * thread is not a daemon, so it keeps a JVM alive until System.exit.
     */
    public static synchronized String start() {
        String url = System.getProperty(URL_PROPERTY);
        if (url != null) {
            return url;
        }
        if (db == null) {
            db = loadSeed();
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ShopServer::answer);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the shop stand-in", e);
        }
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    /** Reloads the seed, dropping everything the requests added or changed. */
    public static synchronized void reset() {
        db = loadSeed();
    }

    private static JsonObject loadSeed() {
        String path = System.getProperty("stub.seed", "stubs/seed.json");
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            // Each product row lists only what differs from "productdefaults".
            for (JsonElement product : seed.getAsJsonArray("products")) {
                for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("productdefaults").entrySet()) {
                    if (!product.getAsJsonObject().has(entry.getKey())) {
                        product.getAsJsonObject().add(entry.getKey(), entry.getValue());
                    }
                }
            }
            return seed;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed " + path, e);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = JSON;
        String body;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(readBody(exchange.getRequestBody())));
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Object reply;
            synchronized (ShopServer.class) {
                reply = route(method, path, params);
            }
            if (reply == null) {
                status = 404;
                body = info("Not found: " + method + " " + path).toString();
            } else {
                type = reply instanceof String ? "text/html; charset=UTF-8" : JSON;
                body = reply.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = info(e.toString()).toString();
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Answers one request: a JsonElement, a String (an HTML page), or null for an unknown path.
     * Numeric path segments become "#" in the route; the first one's value is id.
     */
    private static Object route(String method, String path, Map<String, String> p) {
        StringBuilder route = new StringBuilder(method).append(' ');
        Integer id = null;
        for (String part : path.split("/")) {
            if (part.matches("-?\\d{1,9}")) {
                route.append("/#");
                id = id == null ? Integer.valueOf(part) : id;
            } else if (!part.isEmpty()) {
                route.append('/').append(part);
            }
        }
        switch (route.toString()) {
            case "GET /api/banners":
                return db.get("banners");
            case "GET /api/hotnowbanners":
                return db.get("hotnowbanners");
            case "GET /api/categories/#/subcategories":
                return array(where("categories", "catparentid", id));
            case "GET /api/categories/#/brands":
                return brands(id);
            case "GET /api/categories/#/features":
                return features(id);
            case "GET /api/products":
                return products(p);
            case "GET /api/products/#":
                return array(where("products", "productid", id));
            case "GET /api/products/#/features":
                return byKey("productfields", id);
            case "GET /api/products/#/gallery":
                return byKey("gallery", id);
            case "GET /api/products/#/warranties":
                return byKey("warranties", id);
            case "GET /api/products/#/reviews":
                return page(reviews(id), intParam(p, "offset", 0), intParam(p, "limit", 20));
            case "POST /api/reviews":
                return submitReview(p);
            case "GET /api/dealcategories":
                return db.get("dealcategories");
            case "GET /api/dealcategories/#/products":
                return dealProducts(id, p);
            case "POST /api/login":
                return login(p);
            case "POST /api/loginfacebook":
                return loginFacebook(p.get("fbid"));
            case "POST /api/register":
                return register(p);
            case "GET /api/customers/#":
                JsonArray profile = new JsonArray();
                for (JsonObject customer : where("customers", "customerid", id)) {
                    profile.add(withoutPassword(customer));
                }
                return profile;
            case "POST /api/customers/#":
                return updateProfile(id, p);
            case "GET /api/customers/#/addresses":
                return array(where("addresses", "shipcustomerid", id));
            case "POST /api/customers/#/addresses":
                return addAddress(id, p);
            case "POST /api/addresses/#":
                return updateAddress(id, p);
            case "DELETE /api/addresses/#":
                return removeAddress(id);
            case "GET /api/customers/#/lastaddresses":
                return lastAddresses(id);
            case "GET /api/countries":
                return db.get("countries");
            case "GET /api/countries/#/states":
                return byKey("states", id);
            case "GET /api/paymentmethods":
                return paymentMethods(intParam(p, "countryid", 0), intParam(p, "stateid", -1));
            case "GET /api/shippingprice":
                return shippingPrice(value(p, "module"), intParam(p, "countryid", 0), intParam(p, "stateid", -1));
            case "POST /api/orders":
                return sendOrder(p.get("json"));
            case "GET /api/customers/#/orders":
                List<JsonObject> orders = newestFirst(where("orders", "ordcustid", id), "orddate", "orderid");
                return page(orders, intParam(p, "offset", 0), intParam(p, "limit", 20));
            case "GET /api/orders/#/products":
                return array(where("orderproducts", "orderid", id));
            case "GET /api/customers/#/wishlists":
                return array(where("wishlists", "customerid", id));
            case "POST /api/customers/#/wishlists":
                return addWishList(id, p);
            case "POST /api/wishlists/#/items":
                return addWishListItem(id, p);
            case "GET /api/wishlists/#/products":
                JsonArray products = new JsonArray();
                for (JsonObject item : where("wishlistitems", "wishlistid", id)) {
                    products.add(find("products", "productid", num(item, "productid")));
                }
                return products;
            case "POST /forgetpassword":
                JsonObject out = new JsonObject();
                boolean known = customerByEmail(p.get("email")) != null;
                out.addProperty("status", known);
                out.addProperty("message", known ? "A password reset link has been sent to your email."
                        : "No account is registered with this email.");
                return out;
            case "GET /isc_products/disquisReviews/#":
                return reviewPage(id);
            default:
                return null;
        }
    }

    // Catalogue

    /** Listing filtered by category (with its descendants; 0 = all), text, brand, feature option, price. */
    private static JsonArray products(Map<String, String> p) {
        int category = intParam(p, "categoryid", 0);
        String query = value(p, "query").toLowerCase();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : productsIn(category)) {
            if ((text(o, "prodname").toLowerCase().contains(query)
                    || text(o, "proddisplayname").toLowerCase().contains(query))
                    && (!p.containsKey("brandid") || num(o, "brandid") == intParam(p, "brandid", 0))
                    && (!p.containsKey("featureid")
                    || hasInt(o.getAsJsonArray("featureoptions"), intParam(p, "featureid", 0)))
                    && (!p.containsKey("minprice") || dbl(o, PRICE) >= intParam(p, "minprice", 0))
                    && (!p.containsKey("maxprice") || dbl(o, PRICE) <= intParam(p, "maxprice", 0))) {
                rows.add(o);
            }
        }
        String sort = value(p, "sort");
        // A stable sort: ties keep the seed's order.
        rows.sort((a, b) -> compare(sort, a, b));
        int limit = intParam(p, "limit", 20);
        return page(rows, (intParam(p, "page", 1) - 1) * limit, limit);
    }

    private static int compare(String sort, JsonObject a, JsonObject b) {
        switch (sort) {
            case "popular":
                return Double.compare(dbl(b, "prodnumviews"), dbl(a, "prodnumviews"));
            case "featured":
                return Double.compare(dbl(b, "prodfeatured"), dbl(a, "prodfeatured"));
            case "newest":
                return Double.compare(dbl(b, "proddateadded"), dbl(a, "proddateadded"));
            case "bestselling":
                return Double.compare(dbl(b, "prodnumsold"), dbl(a, "prodnumsold"));
            case "alphaasc":
                return text(a, "proddisplayname").compareToIgnoreCase(text(b, "proddisplayname"));
            case "alphadesc":
                return text(b, "proddisplayname").compareToIgnoreCase(text(a, "proddisplayname"));
            case "avgcustomerreview":
                return Double.compare(dbl(b, "prodratingtotal"), dbl(a, "prodratingtotal"));
            case "priceasc":
                return Double.compare(dbl(a, PRICE), dbl(b, PRICE));
            case "pricedesc":
                return Double.compare(dbl(b, PRICE), dbl(a, PRICE));
            default:
                return 0;
        }
    }

    /** The products of the category and its descendants; 0 = all. */
    private static List<JsonObject> productsIn(int root) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject product : rows("products")) {
            int category = num(product, "categoryid");
            while (category != root && category != 0) {
                category = num(find("categories", "categoryid", category), "catparentid");
            }
            if (category == root) {
                out.add(product);
            }
        }
        return out;
    }

    /** The brands that occur in the category's products. */
    private static JsonArray brands(int category) {
        Set<Integer> used = new HashSet<Integer>();
        for (JsonObject product : productsIn(category)) {
            used.add(num(product, "brandid"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject brand : rows("brands")) {
            if (used.contains(num(brand, "brandid"))) {
                out.add(brand);
            }
        }
        return out;
    }

    /** One row per feature option that occurs in the category's products. */
    private static JsonArray features(int category) {
        Set<Integer> used = new HashSet<Integer>();
        for (JsonObject product : productsIn(category)) {
            for (JsonElement option : product.getAsJsonArray("featureoptions")) {
                used.add(option.getAsInt());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject group : rows("features")) {
            for (JsonElement element : group.getAsJsonArray("options")) {
                JsonObject option = element.getAsJsonObject();
                if (used.contains(num(option, "pfgo_id"))) {
                    JsonObject row = new JsonObject();
                    row.add("pfg_id", group.get("pfg_id"));
                    row.add("pfg_name", group.get("pfg_name"));
                    row.add("pfgo_id", option.get("pfgo_id"));
                    row.add("pfgo_value", option.get("pfgo_value"));
                    out.add(row);
                }
            }
        }
        return out;
    }

    private static JsonArray dealProducts(int dealID, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        JsonObject deal = find("dealcategories", "topdealcategoryid", dealID);
        if (deal != null) {
            for (JsonElement productID : deal.getAsJsonArray("productids")) {
                rows.add(find("products", "productid", productID.getAsInt()));
            }
        }
        int limit = intParam(p, "limit", 20);
        return page(rows, (intParam(p, "page", 1) - 1) * limit, limit);
    }

    private static List<JsonObject> reviews(int productID) {
        return newestFirst(where("reviews", "productid", productID), "revdate", "reviewid");
    }

    private static JsonObject submitReview(Map<String, String> p) {
        JsonObject review = new JsonObject();
        review.addProperty("productid", intParam(p, "productid", 0));
        review.addProperty("revfromname", value(p, "name"));
        review.addProperty("revtitle", value(p, "title"));
        review.addProperty("revtext", value(p, "text"));
        review.addProperty("revrating", intParam(p, "rating", 0));
        review.addProperty("revdate", System.currentTimeMillis() / 1000);
        insert("reviews", "reviewid", review);
        return message("success");
    }

    /** The discussion tab's page: the product's name and its reviews. */
    private static String reviewPage(int productID) {
        JsonObject product = find("products", "productid", productID);
        if (product == null) {
            return null;
        }
        String name = escape(text(product, "proddisplayname"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(name).append("</title></head><body><h1>").append(name).append("</h1><ul>");
        List<JsonObject> reviews = reviews(productID);
        for (JsonObject review : reviews) {
            String from = text(review, "revfromname").isEmpty() ? "Anonymous" : text(review, "revfromname");
            html.append("<li><b>").append(escape(from)).append("</b> (").append(num(review, "revrating"))
                    .append("/5) ").append(escape(text(review, "revtitle"))).append(": ")
                    .append(escape(text(review, "revtext"))).append("</li>");
        }
        if (reviews.isEmpty()) {
            html.append("<li>No reviews yet.</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    // Account

    private static JsonObject login(Map<String, String> p) {
        JsonObject customer = customerByEmail(p.get("email"));
        if (customer == null || !text(customer, "custpassword").equals(p.get("password"))) {
            return info("Invalid Username or Password.");
        }
        return withoutPassword(customer);
    }

    private static JsonObject loginFacebook(String fbID) {
        for (JsonObject customer : rows("customers")) {
            if (customer.has("custfbid") && text(customer, "custfbid").equals(fbID)) {
                return withoutPassword(customer);
            }
        }
        return info("No account for this Facebook id.");
    }

    private static JsonObject register(Map<String, String> p) {
        if (customerByEmail(p.get("email")) != null) {
            JsonObject refused = message("This email is already registered.");
            refused.addProperty("status", false);
            return refused;
        }
        JsonObject customer = new JsonObject();
        copy(p, CUSTOMER_FIELDS, customer);
        customer.addProperty("custpassword", value(p, "password"));
        if (p.containsKey("fbid")) {
            customer.addProperty("custfbid", p.get("fbid"));
        }
        insert("customers", "customerid", customer);
        JsonObject out = withoutPassword(customer);
        out.addProperty("status", true);
        return out;
    }

    /** Updates the stored fields; the password only when one is sent. */
    private static JsonObject updateProfile(int customerID, Map<String, String> p) {
        JsonObject customer = find("customers", "customerid", customerID);
        if (customer == null) {
            return info("Unknown customer.");
        }
        copy(p, CUSTOMER_FIELDS, customer);
        if (!value(p, "password").isEmpty()) {
            customer.addProperty("custpassword", p.get("password"));
        }
        return message("success");
    }

    private static JsonObject customerByEmail(String email) {
        for (JsonObject customer : rows("customers")) {
            if (text(customer, "custconemail").equalsIgnoreCase(email)) {
                return customer;
            }
        }
        return null;
    }

    private static JsonObject withoutPassword(JsonObject customer) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : customer.entrySet()) {
            if (!entry.getKey().equals("custpassword")) {
                out.add(entry.getKey(), entry.getValue());
            }
        }
        return out;
    }

    // Addresses

    private static JsonObject addAddress(int customerID, Map<String, String> p) {
        JsonObject address = new JsonObject();
        address.addProperty("shipcustomerid", customerID);
        fillAddress(address, p);
        JsonObject out = message("success");
        out.addProperty("shipid", insert("addresses", "shipid", address));
        return out;
    }

    private static JsonObject updateAddress(int shipID, Map<String, String> p) {
        JsonObject address = find("addresses", "shipid", shipID);
        if (address == null) {
            return info("Unknown address.");
        }
        address.addProperty("shipcustomerid", intParam(p, "customerid", num(address, "shipcustomerid")));
        fillAddress(address, p);
        return message("success");
    }

    private static void fillAddress(JsonObject address, Map<String, String> p) {
        copy(p, ADDRESS_FIELDS, address);
        address.addProperty("shipzip", intParam(p, "zip", 0));
        address.addProperty("shipcountryid", intParam(p, "countryid", 0));
        // No state id ("null") leaves the key out: the app then reads -1.
        address.remove("shipstateid");
        if (p.containsKey("stateid")) {
            address.addProperty("shipstateid", intParam(p, "stateid", -1));
        }
    }

    private static JsonObject removeAddress(int shipID) {
        JsonArray kept = new JsonArray();
        for (JsonObject address : rows("addresses")) {
            if (num(address, "shipid") != shipID) {
                kept.add(address);
            }
        }
        db.add("addresses", kept);
        return message("success");
    }

    /** The billing and shipping address texts of the customer's last order. */
    private static JsonObject lastAddresses(int customerID) {
        List<JsonObject> orders = newestFirst(where("orders", "ordcustid", customerID), "orddate", "orderid");
        JsonObject out = new JsonObject();
        out.addProperty("status", !orders.isEmpty());
        out.addProperty("billingAddress", orders.isEmpty() ? "false" : text(orders.get(0), "ordbillstreet1"));
        out.addProperty("shippingAddress", orders.isEmpty() ? "false" : text(orders.get(0), "ordshipstreet1"));
        return out;
    }

    // Checkout and orders

    /** Methods for the country (countryid 0 = any) and state (empty stateids = any). */
    private static JsonArray paymentMethods(int countryID, int stateID) {
        JsonArray out = new JsonArray();
        for (JsonObject method : rows("paymentmethods")) {
            JsonArray states = method.getAsJsonArray("stateids");
            if ((num(method, "countryid") == 0 || num(method, "countryid") == countryID)
                    && (states.size() == 0 || hasInt(states, stateID))) {
                JsonObject row = new JsonObject();
                row.add("variableval", method.get("variableval"));
                row.add("modulename", method.get("modulename"));
                out.add(row);
            }
        }
        return out;
    }

    /** The first row that fits; "" and 0 in a row match any module, country or state. */
    private static JsonObject shippingPrice(String module, int countryID, int stateID) {
        for (JsonObject row : rows("shippingprices")) {
            if ((text(row, "modulename").isEmpty() || text(row, "modulename").equals(module))
                    && (num(row, "countryid") == 0 || num(row, "countryid") == countryID)
                    && (num(row, "stateid") == 0 || num(row, "stateid") == stateID)) {
                JsonObject out = new JsonObject();
                out.add("amount", row.get("amount"));
                return out;
            }
        }
        return info("No shipping to this region.");
    }

    /** Stores one order, with its lines, per vendor object of the array (all values are text). */
    private static JsonArray sendOrder(String json) {
        JsonArray out = new JsonArray();
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            JsonObject vendor = element.getAsJsonObject();
            JsonObject order = new JsonObject();
            order.addProperty("ordcustid", (int) number(vendor, "ordcustid"));
            order.addProperty("orddate", System.currentTimeMillis() / 1000);
            order.addProperty("statusdesc", "Pending");
            order.addProperty("shipping", number(vendor, "shipping_cost_inc_tax"));
            order.addProperty("discount", "0");
            order.addProperty("subtotal_inc_tax", number(vendor, "subtotal_inc_tax"));
            order.addProperty("total_inc_tax", number(vendor, "total_inc_tax"));
            order.addProperty("ordbillstreet1", text(vendor, "ordbillstreet1"));
            order.addProperty("ordshipstreet1", vendor.has("orderaddress")
                    ? text(vendor.getAsJsonObject("orderaddress"), "address_1") : "");
            order.addProperty("ordvendorid", (int) number(vendor, "ordvendorid"));
            order.addProperty("orderpaymentmethod", text(vendor, "orderpaymentmethod"));
            order.addProperty("orderpaymentmodule", text(vendor, "orderpaymentmodule"));
            int orderID = insert("orders", "orderid", order);
            if (vendor.has("orderdetail")) {
                for (JsonElement detail : vendor.getAsJsonArray("orderdetail")) {
                    JsonObject line = detail.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("orderid", orderID);
                    row.addProperty("orderprodid", (int) number(line, "ordprodid"));
                    row.addProperty("ordprodqty", (int) number(line, "ordprodqty"));
                    row.addProperty("ordproddisplayname", text(line, "ordproddisplayname"));
                    row.addProperty("base_price", (int) number(line, "base_price"));
                    db.getAsJsonArray("orderproducts").add(row);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("Message", "success");
            result.addProperty("Order", orderID);
            // EasyPaisa paid over the counter ("OTC") or by account ("OTA") gives a transaction id.
            if (text(vendor, "paytype").equals("OTC") || text(vendor, "paytype").equals("OTA")) {
                result.addProperty("TransactionId", "TX" + orderID);
            }
            out.add(result);
        }
        return out;
    }

    // Wishlists

    private static JsonObject addWishList(int customerID, Map<String, String> p) {
        JsonObject wishList = new JsonObject();
        wishList.addProperty("customerid", customerID);
        wishList.addProperty("wishlistname", value(p, "name"));
        wishList.addProperty("ispublic", Boolean.parseBoolean(p.get("ispublic")));
        JsonObject out = message("success");
        out.addProperty("wishlistid", insert("wishlists", "wishlistid", wishList));
        return out;
    }

    /** Adds a product once; adding it again also answers success. */
    private static JsonObject addWishListItem(int wishListID, Map<String, String> p) {
        if (find("wishlists", "wishlistid", wishListID) == null) {
            return info("Unknown wishlist.");
        }
        int productID = intParam(p, "productid", 0);
        for (JsonObject item : where("wishlistitems", "wishlistid", wishListID)) {
            if (num(item, "productid") == productID) {
                return message("success");
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("wishlistid", wishListID);
        item.addProperty("productid", productID);
        item.addProperty("variationid", intParam(p, "variationid", 0));
        db.getAsJsonArray("wishlistitems").add(item);
        return message("success");
    }

    // Helpers

    private static List<JsonObject> rows(String list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement row : db.getAsJsonArray(list)) {
            out.add(row.getAsJsonObject());
        }
        return out;
    }

    /** The rows of a top-level array whose int key equals value. */
    private static List<JsonObject> where(String list, String key, int value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : rows(list)) {
            if (num(row, key) == value) {
                out.add(row);
            }
        }
        return out;
    }

    private static JsonObject find(String list, String key, int value) {
        List<JsonObject> rows = where(list, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds row to a top-level array under a new id (key) and returns it; ids are never reused. */
    private static int insert(String list, String key, JsonObject row) {
        if (!db.has("lastids")) {
            db.add("lastids", new JsonObject());
        }
        JsonObject lastIDs = db.getAsJsonObject("lastids");
        int id = lastIDs.has(list) ? lastIDs.get(list).getAsInt() : 0;
        for (JsonObject other : rows(list)) {
            id = Math.max(id, num(other, key));
        }
        id++;
        lastIDs.addProperty(list, id);
        row.addProperty(key, id);
        db.getAsJsonArray(list).add(row);
        return id;
    }

    /** An array kept in a top-level object under an id; empty when there is none. */
    private static JsonArray byKey(String map, int id) {
        JsonElement rows = db.getAsJsonObject(map).get(String.valueOf(id));
        return rows == null ? new JsonArray() : rows.getAsJsonArray();
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String date, String id) {
        rows.sort((a, b) -> dbl(a, date) != dbl(b, date) ? Double.compare(dbl(b, date), dbl(a, date))
                : num(b, id) - num(a, id));
        return rows;
    }

    private static JsonArray array(List<JsonObject> rows) {
        return page(rows, 0, rows.size());
    }

    private static JsonArray page(List<JsonObject> rows, int offset, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(offset, 0); i < rows.size() && i < offset + limit; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static boolean hasInt(JsonArray array, int value) {
        for (JsonElement element : array) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static void copy(Map<String, String> p, String[] fields, JsonObject to) {
        for (int i = 0; i < fields.length; i += 2) {
            to.addProperty(fields[i + 1], value(p, fields[i]));
        }
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static double dbl(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A number sent as text; missing or "" is 0. */
    private static double number(JsonObject o, String key) {
        return text(o, key).isEmpty() ? 0 : Double.parseDouble(text(o, key));
    }

    private static String value(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    /** An int parameter, or fallback when it is absent or not a number. */
    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return p.containsKey(key) ? Integer.parseInt(p.get(key).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out;
    }

    private static JsonObject info(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("info", text);
        return out;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Query strings and form bodies; the value "null" leaves the key out. */
    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "null" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!value.equals("null")) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value);
            }
        }
        return out;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
