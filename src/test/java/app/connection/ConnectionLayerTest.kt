package app.connection

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.security.cert.Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlin.io.path.createTempDirectory

import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Route
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The app's HTTP layer run as a caller runs it: RealCall.execute() against a loopback server. */
class ConnectionLayerTest {
    /**
     * JUnit makes a new test instance per test method, so each test has its own server, queued
     * responses and recorded requests.
     */
    private val server = MockWebServer()

    @Before fun setUp() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After fun tearDown() = server.close()

    private fun url(path: String, scheme: String = "http") = "$scheme://127.0.0.1:${server.port}$path".toHttpUrl()

    /**
     * Answers every URI with the given proxies in the given order, or an empty list when none are
     * given; failure reports sent to connectFailed are ignored.
     */
    private fun selector(vararg proxies: Proxy) = object : ProxySelector() {
        override fun select(uri: URI) = proxies.toList()
        override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
    }

    /**
     * An HTTP proxy that is the mock server itself, so a request for any host reaches it and
     * arrives with the absolute URL as its target.
     */
    private val serverProxy get() = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", server.port))

    /**
     * Returns a builder rather than a client, so each test can add its own protocols, selector and
     * listener; the trust manager accepts only the generated certificate.
     */
    private fun tlsClient() = OkHttpClient.Builder().sslSocketFactory(clientTls.socketFactory, trustManager)

    @Test
    fun getAndPostReturnTheServersResponse() {
        server.enqueue(MockResponse.Builder().code(201).addHeader("X-Kind", "get").body("got").build())
        server.enqueue(MockResponse(body = "posted"))
        val client = OkHttpClient.Builder().proxySelector(selector()).build()
        // RealCall is built directly rather than through client.newCall, then run synchronously
        // with execute.
        val get = RealCall(client, Request(url("/a"))).execute()
        assertEquals(listOf("201", "get", "got"), listOf("${get.code}", get.header("X-Kind"), get.body.string()))
        val post = Request.Builder().url(url("/b")).post("name=x".toRequestBody()).build()
        assertEquals("posted", RealCall(client, post).execute().body.string())
        // No proxy from the selector: a direct connection, so the target is the bare path.
        assertEquals("GET /a", server.takeRequest().run { "$method $target" })
        assertEquals("POST /b name=x", server.takeRequest().run { "$method $target ${body!!.utf8()}" })
    }

    @Test
    fun routeSelectorPicksTheProxy() {
        server.enqueue(MockResponse(body = "explicit"))
        server.enqueue(MockResponse(body = "selected"))
        // deadPort hands back a port that was just free and is now closed, so a connection to this
        // proxy is refused.
        val dead = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", deadPort()))
        // The client's own proxy wins over the selector's answer.
        val explicit = OkHttpClient.Builder().proxy(serverProxy).proxySelector(selector(dead)).build()
        // origin.test never has to resolve: the request goes to the proxy, which records the
        // absolute URL as the target.
        assertEquals("explicit", RealCall(explicit, Request("http://origin.test/x".toHttpUrl())).execute().body.string())
        val selected = OkHttpClient.Builder().proxySelector(selector(serverProxy)).build()
        assertEquals("selected", RealCall(selected, Request("http://origin.test/y".toHttpUrl())).execute().body.string())
        // takeRequest returns requests in the order they were sent; both targets are absolute
        // because both calls went through a proxy.
        assertEquals("http://origin.test/x", server.takeRequest().target)
        assertEquals("http://origin.test/y", server.takeRequest().target)
    }

    @Test
    fun canceledAndReleasedCallsFail() {
        server.enqueue(MockResponse(body = "once"))
        val client = OkHttpClient.Builder().proxySelector(selector()).build()
        val canceled = RealCall(client, Request(url("/")))
        // Cancelling before execute makes execute throw at once with the message Canceled, leaving
        // the one queued response for the next call.
        canceled.cancel()
        assertEquals("Canceled", assertThrows(IOException::class.java) { canceled.execute() }.message)
        val done = RealCall(client, Request(url("/")))
        assertEquals("once", done.execute().body.string())
        // Once a call has finished, running its interceptor chain again throws
        // IllegalStateException with the message released.
        val second = assertThrows(IllegalStateException::class.java) { done.getResponseWithInterceptorChain() }
        assertEquals("released", second.message)
    }

