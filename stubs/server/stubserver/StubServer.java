// Stand-in for the two servers the app talks to, which can't be had here: the feed company's
// SOAP service (any path but /api/app/, e.g. http://127.0.0.1:8080/gtcservice.svc) and the
// mink-weighing REST API (http://127.0.0.1:8080/api/app/<Method>). Plain Java on the JDK's HTTP
// server, listening on 127.0.0.1 and serving the data of farm-data.txt, kept in memory.
//
//   javac -d target/stub-server stubs/server/stubserver/*.java
//   java -cp target/stub-server stubserver.StubServer 8080
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubServer {
    public static final Path DATA = Paths.get("stubs", "server", "farm-data.txt");

    private final HttpServer server;
    private final SoapService soap;
    private final RestService rest;
    public final FarmData data;
    /** Each answer waits this long first, as over a slow network. */
    public volatile long delayMillis;

    private StubServer(int port, Path dataFile) throws IOException {
        data = new FarmData(dataFile);
        soap = new SoapService(data);
        rest = new RestService(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 for any free one) with the data of farm-data.txt. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, DATA);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL to give the app as its service URL. */
    public String soapUrl() {
        return "http://127.0.0.1:" + getPort() + "/gtcservice.svc";
    }

    /** The URL to set as WebserviceHelper.REST_URL. */
    public String restUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/app/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = exchange.getRequestURI().getPath();
        int status;
        String body;
        String type;
        try {
            if (path.startsWith("/api/app/")) {
                type = "application/json; charset=utf-8";
                try {
                    body = rest.answer(path.substring("/api/app/".length()), exchange.getRequestHeaders()::getFirst);
                    status = 200;
                } catch (RestService.Refusal e) {
                    status = e.status;
                    body = "{\"ExceptionMessage\":" + RestService.quote(e.getMessage()) + "}";
                }
            } else {
                type = "text/xml; charset=utf-8";
                if (!exchange.getRequestMethod().equals("POST")) {
                    status = 405;
                    body = SoapService.fault("s:Client", "Only POST is served.");
                } else {
                    Object[] answer = soap.answer(read(exchange.getRequestBody()));
                    status = (Integer) answer[0];
                    body = (String) answer[1];
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println("SOAP service: " + server.soapUrl());
        System.out.println("REST API:     " + server.restUrl());
    }
}
