// Part of the stand-in for the feed company's SOAP service and the mink-weighing REST API (see
// StubServer): the data both serve, kept in memory and seeded from farm-data.txt.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each record is a map of its fields, named as the services answer them. Times relative to the
 * start (DaysAgo, HoursAgo) become dates.
 */
public class FarmData {
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    final Path folder;
    final long now = System.currentTimeMillis();
    public final Map<String, String> account = new LinkedHashMap<>();
    public final List<Map<String, String>> farmers = new ArrayList<>(), products = new ArrayList<>(),
            silos = new ArrayList<>(), orders = new ArrayList<>(), messages = new ArrayList<>(),
            files = new ArrayList<>(), lcis = new ArrayList<>(), cages = new ArrayList<>(),
            animals = new ArrayList<>(), alarms = new ArrayList<>();
    /** Per animal id, its weighings oldest first: each {time in ms, grams}. */
    public final Map<String, List<long[]>> weighings = new LinkedHashMap<>();

    FarmData(Path file) throws IOException {
        folder = file.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            Map<String, String> record = new LinkedHashMap<>();
            for (String pair : line.substring(space + 1).split(";")) {
                int eq = pair.indexOf('=');
                record.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            add(line.substring(0, space), record);
        }
    }

    private void add(String kind, Map<String, String> record) {
        switch (kind) {
            case "account": account.putAll(record); break;
            case "farmer": farmers.add(record); break;
            case "product": products.add(record); break;
            case "silo":
                record.put("ProductName", find(products, "ProductId", record.get("ProductId")).get("ProductName"));
                record.put("Active", "true");
                silos.add(record);
                break;
            case "order": addOrder(record); break;
            case "message":
            case "file":
                record.put("FromDate", date(now - days(record.remove("DaysAgo"))));
                (kind.equals("file") ? files : messages).add(record);
                break;
            case "lci": lcis.add(record); break;
            case "cage": cages.add(record); break;
            case "animal": animals.add(record); break;
            case "alarm":
                record.put("Occured", date(now - Long.parseLong(record.remove("HoursAgo")) * HOUR));
                record.put("IsRead", "false");
                alarms.add(record);
                break;
            case "weighings": addWeighings(record); break;
            default: throw new IllegalArgumentException("unknown record " + kind);
        }
    }

    private void addOrder(Map<String, String> record) {
        Map<String, String> silo = find(silos, "SiloId", record.get("SiloId"));
        long created = now - days(record.remove("DaysAgo"));
        String delivered = record.remove("DeliveredDaysAgo");
        record.put("FarmerId", silo.get("FarmerId"));
        record.put("ProductId", silo.get("ProductId"));
        record.put("ProductName", silo.get("ProductName"));
        record.put("CreateDate", date(created));
        record.put("ExpectedDeliveryTime", date(startOfDay(created) + DAY));
        if (delivered != null) record.put("DeliveredDate", date(now - days(delivered)));
        orders.add(record);
    }

    /** Every animal of the farm is weighed each EveryDays days back to Days days ago. */
    private void addWeighings(Map<String, String> record) {
        long every = Long.parseLong(record.get("EveryDays"));
        long span = Long.parseLong(record.get("Days"));
        for (Map<String, String> animal : animals) {
            if (!animal.get("FarmId").equals(record.get("FarmId"))) continue;
            List<long[]> list = new ArrayList<>();
            long grams = Long.parseLong(animal.get("Weight")), gain = Long.parseLong(animal.get("Gain"));
            for (long ago = span - span % every; ago >= 0; ago -= every) {
                list.add(new long[]{now - 60_000L - ago * DAY, grams - gain * (ago / every)});
            }
            weighings.put(animal.get("Id"), list);
        }
    }

    /** Adds a message for a farmer, as the feed company writes one; returns its id. */
    public synchronized String addMessage(String farmerId, String header, String text) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("MessageId", String.valueOf(messages.stream().mapToInt(m -> Integer.parseInt(m.get("MessageId"))).max().orElse(0) + 1));
        message.put("FarmerId", farmerId);
        message.put("Header", header);
        message.put("Message", text);
        message.put("IsRead", "false");
        message.put("FromDate", date(System.currentTimeMillis()));
        messages.add(message);
        return message.get("MessageId");
    }

    /** The first record whose field has that value, or null. */
    public static Map<String, String> find(List<Map<String, String>> records, String field, String value) {
        for (Map<String, String> record : records) if (record.get(field).equals(value)) return record;
        return null;
    }

    static long days(String count) {
        return Long.parseLong(count) * DAY;
    }

    static long startOfDay(long time) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            return day.parse(day.format(new Date(time))).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time));
    }

    static long parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text).getTime();
        } catch (java.text.ParseException | NullPointerException e) {
            throw new IllegalArgumentException("not a date: " + text);
        }
    }
}
