// Tests the stand-in for the collector server that can't be had here.
package io.draveza.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Collector collector;

    @Before
    public void setUp() throws IOException {
        collector = Collector.start(tmp.getRoot());
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void sessionOpensGetFreshIdsAndListPagesWhoseScreenshotIsHeld() throws Exception {
        String form = "app_session%5Bapi_key%5D=K1&seq_num=1";
        JsonObject first = send("POST", "/v1/enduser/sessions", "application/x-www-form-urlencoded", form.getBytes());
        JsonObject second = send("POST", "/v1/enduser/sessions", "application/x-www-form-urlencoded", form.getBytes());
        assertNotEquals(first.get("id"), second.get("id"));
        assertNotEquals(first.get("access_token"), second.get("access_token"));
        assertEquals(0, first.getAsJsonArray("screenshot_exist_app_views").size());

        String jpeg = Base64.getEncoder().encodeToString(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2});
        String pages = "{\"$PORTRAIT$Main\":{\"uniqueKey\":\"$PORTRAIT$Main\",\"encodedImage\":\"" + jpeg + "\"},"
                + "\"$PORTRAIT$Other\":{\"uniqueKey\":\"$PORTRAIT$Other\",\"duration\":3}}";
        send("PUT", "/v1/enduser/sessions", "application/x-www-form-urlencoded", (form
                + "&online_session%5Baction%5D=delete&online_session%5Bapp_view_activity%5D=" + URLEncoder.encode(pages, "UTF-8")
                + "&online_session%5Baccess_token%5D=" + second.get("access_token").getAsString()).getBytes());

        JsonObject third = send("POST", "/v1/enduser/sessions", "application/x-www-form-urlencoded", form.getBytes());
        assertEquals("[\"$PORTRAIT$Main\"]", third.getAsJsonArray("screenshot_exist_app_views").toString());
        String other = "app_session%5Bapi_key%5D=K2";
        assertEquals(0, send("POST", "/v1/enduser/sessions", "application/x-www-form-urlencoded", other.getBytes())
                .getAsJsonArray("screenshot_exist_app_views").size());
    }

    @Test
    public void openAppliesTheSettingsFileElseThePlainestDefaults() throws Exception {
        long before = System.currentTimeMillis();
        JsonObject plain = send("POST", "/v2/a/KEY/s/dev/s1", "application/json", "{\"d\":{}}".getBytes());
        assertTrue(plain.get("syncTime").getAsLong() >= before);
        assertEquals("{\"t\":0,\"v\":0}", plain.get("transportConst").toString());
        assertEquals("ooo", plain.getAsJsonObject("transportMethod").get("d").getAsString());

        Files.write(new File(tmp.getRoot(), "collector.properties").toPath(), "t=1\nv=7\nd=wxo\ntake=3\n".getBytes());
        JsonObject set = send("POST", "/v2/a/KEY/s/dev/s2", "application/json", "{\"d\":{}}".getBytes());
        assertEquals("{\"t\":1,\"v\":7}", set.get("transportConst").toString());
        assertEquals("wxo", set.getAsJsonObject("transportMethod").get("d").getAsString());
        assertEquals(3, send("POST", "/v2/a/KEY/g", "application/json", "{}".getBytes()).get("take").getAsInt());
    }

    @Test
    public void closeUnzipsTheActionFileAndListsItsTypes() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(gz)) {
            out.write("{\"m\":{},\"t\":4096,\"u\":1}\n{\"m\":{\"a\":\"Main\"},\"t\":4353,\"u\":2}\n".getBytes());
        }
        JsonObject reply = multipart("/v2/a/KEY/s/dev/s1/c", "{\"w\":1}", "af.gz", gz.toByteArray());
        assertEquals(2, reply.get("actions").getAsInt());
        assertEquals(Arrays.asList(4096, 4353), Collector.actionTypes(collector.requests().get(0).files.get("f")));
        assertTrue(collector.requests().get(0).toString().contains("types=[4096, 4353]"));
        File kept = new File(tmp.getRoot(), "KEY/s/dev/s1/actions.jsonl");
        assertEquals(2, Files.readAllLines(kept.toPath()).size());
    }

    @Test
    public void screenAndObjectImagesHeldAppearInTheCaptureConfig() throws Exception {
        assertEquals("[]", send("POST", "/v2/a/KEY/g", "application/json", "{}".getBytes()).get("screenList").toString());
        multipart("/v2/a/KEY/v", "{\"s\":{\"a\":\"app.Main\",\"r\":1,\"p\":{}}}", "a.jpg", new byte[] {1});
        multipart("/v2/a/KEY/v", "{\"s\":{\"a\":\"app.Main\",\"r\":1,\"p\":{}}}", "a.jpg", new byte[] {2});
        multipart("/v2/a/KEY/o", "{\"s\":{\"a\":\"app.Main\",\"f\":\"home\",\"r\":1},\"o\":{\"i\":\"btn\"}}", "b.jpg", new byte[] {3});
        JsonObject config = send("POST", "/v2/a/KEY/g", "application/json", "{}".getBytes());
        assertEquals("[{\"a\":\"app.Main\",\"r\":1}]", config.get("screenList").toString());
        assertEquals("[{\"a\":\"app.Main\",\"f\":\"home\",\"o\":[{\"i\":\"btn\"}]}]", config.get("screenObjectList").toString());
        assertEquals("[]", send("POST", "/v2/a/OTHER/g", "application/json", "{}".getBytes()).get("screenList").toString());
    }

    private JsonObject multipart(String path, String d, String fileName, byte[] file) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XX\r\nContent-Disposition: form-data; name=\"d\"\r\n\r\n" + d + "\r\n--XX\r\n"
                + "Content-Disposition: form-data; name=\"f\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(file);
        body.write("\r\n--XX--\r\n".getBytes());
        return send("POST", path, "multipart/form-data; boundary=XX", body.toByteArray());
    }

    private JsonObject send(String method, String path, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(collector.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
