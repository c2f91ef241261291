/*
 * Stand-in for the servers the app names: the events API hosts, Hubtel's API and the image hosts.
 * It answers HTTPS on 127.0.0.1:443 (certificate in backend.p12) and images over HTTP on
 * 127.0.0.1:80; stubs/hosts points every host the app names here. It reads events, seeded users
 * with their tickets and images from a data folder, keeps users, tokens, reservations and tickets
 * in memory and computes each answer from them. Hubtel and the card purchase are billing: they
 * answer unpaid unless a test sets `paid`.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object Backend {

    class Ticket(val id: Int, val event: JSONObject, val variation: String, val owner: String) {
        var barcode: String? = null
    }

    @Volatile
    var paid = false
    val charges = LinkedHashMap<String, Map<String, String>>()

    private lateinit var data: File
    private val events = LinkedHashMap<String, JSONObject>()
    private val users = LinkedHashMap<String, JSONObject>()
    private val tokens = HashMap<String, String>()
    private val tickets = ArrayList<Ticket>()
    private var servers: List<HttpServer>? = null
    private var lastId = 0

    /** Loads the data folder afresh and, the first time, starts both servers. */
    @Synchronized
    fun start(dataDir: File) {
        data = dataDir
        paid = false
        listOf(events, users, tokens, charges).forEach { it.clear() }
        tickets.clear()
        lastId = 0
        JSONArray(File(dataDir, "events.json").readText()).objects().forEach { events[it.getString("slug")] = it }
        JSONArray(File(dataDir, "users.json").readText()).objects().forEach { user ->
            users[user.getString("email")] = user
            user.getJSONArray("tickets").objects().forEach {
                val ticket = Ticket(++lastId, events.getValue(it.getString("event")), it.getString("variation"), user.getString("email"))
                ticket.barcode = it.getString("barcode")
                tickets.add(ticket)
            }
        }
        if (servers != null) return
        val keys = KeyStore.getInstance("PKCS12")
        File(dataDir.parentFile, "backend.p12").inputStream().use { keys.load(it, "changeit".toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keys, "changeit".toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        val api = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        api.httpsConfigurator = HttpsConfigurator(ssl)
        api.createContext("/") { answer(it, api(it)) }
        val images = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0)
        images.createContext("/") { image(it) }
        servers = listOf(api, images).onEach { it.start() }
    }

    /** The email of the user whose access token is in the exchange's bearer header, if any. */
    private fun userOf(ex: HttpExchange): String? =
        tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]

    /** Tickets held for or issued to a user, issued or not. */
    @Synchronized
    fun ticketsOf(email: String, issued: Boolean) = tickets.filter { it.owner == email && (it.barcode != null) == issued }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun issue(ticket: Ticket) {
        ticket.barcode = "${ticket.event.getString("slug").uppercase()}-${ticket.id}"
    }

    private fun left(event: JSONObject, variation: JSONObject) = variation.getInt("quantity") -
        tickets.count { it.event === event && it.variation == variation.getString("name") }

    private fun message(text: String) = JSONObject().put("message", text)

    @Synchronized
    private fun api(ex: HttpExchange): Pair<Int, Any> {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
            body.split("&").filter { it.contains("=") }.associate {
                it.substringBefore("=").decoded() to it.substringAfter("=").decoded()
            }
        } else emptyMap()
        val user = userOf(ex)
        val event = Regex("/api/v1/events/([^/]+).*").matchEntire(path)?.let { events[it.groupValues[1]] }
        return when {
            path == "/api/v1/events/" -> 200 to JSONArray(events.values.map { e ->
                JSONObject(e, arrayOf("slug", "title", "subtitle", "excerpt", "poster", "date"))
            })
            path == "/api/v1/register" -> register(form)
            path == "/api/v1/login" -> users[form["email"]]?.takeIf { it.getString("password") == form["password"] }?.let {
                val token = UUID.randomUUID().toString()
                tokens[token] = it.getString("email")
                200 to JSONObject().put("access_token", token).put("user", JSONObject(it, arrayOf("name", "email", "phone")))
            } ?: (401 to message("These credentials do not match our records."))
            path.endsWith("/receive/mobilemoney") -> mobileMoney(form)
            path.endsWith("/transactions/status") -> status(ex.requestURI.query.orEmpty())
            path == "/api/v1/me/tickets" -> if (user == null) 401 to message("Unauthenticated.") else 200 to JSONArray(ticketsOf(user, true).map {
                JSONObject().put("name", it.event.getString("title") + " - " + it.variation)
                    .put("barcode", it.barcode).put("poster", it.event.getString("poster"))
            })
            event == null -> 404 to message("Not found.")
            path.endsWith("/tickets/reserve") || path.endsWith("/tickets/release") || path.endsWith("/orders/purchase") ->
                if (user == null) 401 to message("Unauthenticated.") else ticketCall(path, event, user, form, body)
            else -> 200 to details(event)
        }
    }

    private fun details(event: JSONObject): JSONObject {
        val variations = event.getJSONArray("ticket_variations").objects()
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event.getString("date"))
        return JSONObject(event, arrayOf("id", "title", "subtitle", "excerpt", "poster", "date", "venue", "venue_address", "city", "theme"))
            .put("is_past", date.before(Date()))
            .put("is_ticket_available", variations.any { left(event, it) > 0 })
            .put("ticket_variations", JSONArray(variations.map { JSONObject().put("name", it.getString("name")) }))
    }

    private fun ticketCall(path: String, event: JSONObject, user: String, form: Map<String, String>, body: String): Pair<Int, Any> {
        if (path.endsWith("/tickets/reserve")) {
            val quantity = form["quantity"]?.toIntOrNull() ?: 0
            val variation = event.getJSONArray("ticket_variations").objects().find { it.getString("name") == form["ticket_variation"] }
                ?: return 422 to message("Choose a ticket type.")
            if (quantity < 1 || left(event, variation) < quantity) return 422 to message("Only ${left(event, variation)} ${variation.getString("name")} tickets are left.")
            val held = (1..quantity).map { Ticket(++lastId, event, variation.getString("name"), user).also { tickets.add(it) } }
            return 200 to JSONObject().put("transaction_fee", event.getInt("transaction_fee")).put("tickets", JSONArray(held.map {
                JSONObject().put("id", it.id).put("name", it.variation).put("price", variation.getInt("price")).put("poster", event.getString("poster"))
            }))
        }
        val ids = JSONObject(body).getJSONArray("tickets").let { a -> (0 until a.length()).map { a.getInt(it) } }
        val held = ticketsOf(user, false).filter { it.id in ids && it.event === event }
        if (path.endsWith("/tickets/release")) {
            tickets.removeAll(held)
            return 200 to message("${held.size} tickets released.")
        }
        if (!paid) return 402 to message("Your card was declined.")
        held.forEach { issue(it) }
        return 200 to message("Payment received. ${held.size} tickets issued.")
    }

    private fun register(form: Map<String, String>): Pair<Int, Any> {
        val errors = JSONObject()
        val email = form["email"].orEmpty()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) errors.put("email", JSONArray().put("The email must be a valid email address."))
        else if (email in users) errors.put("email", JSONArray().put("The email has already been taken."))
        if (form["phone"].orEmpty().length < 10) errors.put("phone", JSONArray().put("The phone must be at least 10 characters."))
        if (form["password"].orEmpty().length < 6) errors.put("password", JSONArray().put("The password must be at least 6 characters."))
        if (errors.length() > 0) return 422 to JSONObject().put("message", "The given data was invalid.").put("errors", errors)
        users[email] = JSONObject(form as Map<*, *>).put("tickets", JSONArray())
        return 201 to message("Your account has been created. Sign in to continue.")
    }

    private fun mobileMoney(form: Map<String, String>): Pair<Int, Any> {
        if (form["CustomerMsisdn"].isNullOrBlank() || form["Amount"]?.toFloatOrNull() == null) {
            return 200 to JSONObject().put("ResponseCode", "4000").put("Message", "Validation errors")
        }
        val id = UUID.randomUUID().toString().replace("-", "")
        charges[id] = form
        return 200 to JSONObject().put("ResponseCode", "0001")
            .put("Data", JSONObject().put("TransactionId", id).put("ClientReference", form["ClientReference"]).put("Amount", form["Amount"]))
    }

    private fun status(query: String): Pair<Int, Any> {
        val id = query.split("&").find { it.substringBefore("=").endsWith("TransactionId") }?.substringAfter("=")
        val charge = charges[id] ?: return 404 to message("Transaction not found.")
        if (paid) {
            // ClientReference is "eventId|email|ticket ids joined with ', '".
            val reference = charge["ClientReference"].orEmpty().split("|")
            val ids = reference.getOrElse(2) { "" }.split(",").mapNotNull { it.trim().toIntOrNull() }
            ticketsOf(reference.getOrElse(1) { "" }, false).filter { it.id in ids }.forEach { issue(it) }
        }
        return 200 to JSONObject().put("Data", JSONArray().put(JSONObject().put("TransactionStatus", if (paid) "Success" else "Failed")))
    }

    private fun image(ex: HttpExchange) {
        // Only the last segment of the request path picks the file, so the stub serves every image
        // from one flat images folder and ignores any folders in the URL, whereas a real image
        // host looks files up by their full path; two images with the same file name under
        // different folders therefore get the same bytes here.
        val file = File(File(data, "images"), ex.requestURI.path.substringAfterLast("/"))
        val bytes = if (file.isFile) file.readBytes() else ByteArray(0)
        ex.responseHeaders.add("Content-Type", "image/png")
        ex.sendResponseHeaders(if (file.isFile) 200 else 404, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(ex: HttpExchange, answer: Pair<Int, Any>) {
        val bytes = answer.second.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(answer.first, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun String.decoded() = URLDecoder.decode(this, "UTF-8")
}
