/*
 * Declares the Retrofit endpoints the app calls on the Squeaks Web API, each as a suspend
 * function. Paged queries return plain lists. Calls that change a squeak, a comment or user
 * preferences mostly return a WebAPIResult holding the updated object. Request bodies are passed
 * as strings the caller has already built, except login, which takes a map. Media and upload calls
 * return a raw ResponseBody that the caller must read and close.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.Principal
import com.telnoria.squeaks.model.Team
import com.telnoria.squeaks.model.UserLogin
import com.telnoria.squeaks.model.message.Comment
import com.telnoria.squeaks.model.message.escalation.EscalationWorkflow
import com.telnoria.squeaks.model.message.metric.Metric
import com.telnoria.squeaks.model.message.squeak.Squeak
import com.telnoria.squeaks.model.message.squeak.SqueakTemplate
import com.telnoria.squeaks.model.message.workflow.Workflow
import com.telnoria.squeaks.model.tv.Channel
import com.telnoria.squeaks.model.tv.Client
import com.telnoria.squeaks.model.webapi.WebAPIResult

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit endpoints of the Squeaks Web API.
 */
interface SqueaksAPICommon {

    /**
     * Pages start at 1, with 15 items per page by default. Retrofit leaves out a query parameter
     * whose value is null, so passing null for states or types drops that parameter, while the
     * default "" sends it with an empty value.
     */
    @GET("/squeaks")
    suspend fun getSqueaks(
        @Query("pageSize") pageSize: Int = 15,
        @Query("pageNumber") pageNumber: Int = 1,
        @Query("sources") sources: String = "",
        @Query("options") options: String = "All",
        @Query("filter") filter: String = "",
        @Query("states") states: String? = "",
        @Query("types") types: String? = ""
    ): List<Squeak>

    /**
     * The body string is sent as the caller built it; the result wraps the squeak as the server
     * returns it.
     */
    @POST("/squeaks")
    suspend fun postSqueak(@Body squeakString: String): WebAPIResult<Squeak>

    /**
     * A nullable return lets a missing squeak come back as null instead of a parsed object.
     */
    @GET("/squeaks/{id}")
    suspend fun getSqueak(@Path("id") id: String): Squeak?

    @GET("/squeaks/{id}/comment/{commentId}")
    suspend fun getComment(
        @Path("id") id: String,
        @Path("commentId") commentId: String
    ): Comment?

    @POST("/squeaks/{id}/comment")
    suspend fun addEditComment(
        @Path("id") id: String,
        @Body commentString: String
    ): WebAPIResult<Squeak>

    /**
     * The result is typed to carry the whole parent Squeak, not only the removed comment.
     */
    @DELETE("/squeaks/{id}/comment/{commentId}")
    suspend fun deleteComment(
        @Path("id") id: String,
        @Path("commentId") commentId: String
    ): WebAPIResult<Squeak>

    /**
     * The path has no id, so the body string alone identifies which squeak is patched.
     */
    @PATCH("/squeaks")
    suspend fun patchSqueak(@Body squeakString: String): WebAPIResult<Squeak>

    /**
     * Shares its path with addEditComment; only the HTTP verb differs, POST there and PATCH here.
     */
    @PATCH("/squeaks/{id}/comment")
    suspend fun patchComment(
        @Path("id") id: String,
        @Body commentString: String
    ): WebAPIResult<Squeak>

    /**
     * Unlike the other squeak calls, the result is typed to hold a String, not a Squeak.
     */
    @DELETE("/squeaks/{id}")
    suspend fun deleteSqueak(@Path("id") id: String): WebAPIResult<String>

    /**
     * The path carries no squeak id, so the body must identify both the squeak and the new state.
     */
    @POST("/squeaks/changestate")
    suspend fun changeSqueakState(@Body body: String): WebAPIResult<Squeak>

    @POST("/squeaks/{id}/escalate")
    suspend fun escalateSqueak(
        @Path("id") id: String,
        @Body infoString: String
    ): WebAPIResult<Squeak>

    /**
     * tuneIn and tuneOut form a pair on the same squeak id, and each returns the updated squeak.
     */
    @POST("/squeaks/{id}/tuneIn")
    suspend fun tuneInSqueak(@Path("id") id: String): WebAPIResult<Squeak>

    @POST("/squeaks/{id}/tuneOut")
    suspend fun tuneOutSqueak(@Path("id") id: String): WebAPIResult<Squeak>

    /**
     * These mute a single squeak; muteSource further down mutes a whole source in the user's
     * preferences.
     */
    @POST("/squeaks/{id}/mute")
    suspend fun muteSqueak(@Path("id") id: String): WebAPIResult<Squeak>

    @POST("/squeaks/{id}/unmute")
    suspend fun unMuteSqueak(@Path("id") id: String): WebAPIResult<Squeak>

    /**
     * The part is sent as a multipart form. The raw ResponseBody comes back unparsed, so the
     * caller reads it and must close it.
     */
    @Multipart
    @POST("/uploadFile")
    suspend fun uploadFile(@Part file: MultipartBody.Part): ResponseBody?

    @GET("/media/{id}")
    @Streaming
    suspend fun getMedia(@Path("id") id: String): ResponseBody?

    @GET("/media/{id}/thumbnail")
    @Streaming
    suspend fun getMediaThumbnail(@Path("id") id: String): ResponseBody?

    @GET("/squeaks/templates/byuser")
    suspend fun getCallFors(
        @Query("userID") userID: String? = null,
        @Query("withAllGlobal") withAllGlobal: Boolean = true
    ): List<SqueakTemplate>

