/*
 * Stand-in for the device SDK server's capture routes, under the same endpoint as the heartbeat
 * (path /heartbeat/): takes the face check's images (POST face), a document picture (POST image)
 * and the OCR's files with the text read from them (POST ocr), and answers from what it received:
 * status 200 when every image decodes (and, for the face check, there is one per instruction),
 * else 422; the OCR's fields are taken from the text it was sent.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class CaptureRoutes implements StubServer.Routes {

    private static final Pattern CPF = Pattern.compile("\\d{3}\\.\\d{3}\\.\\d{3}-\\d{2}");
    private static final Pattern DATE = Pattern.compile("\\d{2}/\\d{2}/\\d{4}");

    @Override
    public void register(StubServer server) {
        server.handle("/heartbeat/face", exchange -> answer(exchange, this::face));
        server.handle("/heartbeat/image", exchange -> answer(exchange, this::image));
        server.handle("/heartbeat/ocr", exchange -> answer(exchange, this::ocr));
    }

    private interface Check {
        JsonObject check(JsonObject request) throws IOException;
    }

    private void answer(HttpExchange exchange, Check check) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            StubServer.reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        StubServer.reply(exchange, 200, "application/json", check.check(request).toString());
    }

    private JsonObject face(JsonObject request) throws IOException {
        JsonArray images = request.getAsJsonArray("images");
        boolean valid = images.size() == request.getAsJsonArray("instructions").size();
        for (JsonElement image : images) {
            valid &= isImage(image.getAsString());
        }
        return status(valid);
    }

    private JsonObject image(JsonObject request) throws IOException {
        return status(isImage(request.get("image").getAsString()));
    }

    private JsonObject ocr(JsonObject request) throws IOException {
        JsonArray files = request.getAsJsonArray("files");
        boolean valid = files.size() > 0;
        StringBuilder text = new StringBuilder();
        for (JsonElement element : files) {
            JsonObject file = element.getAsJsonObject();
            String data = file.get("data").getAsString();
            valid &= file.get("mimeType").getAsString().startsWith("image/") ? isImage(data) : !data.isEmpty();
            for (JsonElement line : file.getAsJsonArray("text")) {
                text.append(text.length() == 0 ? "" : "\n").append(line.getAsString());
            }
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("TEXT", text.toString());
        Matcher cpf = CPF.matcher(text);
        if (cpf.find()) {
            fields.addProperty("CPF", cpf.group());
        }
        Matcher date = DATE.matcher(text);
        if (date.find()) {
            fields.addProperty("DATA", date.group());
        }
        JsonObject answer = status(valid);
        answer.add("fields", fields);
        return answer;
    }

    private static JsonObject status(boolean valid) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", valid ? 200 : 422);
        return answer;
    }

    private static boolean isImage(String base64) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64))) != null;
    }
}
