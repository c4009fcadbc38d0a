/*
 * STAND-IN for the app's remote services (its backend: agreements, feedback, login and SMS code, access
 * token, the account keys of the com.ny.key SDK; the joke list service; the image recognition and picture
 * translation services). Not the real services: one small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) for tests and the app-start runner. Every answer is computed from the request;
 * recognition and translation are plain (they describe and re-render the sent picture), since no package
 * here can do that work.
 */
package standin.remote;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RemoteServicesServer {

    /** The joke data set, newest first: "addtime|content". */
    private static final String[] JOKES = {
            "2024-06-25 21:10:00|老师：“你为什么上课睡觉？”学生：“因为下课要玩。”",
            "2024-06-24 20:45:00|我问医生怎样才能长寿，医生说：“先把账单付了。”",
            "2024-06-23 19:30:00|朋友说要送我一个惊喜，结果他准时到了。",
            "2024-06-22 18:05:00|妈妈：“你怎么又考了六十分？”儿子：“老师说做人要留有余地。”",
            "2024-06-21 17:40:00|我减肥的决心很大，就是每次吃饱了才想起来。",
            "2024-06-20 16:15:00|同事问我周末干了什么，我说：“在想下周怎么过周末。”",
            "2024-06-19 15:50:00|儿子：“爸爸，为什么地球是圆的？”爸爸：“因为方的滚不动。”",
            "2024-06-18 14:25:00|闹钟响了五次，我把它的坚持当成了鼓励，又睡了五分钟。",
            "2024-06-17 13:00:00|顾客：“这鱼怎么不新鲜？”老板：“它昨天还在游泳呢。”",
            "2024-06-16 12:35:00|我的钱包像洋葱，每次打开都让我流泪。",
            "2024-06-15 11:10:00|老板说：“年轻人要多吃苦。”我说：“那工资也得多吃点。”",
            "2024-06-14 10:45:00|小明：“我家的狗会算数。”小红：“真的吗？”小明：“问它一加一，它叫两声。”",
            "2024-06-13 09:20:00|医生让我少玩手机，我改用平板了。",
            "2024-06-12 08:55:00|我决定明天开始早起，这句话我已经说了三年。",
            "2024-06-11 22:30:00|老婆：“你看我今天有什么不一样？”我盯了十分钟，她说换了指甲油。",
            "2024-06-10 21:05:00|学生问：“老师，考试能带书吗？”老师：“能，但不能翻。”",
            "2024-06-09 20:40:00|我去健身房办了年卡，现在我的卡比我还健康。",
            "2024-06-08 19:15:00|出租车司机：“去哪？”我：“去远方。”司机：“远方按表打。”",
            "2024-06-07 18:50:00|我问天气预报明天下不下雨，它说“有可能”。",
            "2024-06-06 17:25:00|爸爸教我骑车时说“我扶着呢”，我骑了三条街才回头。",
            "2024-06-05 16:00:00|考试时我最怕的不是不会，而是都会但是忘了。",
            "2024-06-04 15:35:00|小猫问小狗：“你为什么总摇尾巴？”小狗：“因为我的手不会鼓掌。”",
            "2024-06-03 14:10:00|我把手机设置成了省电模式，结果我自己也进入了省电模式。",
            "2024-06-02 13:45:00|妈妈说吃鱼会变聪明，我吃了一条，发现鱼刺卡住了。",
            "2024-06-01 12:20:00|面试官：“你有什么特长？”我：“我特别能坚持。”面试官：“坚持什么？”我：“坚持到下班。”",
    };
    private static final Map<Integer, String> AGREEMENTS = new LinkedHashMap<>();

    static {
        AGREEMENTS.put(1, "隐私政策");
        AGREEMENTS.put(2, "用户协议");
        AGREEMENTS.put(7, "第三方SDK目录");
        AGREEMENTS.put(8, "个人信息收集清单");
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final List<String> feedbacks = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private RemoteServicesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on [port] of 127.0.0.1 (0: any free port) and points the app's base URL at it. */
    public static RemoteServicesServer start(int port) throws IOException {
        RemoteServicesServer s = new RemoteServicesServer(port);
        s.server.start();
        System.setProperty("app.net.baseUrl", s.baseUrl());
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The SMS code last sent to [phone] and not used yet (the stand-in's outbox), or null. */
    public String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** The feedback bodies received, oldest first. */
    public List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            if (path.startsWith("/rest/2.0/") && !tokens.contains(query.get("access_token"))) {
                status = 401;
                reply = error(110, "Access token invalid or no longer valid");
            } else if (path.startsWith("/rest/2.0/")) {
                BufferedImage image = decode(form.get("image"));
                if (image == null) {
                    status = 400;
                    reply = error(216201, "image format error");
                } else {
                    reply = recognise(path, image);
                }
            } else if (path.startsWith("/agreement/")) {
                type = "text/html; charset=utf-8";
                reply = agreementPage(path);
            } else {
                reply = answer(path, query, form, contentType, body);
            }
            if (reply == null) {
                status = 404;
                type = "application/json; charset=utf-8";
                reply = error(404, "no such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = error(500, String.valueOf(e));
        }
        byte[] out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object answer(String path, Map<String, String> query, Map<String, String> form,
                          String contentType, byte[] body) {
        switch (path) {
            case "/api/sms": {
                String phone = String.valueOf(form.get("phone"));
                if (!phone.matches("\\d{11}")) return envelope(400, "手机号格式不正确", null);
                sentCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
                return envelope(200, "验证码已发送", null);
            }
            case "/api/login": {
                String phone = String.valueOf(form.get("phone"));
                String code = sentCodes.get(phone);
                if (code == null || !code.equals(form.get("code"))) return envelope(400, "验证码错误", null);
                sentCodes.remove(phone);
                Map<String, String> data = new LinkedHashMap<>();
                data.put("token", hex(16));
                data.put("phone", phone);
                return envelope(200, "登录成功", data);
            }
            case "/api/feedback": {
                JsonObject request = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                JsonElement content = request == null ? null : request.get("content");
                if (content == null || content.isJsonNull() || content.getAsString().trim().isEmpty()) {
                    return envelope(400, "反馈内容不能为空", null);
                }
                feedbacks.add(request.toString());
                return envelope(200, "ok", "反馈已收到，编号 " + feedbacks.size());
            }
            case "/api/agreements": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Integer t : AGREEMENTS.keySet()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("protocolType", t);
                    item.put("protocolUrl", baseUrl() + "agreement/" + t + ".html");
                    list.add(item);
                }
                return envelope(200, "ok", list);
            }
            case "/account/keys": {
                if (isBlank(query.get("appId"))) return envelope(400, "appId 为空", null);
                String seed = query.get("appId") + ":" + query.get("channel");
                Map<String, String> keys = new LinkedHashMap<>();
                keys.put("baiduAk", sha256("baidu-ak:" + seed).substring(0, 24));
                keys.put("baiduSk", secretFor(keys.get("baiduAk")));
                keys.put("ak", sha256("ak:" + seed).substring(0, 24));
                keys.put("sk", secretFor(keys.get("ak")));
                return envelope(200, "ok", keys);
            }
            case "/api/token": {
                if (isBlank(query.get("ak")) || isBlank(query.get("sk"))) return envelope(400, "ak 或 sk 为空", null);
                if (!query.get("sk").equals(secretFor(query.get("ak")))) return envelope(401, "ak 与 sk 不匹配", null);
                // Tokens here never expire and stay valid until the server stops; Baidu's access
                // tokens lapse after a fixed lifetime.
                String token = "24." + hex(16);
                tokens.add(token);
                return envelope(200, "ok", token);
            }
            case "/file/2.0/mt/pictrans/v1":
                // Baidu's picture translation also reads from and to language parameters and
                // answers with error_code and error_msg; here the languages are ignored and the
                // code, message and data envelope is used.
                return translate(query.get("access_token"), parseMultipart(contentType, body));
            case "/xiaohua/text":
                return jokes(query);
            default:
                return null;
        }
    }

    /** Picture translation: the picture comes back re-rendered in grey as the "pasted" translation. */
    private Object translate(String token, Map<String, byte[]> parts) {
        if (!tokens.contains(token)) return envelope(110, "Access token invalid or no longer valid", null);
        BufferedImage image = parts.containsKey("image") ? read(parts.get("image")) : null;
        if (image == null) return envelope(216201, "image format error", null);
        BufferedImage grey = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        grey.getGraphics().drawImage(image, 0, 0, null);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("pasteImg", png(grey));
        return envelope(0, "success", data);
    }

    private Object jokes(Map<String, String> query) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (isBlank(query.get("appkey"))) {
            reply.put("status", 101);
            reply.put("msg", "APPKEY为空或不存在");
            return reply;
        }
        int pageNum = Math.max(1, parseInt(query.get("pagenum"), 1));
        int pageSize = Math.max(1, parseInt(query.get("pagesize"), 20));
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(JOKES.length, pageNum * pageSize); i++) {
            String[] row = JOKES[i].split("\\|", 2);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("content", row[1]);
            item.put("addtime", row[0]);
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", JOKES.length);
        result.put("pagenum", pageNum);
        result.put("pagesize", pageSize);
        result.put("list", list);
        reply.put("status", 0);
        reply.put("msg", "ok");
        reply.put("result", result);
        return reply;
    }

    /** Recognition: the answers describe the picture (size, main colour, brightness). */
    private Object recognise(String path, BufferedImage image) {
        long r = 0, g = 0, b = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
            }
        }
        int mr = (int) (r / n), mg = (int) (g / n), mb = (int) (b / n);
        int near = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int d = Math.abs(((rgb >> 16) & 0xff) - mr) + Math.abs(((rgb >> 8) & 0xff) - mg) + Math.abs((rgb & 0xff) - mb);
                if (d < 96) near++;
            }
        }
        String colour = colourName(mr, mg, mb);
        String hex = String.format("#%02x%02x%02x", mr, mg, mb);
        Map<String, String> facts = new LinkedHashMap<>();
        facts.put("尺寸", image.getWidth() + "x" + image.getHeight());
        facts.put("主色", colour + " " + hex);
        facts.put("亮度", Math.round((mr + mg + mb) / 7.65) + "%");
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> result = new LinkedHashMap<>();
        switch (path) {
            case "/rest/2.0/ocr/v1/seal": {
                // Baidu's seal OCR returns the text read on the seal; here each entry is one
                // picture fact, brightness being the channel sum over 765 as a percent, so a mean
                // colour of 255,255,0 gives 67%.
                List<Map<String, String>> words = new ArrayList<>();
                facts.forEach((k, v) -> words.add(words(k + "：" + v)));
                reply.put("wordsResult", words);
                return reply;
            }
            case "/rest/2.0/ocr/v1/business_license": {
                Map<String, Object> words = new LinkedHashMap<>();
                // Baidu's licence OCR keys words_result by licence fields; here the keys are the
                // three picture facts and the field name is camel-cased.
                facts.forEach((k, v) -> words.put(k, words(v)));
                reply.put("wordsResult", words);
                return reply;
            }
            case "/rest/2.0/image-classify/v1/car": {
                Map<String, Object> car = new LinkedHashMap<>();
                car.put("name", colour + "色车辆");
                // Baidu's car recognition names car models with a confidence; here the score is
                // the share of pixels whose summed channel distance to the mean colour is under
                // 96, so 750 of 1000 pixels gives 0.75.
                car.put("score", Math.round(1000.0 * near / n) / 1000.0);
                reply.put("result", List.of(car));
                return reply;
            }
            case "/rest/2.0/image-classify/v1/landmark":
                // Baidu's landmark recognition names the landmark shown; here every picture gets
                // the not-recognised text with its size and main colour.
                result.put("landmark", "未识别到地标（" + facts.get("尺寸") + "，主色" + colour + "）");
                reply.put("result", result);
                return reply;
            case "/rest/2.0/image-classify/v1/redwine":
                // Baidu's wine recognition identifies the wine from its label; here the name
                // follows only the mean colour, so a red or purple picture always counts as red
                // wine.
                result.put("wineNameCn", colour.equals("红") || colour.equals("紫") ? "红葡萄酒"
                        : colour.equals("黄") || colour.equals("白") || colour.equals("橙") ? "白葡萄酒" : "非葡萄酒");
                result.put("color", hex);
                reply.put("result", result);
                return reply;
            case "/rest/2.0/image-process/v1/stretch_restore":
                // Baidu's stretch restore corrects distorted proportions; here the picture comes
                // back as sent, only re-encoded as PNG.
                reply.put("image", png(image));
                return reply;
            default:
                return null;
        }
    }

    private String agreementPage(String path) {
        String name = path.replaceAll("\\D", "");
        String title = AGREEMENTS.get(parseInt(name, -1));
        if (title == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>本页由本机的替身服务提供（协议类型 " + name + "）。</p></body></html>";
    }

    private static String colourName(int r, int g, int b) {
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        if (max - min < 30) return max < 60 ? "黑" : max > 200 ? "白" : "灰";
        float hue = java.awt.Color.RGBtoHSB(r, g, b, null)[0] * 360;
        if (hue < 20 || hue >= 330) return "红";
        if (hue < 45) return "橙";
        if (hue < 70) return "黄";
        if (hue < 170) return "绿";
        if (hue < 200) return "青";
        if (hue < 260) return "蓝";
        return "紫";
    }

    private static Map<String, String> words(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("words", text);
        return m;
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        m.put("error_msg", message);
        return m;
    }

    private static BufferedImage decode(String base64) {
        if (base64 == null) return null;
        try {
            return read(Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static String png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The secret key that belongs to access key [ak] (keys are issued by /account/keys). */
    private static String secretFor(String ak) {
        return sha256("sk:" + ak).substring(0, 32);
    }

    private static String sha256(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The parts of a multipart/form-data body by their name. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
