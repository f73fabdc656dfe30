// Part of the stand-in for the feed company's SOAP service (see StubServer): answers each method
// from the request and the data in FarmData.
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SoapService {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAMESPACE = "http://gtc.example";
    static final List<String> METHODS = java.util.Arrays.asList("CheckFarmerLogin", "GetSilosForFarmer", "GetProducts", "AddFeedOrder_v2",
            "GetFeedOrders", "GetMessages", "SetMessageRead", "GetFiles", "GetFile", "ChangeFarmerPassword");

    private final FarmData data;

    SoapService(FarmData data) {
        this.data = data;
    }

    /** A failed call: Success=false with a readable ErrorMessage. */
    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    /** Returns {HTTP status, envelope}. */
    Object[] answer(String requestXml) {
        Xml method;
        try {
            Xml body = Xml.parse(requestXml).child("Body");
            method = body.children.get(0);
        } catch (RuntimeException e) {
            return new Object[]{500, fault("s:Client", "Malformed request: " + e.getMessage())};
        }
        if (!METHODS.contains(method.name)) {
            return new Object[]{500, fault("s:Client", "The method " + method.name + " does not exist.")};
        }
        Xml request = method.child("Request") != null ? method.child("Request") : method;
        Xml result = new Xml(method.name + "Result");
        try {
            synchronized (data) {
                Xml login = request.child("Login");
                if (login == null || !data.account.get("User").equals(login.value("User"))
                        || !data.account.get("Password").equals(login.value("Password"))) {
                    throw new Refusal("The service user or password is wrong.");
                }
                List<Xml> content = call(method.name, request);
                result.add("Success", true).add("ErrorMessage", "");
                content.forEach(result::add);
            }
        } catch (Refusal e) {
            result.children.clear();
            result.add("Success", false).add("ErrorMessage", e.getMessage());
        }
        Xml response = new Xml(method.name + "Response").add(result);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>");
        int at = out.length();
        response.write(out);
        out.insert(at + response.name.length() + 1, " xmlns=\"" + NAMESPACE + "\"");
        return new Object[]{200, out.append("</s:Body></s:Envelope>").toString()};
    }

    static String fault(String code, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><s:Fault><faultcode>"
                + code + "</faultcode><faultstring>" + Xml.escape(text) + "</faultstring></s:Fault></s:Body></s:Envelope>";
    }

    /** The answer's data after Success and ErrorMessage. */
    private List<Xml> call(String name, Xml request) throws Refusal {
        List<Xml> out = new ArrayList<>();
        switch (name) {
            case "CheckFarmerLogin": {
                Xml login = request.child("FarmerLogin");
                Map<String, String> farmer = login == null ? null : FarmData.find(data.farmers, "AccountNo", login.value("AccountNo"));
                if (farmer == null || !farmer.get("Password").equals(login.value("Password"))) {
                    throw new Refusal("The account number or password is wrong.");
                }
                if (login.value("DeviceToken") != null) farmer.put("DeviceToken", login.value("DeviceToken"));
                out.add(record("Farmer", farmer, "FarmerId", "AccountId", "FarmerName", "Address", "Zipcode", "City", "Phone"));
                out.add(text("MinkWeightId", farmer.get("MinkWeightId")));
                return out;
            }
            case "GetSilosForFarmer":
                out.add(list("Silos", "Silo", mine(data.silos, farmer(request)), "SiloId", "ProductId", "ProductName", "FixedWeight", "GpsLat", "GpsLong", "Active"));
                return out;
            case "GetProducts":
                out.add(list("Products", "Product", data.products, "ProductId", "ProductName"));
                return out;
            case "AddFeedOrder_v2":
                out.add(text("ExpectedDeliveryTime", addOrder(request)));
                return out;
            case "GetFeedOrders": {
                List<Map<String, String>> orders = mine(data.orders, farmer(request));
                orders.sort(Comparator.comparing((Map<String, String> o) -> o.get("CreateDate")).reversed());
                int count = number(request.value("NoOfOrders"), "NoOfOrders");
                if (count > 0 && orders.size() > count) orders = orders.subList(0, count);
                out.add(list("Orders", "Order", orders, "Quantity", "ProductId", "ProductName", "SiloId", "CreateDate",
                        "ExpectedDeliveryTime", "DeliveredDate", "DeliveredQuantity", "RouteStarted", "SpecialAmount", "FixedAmountChange"));
                return out;
            }
            case "GetMessages":
                out.add(list("Messages", "FarmerMessage", mine(data.messages, farmer(request)), "MessageId", "FromDate", "Header", "Message", "IsRead"));
                return out;
            case "SetMessageRead": {
                Map<String, String> message = owned(data.messages, "MessageId", request);
                message.put("IsRead", String.valueOf(Boolean.parseBoolean(request.value("IsRead"))));
                return out;
            }
            case "GetFiles":
                out.add(list("Files", "FarmerFile", mine(data.files, farmer(request)), "FileId", "FromDate", "Header", "FileName"));
                return out;
            case "GetFile": {
                Map<String, String> file = owned(data.files, "FileId", request);
                Xml xml = record("File", file, "FileId", "FromDate", "Header", "FileName");
                try {
                    xml.add("FileData", Base64.getEncoder().encodeToString(Files.readAllBytes(data.folder.resolve(file.get("Path")))));
                } catch (IOException e) {
                    throw new Refusal("The file can't be read.");
                }
                out.add(xml);
                return out;
            }
            case "ChangeFarmerPassword": {
                Map<String, String> farmer = FarmData.find(data.farmers, "FarmerId", farmer(request));
                if (!farmer.get("Password").equals(request.value("OldPassword"))) throw new Refusal("The old password is wrong.");
                String password = request.value("NewPassword");
                if (password == null || password.isEmpty()) throw new Refusal("The new password is empty.");
                farmer.put("Password", password);
                return out;
            }
            default:
                throw new IllegalStateException(name);
        }
    }

    private String addOrder(Xml request) throws Refusal {
        int quantity;
        try {
            quantity = Integer.parseInt(request.value("Quantity"));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity <= 0) throw new Refusal("The amount must be a positive whole number.");
        Map<String, String> silo = FarmData.find(data.silos, "SiloId", request.value("SiloId"));
        if (silo == null) throw new Refusal("The silo does not exist.");
        if (!silo.get("ProductId").equals(request.value("ProductId"))) throw new Refusal("The silo does not hold that product.");

        Map<String, String> order = new LinkedHashMap<>();
        String orderDate = request.value("OrderDate");
        long now = System.currentTimeMillis();
        long delivery = orderDate != null ? FarmData.parseDate(orderDate) : FarmData.startOfDay(now) + FarmData.DAY;
        if (orderDate != null && delivery < FarmData.startOfDay(now) + FarmData.DAY) throw new Refusal("The delivery date must be tomorrow or later.");
        order.put("SiloId", silo.get("SiloId"));
        order.put("FarmerId", silo.get("FarmerId"));
        order.put("ProductId", silo.get("ProductId"));
        order.put("ProductName", silo.get("ProductName"));
        order.put("Quantity", String.valueOf(quantity));
        order.put("CreateDate", FarmData.date(now));
        order.put("ExpectedDeliveryTime", FarmData.date(delivery));
        order.put(orderDate != null ? "SpecialAmount" : "FixedAmountChange", "true");
        if (orderDate == null) silo.put("FixedWeight", String.valueOf(quantity));
        data.orders.add(order);
        return order.get("ExpectedDeliveryTime");
    }

    private String farmer(Xml request) throws Refusal {
        String id = request.value("FarmerId");
        if (id == null || FarmData.find(data.farmers, "FarmerId", id) == null) throw new Refusal("The farmer does not exist.");
        return id;
    }

    private List<Map<String, String>> mine(List<Map<String, String>> records, String farmerId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> record : records) if (record.get("FarmerId").equals(farmerId)) out.add(record);
        return out;
    }

    private Map<String, String> owned(List<Map<String, String>> records, String idField, Xml request) throws Refusal {
        Map<String, String> record = FarmData.find(mine(records, farmer(request)), idField, String.valueOf(request.value(idField)));
        if (record == null) throw new Refusal("The " + idField + " does not exist.");
        return record;
    }

    private static int number(String text, String name) throws Refusal {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Refusal(name + " must be a number.");
        }
    }

    private static Xml text(String name, String value) {
        Xml xml = new Xml(name);
        if (value != null) xml.text.append(value);
        return xml;
    }

    /** An element with one child a field; a field the record lacks is nil. */
    private static Xml record(String name, Map<String, String> record, String... fields) {
        Xml xml = new Xml(name);
        for (String field : fields) xml.add(field, record.get(field));
        return xml;
    }

    /** One child element an item; an empty list is an empty element. */
    private static Xml list(String name, String itemName, List<Map<String, String>> records, String... fields) {
        Xml xml = new Xml(name);
        for (Map<String, String> record : records) xml.add(record(itemName, record, fields));
        return xml;
    }
}
