/*
 * Sends each request to the configuration's base URL plus a relative path over HttpURLConnection,
 * with a bearer token when one is set, and maps the outcome into a DataResult. Typed getters go
 * through get, which hands Jackson the reified answer type. The post helper sends a JSON body and
 * reads the answer as a raw JsonNode, and empty keeps only the error. downloadMedia reuses request
 * with its own reader that streams the body to disk. All calls block the calling thread except
 * getArticleAudio, which runs on the RxJava io scheduler.
 */
package se.synenia.media.reader.net

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.JsonNode
import se.synenia.domain.model.AppConfig
import se.synenia.domain.model.ArticleAudio
import se.synenia.domain.model.FavoriteTransferList
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.IssueInfo
import se.synenia.domain.model.StartPageData
import se.synenia.domain.model.TemplateInfo
import se.synenia.domain.model.Title
import se.synenia.domain.model.TitleGroup
import se.synenia.domain.model.User
import se.synenia.domain.model.archive.ArchiveSearchResult
import se.synenia.domain.model.net.ApiEmptyResponse
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.event.net.NoInternetCause
import se.synenia.media.reader.event.net.NoInternetConnectionEvent
import se.synenia.media.reader.thread.EventBus
import unnamed.ApiConfigurationProvider
import unnamed.getObjectMapper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The app's client of its server: JSON over HTTP at the configuration's base URL, read with the app's Jackson
 * mapper. Calls block, except [getArticleAudio]. A refused request gives an
 * [HttpError.AccessDeniedError]; a server that cannot be reached gives the IOException and posts a
 * [NoInternetConnectionEvent].
 */
class ApiRepository(private val configuration: ApiConfigurationProvider) {
    /**
     * One mapper reads and writes every request and answer.
     */
    private val mapper = getObjectMapper()

    fun getAppConfig(): DataResult<AppConfig> = get("api/app-config")

    fun getTitles(): DataResult<List<Title>> = get("api/titles")

    fun getTitleGroups(): DataResult<List<TitleGroup>> = get("api/title-groups")

    /** A title's issues, newest first. */
    fun getIssues(titleId: Int, max: Int): DataResult<List<IssueInfo>> = get("api/titles/$titleId/issues?max=$max")

    /** The newest issues of all titles. */
    fun getLatestIssues(max: Int): DataResult<List<IssueInfo>> = get("api/issues/latest?max=$max")

    /** An issue's content as the server sends it (it reads as an Issue). */
    fun getIssueContent(issueId: String): DataResult<JsonNode> = get("api/issues/${encode(issueId)}")

