/*
 * Sends real RequestService requests to a JDK HttpServer on a free local port. It then pumps the
 * main looper, where responses are delivered, until each Result records an outcome. Four endpoints
 * echo the request, return a fixed status, reply slowly or hold their reply on semaphores. The
 * tests check that body and headers pass through, that failures map to HttpErrorResponseCode and
 * that cancelled requests never call back. The semaphores tell the test thread when a held request
 * has arrived and when its answer was sent.
 */
package com.dalvonor.mob.core.network.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Requests through RequestService (Volley) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    private HttpServer server;
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private String base;
    /**
     * held gates the /held replies, arrived counts the requests that reached /held, and answered
     * counts the replies sent. All three start at zero, so each acquire waits for a real event.
     */
    private final Semaphore held = new Semaphore(0);
    private final Semaphore arrived = new Semaphore(0);
    private final Semaphore answered = new Semaphore(0);

    /** Records what one request got. */
    private static class Result implements RequestCallBack {
        ResponseParams response;
        HttpErrorResponseCode error;

        @Override
        public void onRequestServiceSuccess(ResponseParams response) {
            this.response = response;
        }

        @Override
        public void onRequestServiceFail(HttpErrorResponseCode errorCode) {
            this.error = errorCode;
        }

        /**
         * A request is done once either callback has run; the cancel test checks that neither
         * runs.
         */
        boolean done() {
            return response != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        // Echoes the method, a header and the body.
        server.createContext("/echo", exchange -> {
            // The reply is the method, the X-Biz value and the body, joined by spaces: POST b1
            // {"amount":"1.00"}.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Biz") + " "
                    + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/status/", exchange -> {
            readAll(exchange.getRequestBody());
            // substring(8) drops the eight-character /status/ prefix, so /status/500 answers 500
            // with the 5-byte body error.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(8)), 5);
            exchange.getResponseBody().write("error".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            readAll(exchange.getRequestBody());
            try {
                // 1500 ms is well past the 300 ms timeout that the failure test sets.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // Answers only once the test lets it go.
        server.createContext("/held", exchange -> {
            readAll(exchange.getRequestBody());
            arrived.release();
            held.acquireUninterruptibly();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            answered.release();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Frees any handler still blocked on held, so that stopping the server and shutting down
        // its threads do not hang on it.
        held.release(100);
        server.stop(0);
        serverThreads.shutdownNow();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Loops while read returns bytes. End of stream returns -1 and stops it.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds or 10 s pass. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition, 10000);
    }

    private static void idleFor(long millis) throws InterruptedException {
        idleUntil(() -> false, millis);
    }

    private static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Volley's network threads run in real time while looper work waits for idle, so the loop
        // alternates idling with short sleeps.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle flushes deliveries posted just before the condition held or time ran out.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Every request carries the same headers and JSON body; only the path, tag and timeout vary.
     */
    private RequestParams params(String path, String tag, int timeout) {
        RequestParams params = new RequestParams();
        params.setBizId("biz-1");
        params.setRequestUrl(base + path);
        params.addHeader("X-Biz", "b1");
        params.addHeader("Content-Type", "application/json");
        params.setRequestContent("{\"amount\":\"1.00\"}");
        params.setRequestTag(tag);
        params.setNetworkTimeout(timeout);
        return params;
    }

    private Result send(RequestService service, RequestParams params) {
        Result result = new Result();
        service.addRequest(params, result);
        return result;
    }

    @Test
    public void postReachesTheServerAndTheResponseComesBack() throws Exception {
        RequestService service = new RequestService(null, RuntimeEnvironment.getApplication());
        Result result = send(service, params("/echo", "", 5000));
        idleUntil(result::done);
        assertNull(result.error);
        // The echo proves that the request went out as POST, with the custom header and the body
        // unchanged.
        assertEquals("POST b1 {\"amount\":\"1.00\"}", result.response.getContent());
        assertTrue(result.response.getHeaders().containsValue("text/plain; charset=UTF-8"));
    }

    @Test
    public void failuresMapToTheirCodes() throws Exception {
        RequestService service = new RequestService(null, RuntimeEnvironment.getApplication());
        Result serverError = send(service, params("/status/500", "", 5000));
        Result rejected = send(service, params("/status/401", "", 5000));
        Result timeout = send(service, params("/slow", "", 300));
        // All three requests run at once, and the wait covers them together.
        idleUntil(() -> serverError.done() && rejected.done() && timeout.done());
        assertEquals(HttpErrorResponseCode.HTTP_RESPONSE_ERROR_SERVER, serverError.error);
        assertEquals(HttpErrorResponseCode.HTTP_RESPONSE_ERROR_REJECT, rejected.error);
        assertEquals(HttpErrorResponseCode.HTTP_RESPONSE_ERROR_SOCKET_TIMEOUT, timeout.error);
    }

    @Test
    public void cancelledRequestsGetNoAnswer() throws Exception {
        RequestService service = new RequestService(null, RuntimeEnvironment.getApplication());
        // By tag: only the request with that tag is dropped.
        Result byTag = send(service, params("/held", "t1", 5000));
        Result other = send(service, params("/held", "t2", 5000));
        // Both requests must be inside the server before cancelling, so the cancellation hits
        // calls that are already in flight.
        assertTrue(arrived.tryAcquire(2, 10, TimeUnit.SECONDS));
        service.cancelRequestByTag("t1");
        held.release(2);
        assertTrue(answered.tryAcquire(2, 10, TimeUnit.SECONDS));
        idleUntil(other::done);
        // /held sends no body, so the request that was not cancelled gets empty content.
        assertEquals("", other.response.getContent());
        // All: a request sent afterwards still goes through.
        Result all = send(service, params("/held", "t3", 5000));
        assertTrue(arrived.tryAcquire(10, TimeUnit.SECONDS));
        // Cancels t3 while it is held. The /echo request sent afterwards still completes.
        service.cancelAllRequest();
        held.release();
        assertTrue(answered.tryAcquire(10, TimeUnit.SECONDS));
        Result after = send(service, params("/echo", "", 5000));
        idleUntil(after::done);
        // An extra 300 ms of idling gives any late delivery to the cancelled requests time to show
        // before asserting that none came.
        idleFor(300);
        assertFalse(byTag.done());
        assertFalse(all.done());
    }
}
