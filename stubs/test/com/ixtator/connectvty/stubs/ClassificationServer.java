/*
 * Stand-in for the classification server: answers each POSTed ServerRequest from what it holds.
 * REQ_REJ/INCORR_PARAM when "m" is not Base64 of a JPEG, CONTINUE while "c" is below the batch size,
 * then GOOD with a web site element describing the frames received in that session. GET answers 200.
 */
package com.ixtator.connectvty.stubs;

import com.google.gson.Gson;
import com.ixtator.connectvty.utils.client.WebSiteElement;
import com.ixtator.connectvty.utils.client.messages.ServerRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ClassificationServer {
    private final HttpServer server;
    private final int batchSize;
    private final Gson gson = new Gson();
    // Frames recibidos por sesión (androidId/sessionNumber)
    private final Map<String, Integer> framesPerSession = new ConcurrentHashMap<>();

    /** Starts listening on localhost; port 0 picks any free port. */
    public ClassificationServer(int port, int batchSize) throws IOException {
        this.batchSize = batchSize;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = gson.toJson(answer(json)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String json) {
        Map<String, Object> response = new LinkedHashMap<>();
        ServerRequest request;
        BufferedImage image;
        try {
            request = gson.fromJson(json, ServerRequest.class);
            byte[] jpeg = Base64.getMimeDecoder().decode(request.getImagenBase64());
            image = jpeg.length > 1 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8
                    ? ImageIO.read(new ByteArrayInputStream(jpeg)) : null;
        } catch (RuntimeException | IOException e) {
            request = null;
            image = null;
        }
        if (image == null) {
            response.put("status", "REQ_REJ");
            response.put("reason", "INCORR_PARAM");
            return response;
        }
        int frames = framesPerSession.merge(request.getAndroidId() + "/" + request.getSessionNumber(), 1, Integer::sum);
        if (request.getNumberInBatch() < batchSize) {
            response.put("status", "CONTINUE");
            return response;
        }
        Map<String, String> site = new LinkedHashMap<>();
        site.put("name", "Frames received: " + frames);
        site.put("desc", image.getWidth() + "x" + image.getHeight() + " JPEG, session " + request.getSessionNumber());
        site.put("url", getUrl() + "session/" + request.getSessionNumber());
        site.put("type", WebSiteElement.Types.URL);
        response.put("status", "GOOD");
        response.put("resultados", Collections.singletonList(site));
        return response;
    }

    /** Usage: ClassificationServer PORT BATCH_SIZE (PORT 0 = any free port). */
    public static void main(String[] args) throws IOException {
        ClassificationServer server = new ClassificationServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("Classification server stand-in listening on " + server.getUrl());
    }
}
