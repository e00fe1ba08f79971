// Stand-in for the app's REST backend: orders, packages and coupons, and the billing stand-in's
// Instamojo token route.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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

        // ?order_id=<order id>; the order's items
        p.route("resident/order_items", r -> {
            JsonObject order = p.find("orders", r.param("order_id"));
            if (order == null) {
                return Reply.error("Order not found");
            }
            return Reply.success(order.get("items"));
        });

        // Billing stand-in (Instamojo's OAuth token): the app's token request reaches here when the
        // system property instamojo.url points at this server. A client-credentials grant gets a new
        // token; the payment itself is the stand-in SDK's, which answers unpaid.
        p.route("oauth2/token/", r -> {
            JsonObject answer = new JsonObject();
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
