/*
 * Tests ConnectTask on okhttp's TaskRunner and the client's call timeout against a loopback
 * MockWebServer, which is started before each test and closed after it. The first test checks that
 * a connect result reaches FastFallback.connectResults only for a plan listed in
 * tcpConnectsInFlight. The second test checks that a stalled response ends in a timeout that
 * cancels the call.
 */
package K3

import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

import app.connection.ConnectPlan
import app.connection.ExchangeFinder
import app.connection.RealCall
import app.connection.RealConnectionPool
import app.http.RealInterceptorChain
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.SocketEffect
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Route
import okhttp3.internal.concurrent.TaskRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The fast-fallback connect task (ConnectTask) on okhttp's task runner, and the call timeout (CallTimeout). */
class ConnectTaskTest {
    private val server = MockWebServer()

    /**
     * Port 0 lets the system choose a free port.
     */
    @Before fun setUp() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After fun tearDown() = server.close()

    /**
     * This is a getter, so server.port is read after setUp has started the server.
     */
    private val request get() = Request("http://127.0.0.1:${server.port}/".toHttpUrl())

    @Test
    fun tcpConnectResultIsQueuedOnlyWhileThePlanIsInFlight() {
        val client = OkHttpClient()
        val call = RealCall(client, request)
        val finder = ExchangeFinder(call, RealInterceptorChain(call, listOf(), 0, null, request, 1000, 1000, 1000))
        val route = Route(finder.address, Proxy.NO_PROXY, server.socketAddress)
        fun plan() = ConnectPlan(call, finder.listener, RealConnectionPool.of(client), route, 1000, 1000)
        val fallback = FastFallback()
        val queue = TaskRunner.INSTANCE.newQueue()
        val dropped = plan()
        // Only this plan is registered as in flight; dropped is not.
        val inFlight = plan().also { fallback.tcpConnectsInFlight += it }
        queue.schedule(ConnectTask("dropped", dropped, fallback), 0)
        queue.schedule(ConnectTask("connect", inFlight, fallback), 0)
        // The 5-second poll and !! fail the test if nothing arrives. The first result must come
        // from inFlight.
        val result = fallback.connectResults.poll(5, TimeUnit.SECONDS)!!
        assertSame(inFlight, result.plan)
        assertNull(result.throwable)
        // Connecting the same plan again throws; the failure comes back as a result.
        queue.schedule(ConnectTask("again", inFlight, fallback), 0)
        assertEquals("TCP already connected", fallback.connectResults.poll(5, TimeUnit.SECONDS)!!.throwable!!.message)
        // After two polls the queue is empty, so the dropped plan's task queued nothing.
        assertTrue(fallback.connectResults.isEmpty())
        dropped.cancel()
        inFlight.cancel()
    }

    @Test
    fun callTimeoutCancelsTheCall() {
        // Stall holds back the response, so execute blocks until the timeout fires.
        server.enqueue(MockResponse.Builder().onResponseStart(SocketEffect.Stall).build())
        val call = RealCall(OkHttpClient.Builder().callTimeout(300, TimeUnit.MILLISECONDS).build(), request)
        assertEquals("timeout", assertThrows(InterruptedIOException::class.java) { call.execute() }.message)
        // The timeout cancels the call itself, not only the blocked execute.
        assertTrue(call.isCanceled())
    }
}
