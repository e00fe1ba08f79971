// Stand-in for the app's REST backend: orders, packages and coupons, the independent user's package
// carts and verification orders, and the billing stand-in's Instamojo token route.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class OrderRoutes {

    static void register(Portal p) {
        // ?code=<coupon> (&employer_id or &package_type); an active coupon of that code
        p.route("custom/apply_discount_code", r -> {
            JsonObject coupon = p.findBy("coupons", "code", r.param("code"));
            if (coupon == null || !"Y".equals(string(coupon, "status"))) {
                return Reply.error("Coupon Code Incorrect");
            }
            return Reply.success(coupon);
        });

        // JSON body {"employer_id","items":{<worker id>:{<item name>:{description,price,url_key}}},"discount"?};
        // the employer's cart waiting for payment, replaced by each confirm
        p.route("custom/save_cart", r -> {
            String employer = r.param("employer_id");
            JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : null;
            if (employer == null || body == null || !body.has("items") || body.getAsJsonObject("items").size() == 0) {
                return Reply.error("Cart is empty");
            }
            JsonObject cart = pendingCart(p, employer);
            if (cart == null) {
                cart = new JsonObject();
                cart.add("_id", Portal.ref(p.newId("C")));
                cart.addProperty("employer_id", employer);
                cart.addProperty("status", "pending");
                p.table("carts").add(cart);
            }
            cart.add("items", body.get("items"));
            cart.add("discount", body.get("discount"));
            return Reply.success();
        });

        // JSON body {"employer_id","ip_address"?,"payment_info":{"payment_id","amount","status"}}:
        // the employer's pending cart becomes an order, one item per worker and verification
        p.route("resident/save_order", r -> {
            JsonObject cart = pendingCart(p, r.param("employer_id"));
            JsonElement payment = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().get("payment_info") : null;
            if (cart == null || payment == null || !payment.isJsonObject()) {
                return Reply.error("No cart to order");
            }
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonElement> worker : cart.getAsJsonObject("items").entrySet()) {
                for (Map.Entry<String, JsonElement> entry : worker.getValue().getAsJsonObject().entrySet()) {
                    JsonObject verification = entry.getValue().getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("_id", Portal.ref(p.newId("OI")));
                    item.addProperty("name", entry.getKey());
                    item.addProperty("description", string(verification, "description"));
                    item.addProperty("price", string(verification, "price"));
                    item.addProperty("url_key", string(verification, "url_key"));
                    item.addProperty("approve_status", "N");
                    item.addProperty("document", "");
                    JsonArray workerData = new JsonArray();
                    workerData.add(workerData(p, worker.getKey()));
                    item.add("worker_data", workerData);
                    items.add(item);
                }
            }
            JsonObject order = new JsonObject();
            order.add("_id", Portal.ref(p.newId("ORD")));
            order.addProperty("employer_id", string(cart, "employer_id"));
            order.addProperty("transaction_id", string(payment.getAsJsonObject(), "payment_id"));
            order.addProperty("date_created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            order.addProperty("ip_address", r.param("ip_address"));
            order.add("payment_info", payment);
            order.add("discount", cart.get("discount"));
            order.add("items", items);
            p.table("orders").add(order);
            cart.addProperty("status", "ordered");
            return Reply.success();
        });

        // ?employer_id=<client id>; the employer's orders without their items
        p.route("resident/orders", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement row : p.table("orders")) {
                JsonObject order = row.getAsJsonObject();
                if (order.get("employer_id").getAsString().equals(r.param("employer_id"))) {
                    JsonObject summary = new JsonObject();
                    summary.add("_id", order.get("_id"));
                    summary.add("transaction_id", order.get("transaction_id"));
                    summary.add("date_created", order.get("date_created"));
                    data.add(summary);
                }
            }
            return Reply.success(data);
        });

        // ?order_id=<order id>; the order's items (a resident's order or an independent user's
        // verification order)
        p.route("resident/order_items", r -> {
            JsonObject order = p.find("orders", r.param("order_id"));
            if (order == null) {
                order = p.find("verification_orders", r.param("order_id"));
            }
            if (order == null) {
                return Reply.error("Order not found");
            }
            return Reply.success(order.get("items"));
        });

        // ?category=<category>; the packages of that category (name, integer price, url_key)
        p.route("custom/get_packages", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement row : p.table("packages")) {
                JsonObject pack = row.getAsJsonObject();
                if (string(pack, "category").equals(r.param("category"))) {
                    data.add(pack);
                }
            }
            return Reply.success(data);
        });

        // ?discount[range]=<amount>&id=<package cart id>&discount[type]=fix; the cart's promo discount
        p.route("custom/update_cart", r -> {
            JsonObject cart = p.find("package_carts", r.param("id"));
            if (cart == null || !"pending".equals(string(cart, "status"))) {
                return Reply.error("Cart not found");
            }
            double range;
            try {
                range = Double.parseDouble(r.param("discount[range]"));
            } catch (NumberFormatException | NullPointerException e) {
                return Reply.error("Invalid discount");
            }
            JsonObject discount = new JsonObject();
            discount.addProperty("type", r.param("discount[type]"));
            discount.addProperty("range", range);
            cart.add("discount", discount);
            return Reply.success();
        });

        // ?cart_id=<package cart id>&payment_info=<payment id>: the paid cart becomes the user's
        // verification order, one item per verification of the package
        p.route("users/save_proof_verification", r -> {
            JsonObject cart = p.find("package_carts", r.param("cart_id"));
            String paymentId = r.param("payment_info");
            if (cart == null || !"pending".equals(string(cart, "status"))) {
                return Reply.error("Cart not found");
            }
            if (paymentId == null || paymentId.isEmpty() || "null".equals(paymentId)) {
                return Reply.error("Payment is missing");
            }
            JsonObject pack = p.findBy("packages", "url_key", string(cart, "package_type"));
            double amount = pack.get("price").getAsDouble();
            if (cart.get("discount") != null && cart.get("discount").isJsonObject()) {
                amount -= cart.getAsJsonObject("discount").get("range").getAsDouble();
            }
            JsonArray items = new JsonArray();
            for (JsonElement element : pack.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                item.add("_id", Portal.ref(p.newId("OI")));
                item.addProperty("approve_status", "N");
                item.addProperty("document", "");
                item.add("worker_data", new JsonArray());
                items.add(item);
            }
            JsonObject transaction = new JsonObject();
            transaction.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            transaction.addProperty("amount", String.format(Locale.US, "%.2f", amount));
            transaction.addProperty("payment_id", paymentId);
            JsonObject order = new JsonObject();
            order.add("_id", Portal.ref(p.newId("ORD")));
            order.add("user_id", cart.get("user_id"));
            order.add("payment_for", pack.get("name"));
            order.addProperty("worker_added", "N");
            order.add("transaction", transaction);
            order.add("discount", cart.get("discount"));
            order.add("items", items);
            p.table("verification_orders").add(order);
            cart.addProperty("status", "ordered");
            return Reply.success();
        });

        // ?user_id=<user id>; the user's verification orders with their transactions, without items
        p.route("guest/transactions", r -> {
            if (p.find("users", r.param("user_id")) == null) {
                return Reply.error("User not found");
            }
            JsonArray data = new JsonArray();
            for (JsonElement row : p.table("verification_orders")) {
                JsonObject order = row.getAsJsonObject();
                if (Portal.id(order.getAsJsonObject("user_id")).equals(r.param("user_id"))) {
                    JsonObject summary = new JsonObject();
                    for (String field : new String[]{"_id", "user_id", "payment_for", "worker_added", "transaction"}) {
                        summary.add(field, order.get(field));
                    }
                    data.add(summary);
                }
            }
            return Reply.success(data);
        });

        // ?transaction_id=<order id>; mails the order's invoice to its user (kept in "mails")
        p.route("guest/resend_payment_mail", r -> {
            JsonObject order = p.find("verification_orders", r.param("transaction_id"));
            JsonObject user = order == null ? null
                    : p.find("users", Portal.id(order.getAsJsonObject("user_id")));
            if (user == null) {
                return Reply.error("Order not found");
            }
            JsonObject mail = new JsonObject();
            mail.add("to", user.get("email"));
            mail.addProperty("subject", "Invoice " + string(order.getAsJsonObject("transaction"), "payment_id"));
            mail.add("order_id", order.get("_id"));
            p.table("mails").add(mail);
            System.out.println("MAIL " + string(user, "email") + " " + mail.get("subject").getAsString());
            return Reply.success();
        });

        // Billing stand-in (Instamojo's OAuth token): the app's token request reaches here when the
        // system property instamojo.url points at this server. A client-credentials grant gets a new
        // token; the payment itself is the stand-in SDK's, which answers unpaid.
        p.route("oauth2/token/", r -> {
            JsonObject answer = new JsonObject();
            // This stub checks only that grant_type is client_credentials and that a client_id and
            // a client_secret are present, and it answers 200 even with the invalid_client error,
            // whereas an OAuth 2.0 token endpoint such as Instamojo's checks the credentials
            // against a registered client and answers a refused request with an error status of
            // 400 or 401.
            if (!"client_credentials".equals(r.param("grant_type")) || r.param("client_id") == null
                    || r.param("client_secret") == null) {
                answer.addProperty("error", "invalid_client");
            } else {
                answer.addProperty("access_token", UUID.randomUUID().toString());
                answer.addProperty("token_type", "Bearer");
                answer.addProperty("expires_in", 36000);
            }
            return Reply.json(200, answer);
        });
    }

    /** The employer's cart that waits for payment, or null. */
    private static JsonObject pendingCart(Portal p, String employer) {
        for (JsonElement row : p.table("carts")) {
            JsonObject cart = row.getAsJsonObject();
            if ("pending".equals(string(cart, "status")) && string(cart, "employer_id").equals(employer)) {
                return cart;
            }
        }
        return null;
    }

    /** The worker as an order item names it: id, name and Dewi id (only the id when unknown). */
    private static JsonObject workerData(Portal p, String workerId) {
        JsonObject data = new JsonObject();
        data.add("_id", Portal.ref(workerId));
        JsonObject worker = p.find("workers", workerId);
        if (worker != null) {
            data.add("name", worker.get("name"));
            data.add("dewi_id", worker.get("dewi_id"));
        }
        return data;
    }

    private static String string(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
