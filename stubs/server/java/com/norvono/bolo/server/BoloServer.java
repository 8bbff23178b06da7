/*
 * Stand-in for BOLO's server, which can't be had here: the endpoints that the app calls, doing their work on
 * the data it keeps in memory (devices and their tokens, groups, BOLO types, records with their images, what
 * each device viewed), starting from the seed beside it (stubs/server/seed). Plain JDK; it listens on
 * 127.0.0.1 only, on the port given at its start:
 *     java -cp stubs/server/seed stubs/server/java/com/norvono/bolo/server/BoloServer.java 8080
 * The app reaches it through the system property bolo.server.url (http://127.0.0.1:8080).
 */
package com.norvono.bolo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoloServer {
    static final String TOKEN_HEADER = "token";
    private static final long DAY_MICROS = 24L * 3600 * 1000 * 1000;

    static class Group {
        int id;
        String name, accessCode;
        int logoImage;
        boolean localPush, sharedTownsPush, allowfromGallery, showNearByGroupRecords;
    }

    static class Device {
        String deviceId, username, token;
        Group group;
        boolean localPush, sharedTownsPush;
    }

    static class BoloType {
        int id, parentType;
        String name;
    }

    static class Record {
        int id;
        String firstName, lastName, place, caseNumber, comment;
        BoloType type;
        Device sharedBy;
        boolean notifyGroups;
        long micros;
        List<Integer> images = new ArrayList<>();
        List<Boolean> thumbnails = new ArrayList<>();
    }

    private final HttpServer httpServer;
    private final String baseUrl;
    private final List<Group> groups = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, BoloType> types = new LinkedHashMap<>();
    private final List<Record> records = new ArrayList<>();
    /** deviceId -> recordId -> when it was viewed */
    private final Map<String, Map<Integer, Long>> views = new HashMap<>();
    private final List<byte[]> images = new ArrayList<>();
    private long lastMicros;

    public BoloServer(int port) throws Exception {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        httpServer.createContext("/", this::handle);
        reset();
        httpServer.start();
    }

    public static void main(String[] args) throws Exception {
        BoloServer server = new BoloServer(Integer.parseInt(args[0]));
        System.out.println("BOLO server stand-in listening on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** Forgets everything but the seed. */
    public synchronized void reset() throws Exception {
        groups.clear();
        devices.clear();
        types.clear();
        records.clear();
        views.clear();
        images.clear();
        BufferedReader seed = new BufferedReader(new InputStreamReader(
                BoloServer.class.getResourceAsStream("/bolo-seed.txt"), StandardCharsets.UTF_8));
        for (String line; (line = seed.readLine()) != null; ) {
            String[] f = line.split("\\|");
            if (f[0].equals("group")) {
                Group group = new Group();
                group.id = groups.size() + 1;
                group.name = f[1];
                group.accessCode = f[2];
                group.logoImage = addImage(BoloServer.class.getResourceAsStream("/" + f[3]).readAllBytes());
                group.localPush = Boolean.parseBoolean(f[4]);
                group.sharedTownsPush = Boolean.parseBoolean(f[5]);
                group.allowfromGallery = Boolean.parseBoolean(f[6]);
                group.showNearByGroupRecords = Boolean.parseBoolean(f[7]);
                groups.add(group);
            } else if (f[0].equals("type")) {
                BoloType type = new BoloType();
                type.id = Integer.parseInt(f[1]);
                type.parentType = Integer.parseInt(f[2]);
                type.name = f[3];
                types.put(type.id, type);
            }
        }
        seed.close();
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("images/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(Integer.parseInt(path.substring(7)));
                }
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                exchange.close();
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            List<byte[]> files = new ArrayList<>();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
            } else if (body.length > 0) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Object answer;
            synchronized (this) {
                answer = answer(path, params, files, exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
            }
            byte[] json = toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, json.length);
            exchange.getResponseBody().write(json);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        }
        exchange.close();
    }

    private Object answer(String path, Map<String, String> params, List<byte[]> files, String token) {
        if (path.equals("login")) {
            Device device = devices.get(params.get("deviceId"));
            if (device == null) {
                return refusal("This device is not registered.");
            }
            return loggedIn(device);
        }
        if (path.equals("signup")) {
            Group group = null;
            for (Group g : groups) {
                if (g.accessCode.equals(params.get("accesscode"))) {
                    group = g;
                }
            }
            if (group == null) {
                return refusal("Invalid access code.");
            }
            Device device = new Device();
            device.deviceId = params.get("deviceId");
            device.username = params.get("username");
            device.group = group;
            device.localPush = group.localPush;
            device.sharedTownsPush = group.sharedTownsPush;
            devices.put(device.deviceId, device);
            Map<String, Object> answer = loggedIn(device);
            answer.put("message", "Welcome to " + group.name + ", " + device.username + ".");
            return answer;
        }
        Device device = null;
        for (Device d : devices.values()) {
            if (token != null && token.equals(d.token)) {
                device = d;
            }
        }
        if (device == null) {
            return refusal("Invalid token.");
        }
        List<Object> dataInfo = new ArrayList<>();
        switch (path) {
            case "getlogo":
                dataInfo.add(map("grpLogo", imageUrl(device.group.logoImage)));
                break;
            case "getHomeScreen":
            case "getRecordHistory":
                for (Record record : page(device, path, params)) {
                    dataInfo.add(toJsonRecord(record));
                }
                break;
            case "getRecordDetails": {
                Record record = findRecord(device, params.get("recordId"));
                if (record == null) {
                    return refusal("No such record.");
                }
                for (int i = 0; i < record.images.size(); i++) {
                    dataInfo.add(map("isThumbnail", record.thumbnails.get(i), "imagePath", imageUrl(record.images.get(i))));
                }
                break;
            }
            case "updateRecentlyViewed": {
                Record record = findRecord(device, params.get("recordId"));
                if (record == null) {
                    return refusal("No such record.");
                }
                views.computeIfAbsent(device.deviceId, k -> new HashMap<>()).put(record.id, now());
                break;
            }
            case "getBoloTypes":
                for (BoloType type : types.values()) {
                    dataInfo.add(map("id", type.id, "boloType", type.name, "parentType", type.parentType));
                }
                break;
            case "searchRecords":
                for (Record record : search(device, params)) {
                    dataInfo.add(toJsonRecord(record));
                }
                break;
            case "mobileUserSettings":
                device.sharedTownsPush = Boolean.parseBoolean(params.get("sharedTownPush"));
                device.localPush = Boolean.parseBoolean(params.get("allowLocalPush"));
                break;
            case "shareBOLOCase":
                return share(device, params, files);
            default:
                return null;
        }
        return map("isSuccess", true, "dataInfo", dataInfo);
    }

    private Map<String, Object> loggedIn(Device device) {
        device.token = UUID.randomUUID().toString();
        return map("isSuccess", true, "token", device.token, "dataInfo", Collections.singletonList(map(
                "localPushNotification", device.localPush,
                "sharedTownsPushNotification", device.sharedTownsPush,
                "allowfromGallery", device.group.allowfromGallery,
                "showNearByGroupRecords", device.group.showNearByGroupRecords)));
    }

    /**
     * viewType 1 suspects and 2 missing of the device's group, 3 what the device viewed (latest view first),
     * 4 what other groups shared with theirs; in the history what the device shared. Newest first, older than
     * recordTimeStamp where it is given (for 3: after the record of that timeStamp). On the home screen 5, 6
     * and 7 are 1, 2 and 4 for the records newer than recordTimeStamp.
     */
    private List<Record> page(Device device, String path, Map<String, String> params) {
        boolean history = path.equals("getRecordHistory");
        int viewType = Integer.parseInt(params.get("viewType"));
        boolean newer = !history && viewType >= 5;
        int kind = !newer ? viewType : viewType == 7 ? 4 : viewType - 4;
        int limit = Integer.parseInt(params.get("recordLimit"));
        String timeStamp = params.getOrDefault("recordTimeStamp", "");
        long micros = timeStamp.isEmpty() ? 0 : parseTime(timeStamp);
        List<Record> result = new ArrayList<>();
        if (kind == 3 && !history) {
            final Map<Integer, Long> viewed = views.getOrDefault(device.deviceId, Collections.emptyMap());
            for (Record record : records) {
                if (viewed.containsKey(record.id)) {
                    result.add(record);
                }
            }
            result.sort((a, b) -> Long.compare(viewed.get(b.id), viewed.get(a.id)));
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).micros == micros) {
                    result = result.subList(i + 1, result.size());
                    break;
                }
            }
            return result.subList(0, Math.min(limit, result.size()));
        }
        for (Record record : records) {
            boolean wanted = history ? record.sharedBy == device
                    : kind == 4 ? record.notifyGroups && record.sharedBy.group != device.group
                    : record.sharedBy.group == device.group && record.type.parentType == kind;
            if (wanted && (micros == 0 || (newer ? record.micros > micros : record.micros < micros))) {
                result.add(record);
            }
        }
        Collections.reverse(result);
        return result.subList(0, Math.min(limit, result.size()));
    }

    /** Records of the device's group and those shared with it, newest first, matching every criterion given. */
    private List<Record> search(Device device, Map<String, String> params) {
        String from = params.getOrDefault("fromDate", "");
        String to = params.getOrDefault("toDate", "");
        long fromMicros = from.isEmpty() ? Long.MIN_VALUE : parseTime(from);
        long toMicros = to.isEmpty() ? Long.MAX_VALUE : parseTime(to) + DAY_MICROS;
        int categoryId = Integer.parseInt(params.getOrDefault("categoryId", "-1"));
        String boloType = params.getOrDefault("boloType", "");
        int typeId = boloType.isEmpty() ? -1 : Integer.parseInt(boloType);
        List<Record> result = new ArrayList<>();
        for (Record record : records) {
            if (visible(device, record) && record.micros >= fromMicros && record.micros < toMicros
                    && (categoryId == -1 || record.type.parentType == categoryId)
                    && (typeId == -1 || record.type.id == typeId)
                    && contains(record.firstName + " " + record.lastName + " " + record.comment, params.get("searchKeyword"))
                    && contains(record.place, params.get("location"))
                    && contains(record.caseNumber, params.get("caseNumber"))
                    && contains(record.sharedBy.username, params.get("user"))) {
                result.add(0, record);
            }
        }
        return result;
    }

    private static boolean contains(String text, String part) {
        return part == null || text.toLowerCase(Locale.ENGLISH).contains(part.trim().toLowerCase(Locale.ENGLISH));
    }

    /** Stores the case and its images for the device's group. */
    private Object share(Device device, Map<String, String> params, List<byte[]> files) {
        List<Map<String, String>> cases = parseJsonObjects(params.getOrDefault("case", ""));
        List<Map<String, String>> thumbnails = parseJsonObjects(params.getOrDefault("imageThumbnails", ""));
        Map<String, String> fields = cases.isEmpty() ? new HashMap<>() : cases.get(0);
        BoloType type = null;
        try {
            type = types.get(Integer.parseInt(fields.get("boloTypeId")));
        } catch (NumberFormatException e) {
            // no type
        }
        if (type == null || files.isEmpty() || thumbnails.size() != files.size()
                || blank(fields.get("firstName")) || blank(fields.get("lastName")) || blank(fields.get("location"))) {
            return refusal("The case is incomplete.");
        }
        Record record = new Record();
        record.id = records.size() + 1;
        record.firstName = fields.get("firstName");
        record.lastName = fields.get("lastName");
        record.place = fields.get("location");
        record.comment = fields.getOrDefault("comments", "");
        record.caseNumber = blank(fields.get("caseNumber"))
                ? String.format("%d-%04d", device.group.id, record.id) : fields.get("caseNumber");
        record.type = type;
        record.sharedBy = device;
        record.notifyGroups = Boolean.parseBoolean(fields.get("notifyGroups"));
        record.micros = now();
        for (int i = 0; i < files.size(); i++) {
            record.images.add(addImage(files.get(i)));
            record.thumbnails.add(Boolean.parseBoolean(thumbnails.get(i).get("isThumbnail")));
        }
        records.add(record);
        return map("isSuccess", true, "message", "The case was shared.",
                "dataInfo", Collections.singletonList(map("recordId", record.id, "caseNumber", record.caseNumber)));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private boolean visible(Device device, Record record) {
        return record.sharedBy.group == device.group || record.notifyGroups;
    }

    /** The record of that id, where the device may see it. */
    private Record findRecord(Device device, String id) {
        for (Record record : records) {
            if (String.valueOf(record.id).equals(id) && visible(device, record)) {
                return record;
            }
        }
        return null;
    }

    private Map<String, Object> toJsonRecord(Record record) {
        int imagePath = record.images.get(Math.max(0, record.thumbnails.indexOf(true)));
        return map("recordId", record.id, "firstName", record.firstName, "lastName", record.lastName,
                "place", record.place, "boloType", record.type.name, "caseNumber", record.caseNumber,
                "comment", record.comment, "sharedBy", record.sharedBy.username, "group", record.sharedBy.group.name,
                "categoryId", record.type.parentType, "timeStamp", formatTime(record.micros),
                "imagePath", imageUrl(imagePath));
    }

    private int addImage(byte[] image) {
        images.add(image);
        return images.size() - 1;
    }

    private String imageUrl(int image) {
        return baseUrl + "/images/" + image;
    }

    /** Microseconds since 1970, never twice the same. */
    private long now() {
        lastMicros = Math.max(System.currentTimeMillis() * 1000, lastMicros + 1);
        return lastMicros;
    }

    private static SimpleDateFormat gmtFormat() {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** dd MMM yyyy, HH:mm:ss:SSSSSS in GMT, the last six digits the microseconds. */
    static String formatTime(long micros) {
        return gmtFormat().format(micros / 1000) + String.format(":%06d", micros % 1000000);
    }

    static long parseTime(String time) {
        try {
            int colon = time.lastIndexOf(':');
            return gmtFormat().parse(time.substring(0, colon)).getTime() * 1000 + Long.parseLong(time.substring(colon + 1));
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad time: " + time);
        }
    }

    private static Map<String, Object> refusal(String message) {
        return map("isSuccess", false, "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            return json.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder json = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                json.append(json.length() > 1 ? "," : "").append(toJson(item));
            }
            return json.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder json = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return json.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** The fields of a flat JSON object, or of each object of an array of them. */
    static List<Map<String, String>> parseJsonObjects(String json) {
        List<Map<String, String>> objects = new ArrayList<>();
        Matcher object = Pattern.compile("\\{(\"(?:[^\"\\\\]|\\\\.)*\"|[^}\"])*\\}").matcher(json);
        while (object.find()) {
            Map<String, String> fields = new HashMap<>();
            Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(object.group());
            while (field.find()) {
                fields.put(field.group(1), field.group(3) != null ? unescape(field.group(3)) : field.group(2));
            }
            objects.add(fields);
        }
        return objects;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The fields of a multipart/form-data body into params, its file parts into files, in order. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                files.add(content);
            } else if (name.find()) {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
