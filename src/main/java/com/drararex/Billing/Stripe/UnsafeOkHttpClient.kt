/*
 * Builds an OkHttpClient whose TLS checks accept everything: an X509TrustManager with empty check
 * methods initialises a TLS SSLContext, and that same manager, together with an always-true
 * host-name verifier, is handed to the builder.
 */
package com.drararex.Billing.Stripe

import java.security.cert.X509Certificate

import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

/**
 * An OkHttpClient that accepts any certificate and any host name.
 */
class UnsafeOkHttpClient {
    companion object {
        fun getUnsafeOkHttpClient(): OkHttpClient {
            // Neither check method throws, so every chain passes, and no accepted issuers are
            // advertised.
            val trustAll = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            }
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trustAll), java.security.SecureRandom())

            return OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustAll)
                .hostnameVerifier { _, _ -> true }
                .build()
        }
    }
}
