/* Stand-in for the taxi API server (it can't be had here): a small HTTP server on 127.0.0.1 that
 * keeps its customers, drivers and orders in memory, seeded from stubs/taxi-data.json, and answers
 * the endpoints the app calls with {api_status, api_message, ...}. */
package taxiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaxiServer implements HttpHandler {
    public static final String DATA_FILE = "stubs/taxi-data.json";

    public static class Customer {
        public int id;
        public String email, password, full_name, phone, photo, gcm_token, latitude, longitude;
    }

    static class Driver {
        int id;
        String full_name, car_number, phone, latitude, longitude, id_companies;
        double distance_in_km;
    }

    public static class Order {
        public int id_customers;
        public String latitude, longitude, location_detail, status;
    }

    private static class Data {
        List<Customer> customers;
        List<Driver> drivers;
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;
    public final Map<String, Order> orders = new HashMap<>();
    /** The endpoints called, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public TaxiServer(int port, String dataFile) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TaxiServer server = new TaxiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, DATA_FILE);
        System.out.println("Taxi server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Customer customer(int id) {
        for (Customer c : data.customers)
            if (c.id == id)
                return c;
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        calls.add(endpoint);
        Map<String, Object> answer;
        try {
            synchronized (this) {
                answer = answer(endpoint, query);
            }
        } catch (RuntimeException e) {
            answer = result(0, "Bad request: " + e);
        }
        byte[] body = gson.toJson(answer != null ? answer : result(0, "Unknown endpoint")).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String endpoint, Map<String, String> q) {
        Customer customer = q.containsKey("id") ? customer(Integer.parseInt(q.get("id"))) : null;
        Order order;
        switch (endpoint) {
            case "login":
                for (Customer c : data.customers) {
                    if (c.email.equalsIgnoreCase(q.get("email")) && c.password.equals(q.get("password"))) {
                        c.gcm_token = q.get("gcm_token");
                        return withCustomer(result(1, "Welcome " + c.full_name), c);
                    }
                }
                return result(0, "Wrong email or password");
            case "listdriver":
                return listDriver(Double.parseDouble(q.get("latitude")),
                        Double.parseDouble(q.get("longitude")), q.get("id_companies"));
            case "requestorder":
                order = new Order();
                order.id_customers = Integer.parseInt(q.get("id_customers"));
                if (customer(order.id_customers) == null)
                    return result(0, "Unknown customer");
                order.latitude = q.get("latitude");
                order.longitude = q.get("longitude");
                order.location_detail = q.get("location_detail");
                order.status = "waiting";
                String id = String.valueOf(orders.size() + 1);
                orders.put(id, order);
                Map<String, Object> answer = result(1, "Looking for a driver");
                answer.put("id_orders", id);
                return answer;
            case "push-order":
            case "abortorder":
                order = orders.get(q.get(endpoint.equals("abortorder") ? "id_orders" : "id_order"));
                if (order == null || !"waiting".equals(order.status))
                    return result(0, "The order is no longer waiting");
                if (endpoint.equals("push-order"))
                    return result(1, "Looking for a driver again");
                order.status = "aborted";
                return result(1, "Order aborted");
            case "ping":
                if (customer == null)
                    return result(0, "Unknown customer");
                customer.latitude = q.get("latitude");
                customer.longitude = q.get("longitude");
                return result(1, "Position saved");
            case "updateprofile":
                if (customer == null || q.get("full_name").trim().isEmpty())
                    return result(0, customer == null ? "Unknown customer" : "Name is required");
                customer.full_name = q.get("full_name");
                customer.email = q.get("email");
                customer.phone = q.get("phone");
                if (!q.get("password").isEmpty())
                    customer.password = q.get("password");
                return withCustomer(result(1, "Profile updated"), customer);
            default:
                return null;
        }
    }

    private Map<String, Object> listDriver(double lat, double lng, String company) {
        List<Driver> items = new ArrayList<>();
        for (Driver d : data.drivers) {
            if (d.id_companies.equals(company)) {
                d.distance_in_km = distanceKm(lat, lng, Double.parseDouble(d.latitude), Double.parseDouble(d.longitude));
                items.add(d);
            }
        }
        if (items.isEmpty())
            return result(0, "No driver around you");
        Collections.sort(items, new Comparator<Driver>() {
            @Override
            public int compare(Driver a, Driver b) {
                return Double.compare(a.distance_in_km, b.distance_in_km);
            }
        });
        Map<String, Object> answer = result(1, items.size() + " drivers around you");
        answer.put("items", items);
        return answer;
    }

    /** Great-circle distance on a sphere of the earth's mean radius. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> result(int status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("api_status", status);
        answer.put("api_message", message);
        return answer;
    }

    private static Map<String, Object> withCustomer(Map<String, Object> answer, Customer c) {
        answer.put("id", c.id);
        answer.put("full_name", c.full_name);
        answer.put("email", c.email);
        answer.put("phone", c.phone);
        answer.put("photo", c.photo);
        return answer;
    }
}
