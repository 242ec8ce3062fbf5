/*
 * Retrofit interface that declares the server routes this client calls, with paths, query
 * parameters and headers set by annotations. Every call except getSqueaks returns a Deferred
 * Response, which the caller awaits from a coroutine; getSqueaks returns a Call. Several calls
 * return the body as a raw String, which the caller must parse.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.data.model.FiveDayForecast
import com.telnoria.squeaks.data.model.dataset.DataSetResult
import com.telnoria.squeaks.data.model.message.squeak.Squeak

import kotlinx.coroutines.Deferred

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SqueaksAPI {
    @POST("/login")
    fun login(@Body body : HashMap<String, Any>): Deferred<Response<String>>

    @GET("/squeaks")
    @Headers("Content-Type: text/json")
    fun getSqueaks(@Query("pageSize") pageSize :Int?, @Query("pageNumber") pageNumber:Int?, @Query("sources") sources: List<String>?, @Query("options") options: Int?, @Query("filter") filter: String?, @Query("states") states: String?, @Query("types") types: String?): Call<List<Squeak>>

    @GET("/weather/FiveDayForecast")
    @Headers("Content-Type: text/json")
    fun getFiveDayForecast(): Deferred<Response<FiveDayForecast>>

    @GET("/about/version")
    fun getVersion(): Deferred<Response<String>>

    @GET("/metrics")
    @Headers("Content-Type: text/json")
    fun metricsByName(@Query("names") names: String): Deferred<Response<String>>

    @GET("/metrics/lookup")
    @Headers("Content-Type: text/json")
    fun metricsLookUp(): Deferred<Response<String>>

    @GET("/metrics/{id}")
    @Headers("Content-Type: text/json")
    fun getMetric(@Path("id") id: String): Deferred<Response<String>>


    /**
     * Called with no arguments, it requests /metrics?pageSize=-1&pageNumber=1&options=All; it
     * shares its path with metricsByName but sends different query parameters.
     */
    @GET("/metrics")
    @Headers("Content-Type: text/json")
    fun getAllMetrics(@Query("pageSize") pageSize : Int = -1, @Query("pageNumber") pageNumber: Int = 1, @Query("options") options : String = "All"): Deferred<Response<String>>


    @GET("/teams")
    @Headers("Content-Type: text/json")
    fun getAllTeams(): Deferred<Response<String>>

    @GET("/dataSets/{id}")
    @Headers("Content-Type: text/json")
    fun getDataSet(@Path("id") id: String): Deferred<Response<DataSetResult>>

}