    /**
     * fromCallable sends nothing until subscription; the blocking get then runs on the io
     * scheduler.
     */
    fun getArticleAudio(issueId: String, articleId: Int): io.reactivex.Observable<DataResult<ArticleAudio>> =
        io.reactivex.Observable.fromCallable { get<ArticleAudio>("api/issues/${encode(issueId)}/articles/$articleId/audio") }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())

    fun getShareUrl(issueId: String, articleId: Int): DataResult<String> {
        val result = get<JsonNode>("api/issues/${encode(issueId)}/articles/$articleId/share")
        // A missing url field still counts as success here; only a failed request becomes a
        // failure.
        return if (result.indicatesSuccess()) DataResult.success(result.data.path("url").asText()) else DataResult.failure(result.error)
    }

    fun getTemplates(titleId: Int): DataResult<List<TemplateInfo>> = get("api/titles/$titleId/templates")

    fun getStartPageData(): DataResult<StartPageData> = get("api/start-page")

    fun searchArchive(query: String): DataResult<ArchiveSearchResult> = get("api/archive/search?q=${encode(query)}")

    /** The signed-in user's favourite titles kept on the server. */
    fun getFavoritesTransferList(): DataResult<FavoriteTransferList> = get("api/favorites/transfer-list")

    fun getUser(): DataResult<User> = get("api/user")

    fun requestSupportCode(deviceInfo: HashMap<String, Any>): DataResult<SupportCode> =
        call("POST", "api/support-code", type(object : TypeReference<SupportCode>() {}), mapper.writeValueAsBytes(deviceInfo))

    fun sendReport(deviceToken: String): ApiEmptyResponse = empty(
        post("api/device-report", mapOf(
            "device_id" to SyneniaReaderApplication.getDeviceUuidString(),
            "device_token" to deviceToken,
            "platform" to "android"))
    )

    fun registerPush(deviceToken: String): ApiEmptyResponse = empty(
        post("api/push/register", mapOf("device_id" to SyneniaReaderApplication.getDeviceUuidString(), "token" to deviceToken))
    )

    fun unregisterPush(): ApiEmptyResponse = empty(
        post("api/push/unregister", mapOf("device_id" to SyneniaReaderApplication.getDeviceUuidString()))
    )

    /** Exchanges a sign-in code for an access token. */
    fun exchangeCode(code: String, redirectUri: String): DataResult<String> {
        // Each value is URL-encoded, so characters such as & or = cannot split the form.
        val form = "grant_type=authorization_code&code=${encode(code)}&redirect_uri=${encode(redirectUri)}" +
            "&client_id=${encode(configuration.clientId)}"
        val result = call<JsonNode>("POST", "auth/token", type(object : TypeReference<JsonNode>() {}),
            form.toByteArray(), "application/x-www-form-urlencoded")
        return if (result.indicatesSuccess()) DataResult.success(result.data.path("access_token").asText()) else DataResult.failure(result.error)
    }

    fun revokeToken(): ApiEmptyResponse = empty(post("auth/revoke", emptyMap()))

    /** Fetches a media file (an image, a page, an audio clip) into [target]. */
    fun downloadMedia(mediaId: String, target: File): ApiEmptyResponse = empty(
        request("GET", "media/${encode(mediaId)}", null, null) { connection ->
            target.parentFile?.mkdirs()
            // Data goes to a sibling .part file and is renamed only after the whole body is
            // copied, so an interrupted download never leaves a partial file under the target
            // name. outputStream truncates any leftover .part file.
            val part = File(target.path + ".part")
            connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
            // This IOException is caught in request like a network failure, so a failed rename
            // also posts the no-internet event.
            if (!part.renameTo(target)) throw IOException("Could not store $target")
        }
    )

    /**
     * Inline and reified let the anonymous TypeReference capture the full generic type, such as
     * List of Title, which erasure would otherwise lose.
     */
    private inline fun <reified T> get(path: String): DataResult<T> = call("GET", path, type(object : TypeReference<T>() {}))

    private fun post(path: String, body: Map<String, Any>): DataResult<JsonNode> =
        call("POST", path, type(object : TypeReference<JsonNode>() {}), mapper.writeValueAsBytes(body))

    private fun type(reference: TypeReference<*>): JavaType = mapper.typeFactory.constructType(reference)

    private fun <T> call(method: String, path: String, type: JavaType, body: ByteArray? = null,
                         contentType: String = "application/json"): DataResult<T> =
        request(method, path, body, contentType) { connection -> connection.inputStream.use { mapper.readValue<T>(it, type) } }

    private fun <T> request(method: String, path: String, body: ByteArray?, contentType: String?,
                            read: (HttpURLConnection) -> T): DataResult<T> {
        var connection: HttpURLConnection? = null
        return try {
            // The path is appended directly, so baseRestUrl needs its trailing slash.
            connection = URL(configuration.baseRestUrl + path).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            connection.requestMethod = method
            // Redirects are not followed; a 3xx answer becomes a plain HttpError with that code.
            connection.instanceFollowRedirects = false
            val token = configuration.authorizationToken
            // An empty token sends the request without an Authorization header.
            if (token.isNotEmpty()) connection.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
            }
            // Reading responseCode sends the request and waits for the status line, within the
            // timeouts above.
            val code = connection.responseCode
            when {
                code in 200..299 -> DataResult.success(read(connection))
                // Only 403 maps to AccessDeniedError; 401 and other codes keep their code in a
                // generic HttpError.
                code == HttpURLConnection.HTTP_FORBIDDEN -> DataResult.failure(HttpError.AccessDeniedError(errorText(connection)))
                else -> DataResult.failure(HttpError(code, errorText(connection)))
            }
        } catch (e: JsonProcessingException) {
            // JsonProcessingException is an IOException, so it must be caught first; otherwise an
            // unparsable body would be reported as lost connectivity. The -1 marks that it is not
            // an HTTP status.
            DataResult.failure(HttpError(-1, "Unreadable answer from $path: ${e.originalMessage}"))
        } catch (e: IOException) {
            // Timeouts, refused connections and stream failures all land here and post the event.
            EventBus.getDefault().post(NoInternetConnectionEvent(NoInternetCause.NO_INTERNET))
            DataResult.failure(e)
        } finally {
            // This runs on every outcome, including a failed parse.
            connection?.disconnect()
        }
    }

    /**
     * Prefers the server's error body, then the status message, then text such as HTTP 500.
     */
    private fun errorText(connection: HttpURLConnection): String =
        connection.errorStream?.use { String(it.readBytes()) } ?: connection.responseMessage ?: "HTTP ${connection.responseCode}"

    /**
     * Keeps only the error, so success data such as a returned JsonNode is dropped.
     */
    private fun empty(result: DataResult<*>) = ApiEmptyResponse(result.error)

    /**
     * Encoding is form-style: a space becomes +, so search text a b is sent as q=a+b.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