    /**
     * Takes no parameters and returns every escalation workflow the server sends back.
     */
    @GET("/escalations")
    suspend fun getEscalations(): List<EscalationWorkflow>

    /**
     * Both flags default to false, so the default and "none" entries are left out unless asked
     * for.
     */
    @GET("/workflows")
    suspend fun getWorkflows(
        @Query("includeDefault") includeDefault: Boolean = false,
        @Query("includeNone") includeNone: Boolean = false
    ): List<Workflow>

    @GET("/teams/filterKeywords")
    suspend fun getFilterKeywords(): List<Team.Keyword>

    /**
     * This flag has no default, so every caller must say whether the signed-in user is included.
     */
    @GET("/principals")
    suspend fun getPrincipals(
        @Query("includeAuthenticatedUser") includeAuthenticatedUser: Boolean
    ): List<Principal>

    /**
     * The value of test is sent as the text query parameter. The default page size here is 100,
     * not 15 as in getSqueaks.
     */
    @GET("/search")
    suspend fun search(
        @Query("pageSize") pageSize: Int = 100,
        @Query("pageNumber") pageNumber: Int = 1,
        @Query("text") test: String
    ): List<Squeak>

    /**
     * Uses the same paging and filters as getSqueaks, but with names instead of states and types.
     * All of these are non-null, so each is always sent.
     */
    @GET("/metrics")
    suspend fun getMetrics(
        @Query("pageSize") pageSize: Int = 15,
        @Query("pageNumber") pageNumber: Int = 1,
        @Query("sources") sources: String = "",
        @Query("options") options: String = "All",
        @Query("filter") filter: String = "",
        @Query("names") names: String = "",
    ): List<Metric>

    /**
     * The return type is not nullable, unlike getSqueak.
     */
    @GET("/metrics/{id}")
    suspend fun getMetric(@Path("id") id: String): Metric

    /**
     * includeNone has no default, so the caller must always pass it.
     */
    @GET("/multiview/channels")
    suspend fun getChannels(@Query("includeNone") includeNone: Boolean): List<Channel>

    @GET("/multiview/clients")
    suspend fun getClients(): List<Client>

    /**
     * The id in the path selects whose preferences are loaded; the return is not wrapped in a
     * WebAPIResult.
     */
    @GET("/userPreferences/{id}")
    suspend fun getUserPreferences(@Path("id") id: String): UserLogin.Preferences

    /**
     * The whole preferences object goes as one pre-built body string. Single settings use the
     * smaller endpoints below.
     */
    @POST("/userPreferences")
    suspend fun postUserPreferences(@Body userPrefs: String): WebAPIResult<UserLogin.Preferences>

    /**
     * Each endpoint from here on changes one setting for the user named in the path and returns
     * the full updated preferences.
     */
    @POST("/userPreferences/{userID}/acknowledgeeula")
    suspend fun acknowledgeEULA(@Path("userID") userID: String): WebAPIResult<UserLogin.Preferences>

    @POST("/userPreferences/{id}/setActiveSource")
    suspend fun setActiveSource(@Path("id") id: String): WebAPIResult<UserLogin.Preferences>

    /**
     * pinMessage and unpinMessage form a pair that both take the same userID and squeakID.
     */
    @POST("/userPreferences/{userID}/pinMessage/{squeakID}")
    suspend fun pinMessage(
        @Path("userID") userID: String,
        @Path("squeakID") squeakID: String
    ): WebAPIResult<UserLogin.Preferences>

    @POST("/userPreferences/{userID}/unpinMessage/{squeakID}")
    suspend fun unpinMessage(
        @Path("userID") userID: String,
        @Path("squeakID") squeakID: String
    ): WebAPIResult<UserLogin.Preferences>

    /**
     * follow and unFollow take a source id, not a squeak id.
     */
    @POST("/userPreferences/{userID}/follow/{sourceID}")
    suspend fun follow(
        @Path("userID") userID: String,
        @Path("sourceID") sourceID: String
    ): WebAPIResult<UserLogin.Preferences>

    @POST("/userPreferences/{userID}/unfollow/{sourceID}")
    suspend fun unFollow(
        @Path("userID") userID: String,
        @Path("sourceID") sourceID: String
    ): WebAPIResult<UserLogin.Preferences>

    @POST("/userPreferences/{userID}/mute/{sourceID}")
    suspend fun muteSource(
        @Path("userID") userID: String,
        @Path("sourceID") sourceID: String
    ): WebAPIResult<UserLogin.Preferences>

    @POST("/userPreferences/{userID}/unmute/{sourceID}")
    suspend fun unMuteSource(
        @Path("userID") userID: String,
        @Path("sourceID") sourceID: String
    ): WebAPIResult<UserLogin.Preferences>

    /**
     * Retrofit turns the Boolean into the path text "true" or "false".
     */
    @POST("/userPreferences/{userID}/allowPushNotification/{bool}")
    suspend fun allowPushNotifications(
        @Path("userID") userID: String,
        @Path("bool") bool: Boolean
    ): WebAPIResult<UserLogin.Preferences>

    @POST("/userPreferences/{userID}/allowEmailNotification/{bool}")
    suspend fun allowEmailNotifications(
        @Path("userID") userID: String,
        @Path("bool") bool: Boolean
    ): WebAPIResult<UserLogin.Preferences>

    /**
     * The map is serialized by the Retrofit converter, so its keys and values must be types that
     * converter can encode.
     */
    @POST("/login")
    suspend fun login(@Body body: HashMap<String, Any>): WebAPIResult<UserLogin>

    /**
     * The return is a bare String, not a WebAPIResult.
     */
    @GET("/about/version")
    suspend fun getVersion(): String

}
