// Stand-in for the app's REST backend: bills and bill payments. A flat's bills are the "bills" rows whose
// flat_id is the flat; a payment is recorded on its bill, with a receipt PDF served under /uploads/receipts/.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class BillRoutes {

    static void register(Portal p) {
        // ?flat_id=<flat id>; every bill of the flat (none for the "null" the bill screen sends first)
        p.route("resident/get_resident_bill", r -> Reply.success(billsOf(p, r.param("flat_id"))));

        // JSON body {"flat_id"}; the flat's bills still to pay: approved (not "unapprove") and nothing paid
        p.route("resident/get_pending_bill_item", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement row : billsOf(p, r.param("flat_id"))) {
                JsonObject bill = row.getAsJsonObject();
                if (!"unapprove".equalsIgnoreCase(bill.get("status").getAsString())
                        && bill.get("paid_amount").getAsDouble() == 0) {
                    JsonObject data = bill.getAsJsonObject("bill_data");
                    JsonObject item = new JsonObject();
                    item.addProperty("bill_item_id", Portal.id(bill));
                    item.addProperty("due_date", data.get("due_date").getAsString());
                    item.addProperty("due_amount", bill.get("total_amount").getAsDouble());
                    item.addProperty("bill_name", data.get("name").getAsString());
                    items.add(item);
                }
            }
            return Reply.success(items);
        });

        // JSON body {"flat_id","item_id","mmp_txn","discriminator","comment","amount","amt","date:","CardNumber"}:
        // "amount" is what the gateway took, "amt" the bill's total; the key "date:" keeps its colon.
        p.route("resident/save_bill_payment", r -> {
            JsonObject bill = p.find("bills", r.param("item_id"));
            if (bill == null || !Portal.id(bill.getAsJsonObject("flat_id")).equals(r.param("flat_id"))) {
                return Reply.error("Bill not found");
            }
            double amount;
            try {
                amount = Double.parseDouble(r.param("amount") != null ? r.param("amount") : r.param("amt"));
            } catch (NullPointerException | NumberFormatException e) {
                return Reply.error("Invalid amount");
            }
            String receipt = "receipts/" + p.newId("R") + ".pdf";
            Path file = p.uploads.resolve(receipt);
            Files.createDirectories(file.getParent());
            Files.write(file, pdf("Receipt " + bill.get("bill_no").getAsString() + " paid "
                    + String.format(Locale.US, "%.2f", amount) + " ref " + r.param("mmp_txn")));

            JsonObject payment = new JsonObject();
            payment.addProperty("date", r.param("date:") != null ? r.param("date:")
                    : new SimpleDateFormat("dd/MM/yyyy hh:mm:ss", Locale.US).format(new Date()));
            payment.addProperty("mmp_txn", r.param("mmp_txn"));
            payment.addProperty("receipt_file", receipt);
            payment.addProperty("amount", String.format(Locale.US, "%.2f", amount));
            payment.addProperty("comment", r.param("comment"));
            payment.addProperty("discriminator", r.param("discriminator"));
            payment.addProperty("CardNumber", r.param("CardNumber"));
            if (!bill.has("payments") || !bill.get("payments").isJsonArray()) {
                bill.add("payments", new JsonArray());
            }
            bill.getAsJsonArray("payments").add(payment);
            bill.addProperty("paid_amount", bill.get("paid_amount").getAsDouble() + amount);
            return Reply.success();
        });
    }

    /** Copies of the bills of a flat, in seed order. */
    private static JsonArray billsOf(Portal p, String flatId) {
        JsonArray bills = new JsonArray();
        for (JsonElement row : p.table("bills")) {
            JsonObject bill = row.getAsJsonObject();
            if (flatId != null && flatId.equals(Portal.id(bill.getAsJsonObject("flat_id")))) {
                bills.add(bill.deepCopy());
            }
        }
        return bills;
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String line = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 14 Tf 40 100 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