    @Test
    fun httpsReportsTheHandshakeAndHttp2UsesItsCodec() {
        // From here the server speaks TLS with the generated certificate and can offer HTTP/2
        // during the handshake.
        server.useHttps(serverTls.socketFactory)
        server.enqueue(MockResponse(body = "tls"))
        server.enqueue(MockResponse(body = "h2"))
        val client = tlsClient().proxySelector(selector()).build()
        // The copy accepts only HTTP/1.1, so the first exchange stays on HTTP/1.1 while the
        // unrestricted client negotiates HTTP/2 with the same server.
        val http1 = client.newBuilder().protocols(listOf(Protocol.HTTP_1_1)).build()
        val tls = RealCall(http1, Request(url("/", "https"))).execute()
        // The first peer certificate is the leaf, which must be the one makeCertificate generated.
        assertEquals(listOf(Protocol.HTTP_1_1, certificate, "tls"), listOf(tls.protocol, tls.handshake!!.peerCertificates[0], tls.body.string()))
        val h2 = RealCall(client, Request(url("/", "https"))).execute()
        assertEquals(listOf(Protocol.HTTP_2, "h2"), listOf(h2.protocol, h2.body.string()))
        assertEquals("HTTP/1.1", server.takeRequest().version)
        assertEquals("HTTP/2", server.takeRequest().version)
    }

