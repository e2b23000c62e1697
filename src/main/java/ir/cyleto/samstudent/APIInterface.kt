/*
 * Declares Retrofit calls to the server; each one posts with a JSON content type and yields the
 * response body as a String, taking either a prebuilt JSON string body or path segments.
 */
package ir.cyleto.samstudent

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface APIInterface {
    @Headers("Content-Type: application/json")
    @POST("public/post/message")
    fun sendMessage(@Body json: String): Call<String>

    @Headers("Content-Type: application/json")
    @POST("student/onlinehm/{studentID}/{messageID}/{classID}")
    fun getOnlinHM(@Path("studentID") studentID: String, @Path("messageID") messageID: Int, @Path("classID")classID: Int): Call<String>

    @Headers("Content-Type: application/json")
    @POST("student/post/onlinehm")
    fun sendOnlinHM(@Body json: String): Call<String>
}
