/*
 * Lazily builds one shared Retrofit instance for SERVER_URL. The scalars converter is added before
 * Gson, and Retrofit tries factories in that order, so plain string and primitive bodies go to
 * scalars while other types fall through to Gson.
 */
package ir.cyleto.samstudent.models

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

private var retrofit: Retrofit? = null

fun getClient(): Retrofit {
    if (retrofit == null) {
        retrofit =
            Retrofit.Builder().baseUrl(SERVER_URL).addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build()
    }
    return retrofit!!
}