    @Test
    fun eventForwarderReportsConnectionEvents() {
        server.useHttps(serverTls.socketFactory)
        // Connection: close stops the server keeping the connection, so the second call at the end
        // cannot reuse it and must connect its route again.
        repeat(2) { server.enqueue(MockResponse.Builder().addHeader("Connection", "close").body("ok").build()) }
        val events = mutableListOf<String>()
        var route: Route? = null
        val listener = object : EventListener() {
            override fun proxySelectStart(call: Call, url: HttpUrl) { events += "proxySelectStart" }
            override fun proxySelectEnd(call: Call, url: HttpUrl, proxies: List<Proxy>) { events += "proxySelectEnd" }
            override fun dnsStart(call: Call, domainName: String) { events += "dnsStart" }
            override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) { events += "dnsEnd" }
            override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
                // Records the size of the call's connectPlans at each connect attempt; it is 1 for
                // both attempts in the expected list.
                events += "connectStart plans=${(call as RealCall).connectPlans.size}"
            }
            override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) { events += "connectFailed" }
            override fun secureConnectStart(call: Call) { events += "secureConnectStart" }
            override fun secureConnectEnd(call: Call, handshake: Handshake?) { events += "secureConnectEnd" }
            override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) { events += "connectEnd $protocol" }
            override fun connectionAcquired(call: Call, connection: Connection) { events += "connectionAcquired"; route = connection.route() }
            override fun connectionReleased(call: Call, connection: Connection) { events += "connectionReleased" }
        }
        // Listed before NO_PROXY, the dead proxy is tried first: its refused connection gives
        // connectFailed, then the direct route runs its own DNS lookup and TLS handshake.
        val dead = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", deadPort()))
        val client = tlsClient().protocols(listOf(Protocol.HTTP_1_1)).proxySelector(selector(dead, Proxy.NO_PROXY))
            .eventListener(listener).build()
        val call = RealCall(client, Request(url("/", "https")))
        val response = call.execute()
        // One connection per call: a second one is refused.
        assertThrows(IllegalStateException::class.java) { call.exchangeFinder!!.listener.acquireConnectionNoEvents(call.connection!!) }
        // Reading the body to the end finishes the exchange, which is what brings
        // connectionReleased into the event list.
        response.body.string()
        assertEquals(
            listOf(
                "proxySelectStart", "proxySelectEnd", "dnsStart", "dnsEnd", "connectStart plans=1", "connectFailed",
                "dnsStart", "dnsEnd", "connectStart plans=1", "secureConnectStart", "secureConnectEnd",
                "connectEnd http/1.1", "connectionAcquired", "connectionReleased"
            ),
            events
        )
        // No connect plan is left over once the call has its response.
        assertTrue(call.connectPlans.isEmpty())
        // The dead proxy's route failed; the working one, marked failed too, is cleared when it connects.
        val db = client.routeDatabase
        assertEquals(listOf(dead), db.failedRoutes.map { (it as Route).proxy })
        // The direct route taken from connectionAcquired is marked failed by hand, holding db's
        // monitor while the set is changed.
        synchronized(db) { db.failedRoutes.add(route) }
        assertEquals("ok", RealCall(client, Request(url("/", "https"))).execute().body.string())
        assertEquals(listOf(dead), db.failedRoutes.map { (it as Route).proxy })
    }

    @Test
    fun deferredKindsOfTheLayer() {
        server.useHttps(serverTls.socketFactory)
        server.enqueue(MockResponse(body = "tls"))
        val client = tlsClient().proxySelector(selector()).build()
        val call = RealCall(client, Request(url("/", "https")))
        // use closes the response after the handshake has been copied out of it.
        val handshake = call.execute().use { it.handshake!! }
        val chain = listOf(certificate)
        // Kind 0 works from the handshake and the call's address, kind 3 from the raw certificate
        // list and host name; with the client's certificatePinner both give back the
        // one-certificate chain.
        assertEquals(chain, DeferredTask(0, client.certificatePinner, handshake, call.exchangeFinder!!.address)())
        assertEquals(chain, DeferredTask(3, client.certificatePinner, handshake.peerCertificates, "127.0.0.1")())
        // DeferredAction kind 0 over the handshake yields the same chain.
        assertEquals(chain, DeferredAction(handshake, 0)())

        // The HTTP/2 ping: a write that fails closes the connection.
        MockWebServer().use { h2 ->
            h2.protocols = listOf(Protocol.H2_PRIOR_KNOWLEDGE)
            // H2_PRIOR_KNOWLEDGE is HTTP/2 over plain TCP with no TLS or upgrade, and OkHttp
            // requires it to be the only protocol listed, on the server and on the client alike.
            h2.start(InetAddress.getByName("127.0.0.1"), 0)
            h2.enqueue(MockResponse(body = "h2"))
            val h2c = OkHttpClient.Builder().protocols(listOf(Protocol.H2_PRIOR_KNOWLEDGE)).proxySelector(selector()).build()
            val h2Call = RealCall(h2c, Request("http://127.0.0.1:${h2.port}/".toHttpUrl()))
            h2Call.execute().use {
                val connection = h2Call.connection!!
                val http2 = connection.http2Connection!!
                // Kind 3 sends a ping on the HTTP/2 connection; while the socket is open the
                // connection stays healthy.
                DeferredAction(http2, 3)()
                assertTrue(http2.isHealthy(System.nanoTime()))
                // Half-closing the socket's output is what makes the next ping's write fail.
                connection.socket.shutdownOutput()
                DeferredAction(http2, 3)()
                assertFalse(http2.isHealthy(System.nanoTime()))
            }
        }

        // A stream closes quietly; a call is cancelled.
        DeferredAction(java.io.Closeable { throw IOException("ignored") }, 6)()
        val toCancel = RealCall(client, Request(url("/")))
        // Kind 8 cancels the call without ever executing it, so no response needs to be queued.
        DeferredAction(toCancel, 8)()
        assertTrue(toCancel.isCanceled())
    }

    companion object {
        /**
         * Store and key password for the temporary PKCS12 keystore.
         */
        private const val PASSWORD = "password"
        /**
         * These are set once by makeCertificate before any test runs; reading one before that
         * throws, as lateinit does.
         */
        private lateinit var certificate: Certificate
        private lateinit var serverTls: SSLContext
        private lateinit var clientTls: SSLContext
        private lateinit var trustManager: X509TrustManager

        /** A port nothing listens on. */
        private fun deadPort() = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }

        /** A self-signed certificate for 127.0.0.1 made by the JDK's keytool; the client trusts only it. */
        @JvmStatic
        @org.junit.BeforeClass
        fun makeCertificate() {
            // A fresh temporary directory holds the keystore only until it is loaded, then is
            // deleted.
            val file = File(createTempDirectory().toFile(), "server.p12")
            // keytool is taken from the running JDK's home, not from PATH.
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val exit = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.path, "-storepass", PASSWORD, "-keypass", PASSWORD, "-J-XX:TieredStopAtLevel=1"
            ).redirectErrorStream(true).start().waitFor()
            // A non-zero exit stops class setup with the message keytool failed; error output is
            // merged into standard output.
            check(exit == 0) { "keytool failed" }
            val keys = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD.toCharArray()) } }
            file.parentFile.deleteRecursively()
            certificate = keys.getCertificate("server")
            // The key manager gives the server the private key and certificate to present.
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD.toCharArray()) }
            // Null trust managers and a null random source make init fall back to the defaults for
            // those parts.
            serverTls = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
            // load(null) starts an empty store, so the client trusts the generated certificate and
            // no system CA.
            val trusted = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null); setCertificateEntry("server", certificate) }
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
            // The default factory's first trust manager is cast to the X509TrustManager that
            // sslSocketFactory takes alongside the socket factory.
            trustManager = tmf.trustManagers[0] as X509TrustManager
            clientTls = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
        }
    }
}
