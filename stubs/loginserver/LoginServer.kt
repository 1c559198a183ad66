// Stand-in for the dispatcher's login server, which can't be had here: a small HTTP server on
// loopback that answers `POST oauth/token` for the users of users.properties (username=password:uid)
// with a Firebase custom token naming the user's uid, and with 403 for anyone else.
package loginserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.Base64
import java.util.Properties
import java.util.UUID

class LoginServer(private val users: Properties) {
    private var server: HttpServer? = null

    /** Listens on the host and port of [baseUrl] (the app's CATALYST_BASE_URL setting). */
    @Synchronized
    fun start(baseUrl: String): LoginServer {
        if (server != null) return this
        val uri = URI(baseUrl)
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName(uri.host), uri.port), 0).apply {
            createContext("${uri.path.trimEnd('/')}/oauth/token") { exchange -> exchange.use { answer(it) } }
            start()
        }
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return exchange.sendResponseHeaders(405, -1)
        val request = runCatching { gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) }.getOrNull()
            ?: return exchange.sendResponseHeaders(400, -1)
        val entry = request.get("username")?.asString?.let { users.getProperty(it) }?.split(':', limit = 2)
        if (entry == null || entry.size < 2 || entry[0] != request.get("password")?.asString) {
            return exchange.sendResponseHeaders(403, -1)
        }
        val response = JsonObject().apply {
            addProperty("access_token", UUID.randomUUID().toString())
            addProperty("refresh_token", UUID.randomUUID().toString())
            if (request.get("includeFirebaseToken")?.asBoolean != false) addProperty("firebase_token", customToken(entry[1]))
        }
        val body = gson.toJson(response).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        private val gson = Gson()
        private var running: LoginServer? = null

        /** Starts the one server of this process (for the start and the tests) on first use. */
        @Synchronized
        fun ensureStarted(baseUrl: String) {
            if (running != null) return
            running = try {
                fromUsersFile().start(baseUrl)
            } catch (e: BindException) {
                // already served, by this process's server loaded under another class loader
                LoginServer(Properties())
            }
        }

        /** The users file beside this class in the source tree, or another one named by -Dloginserver.users. */
        fun fromUsersFile(file: File = File(System.getProperty("loginserver.users", "stubs/loginserver/users.properties"))) =
            LoginServer(Properties().apply { file.reader().use { load(it) } })

        /** A Firebase custom token as the Auth stand-in reads it: an unsigned JWT whose `uid` claim names the user. */
        fun customToken(uid: String): String {
            val encoder = Base64.getUrlEncoder().withoutPadding()
            // Real Firebase custom tokens are RS256 JWTs signed with a service account key and
            // also carry iss, sub, aud, iat and exp claims; this one names no algorithm, has only
            // a uid claim and ends with an empty signature.
            val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
            val claims = JsonObject().apply { addProperty("uid", uid) }
            return "$header.${encoder.encodeToString(gson.toJson(claims).toByteArray())}."
        }
    }
}
