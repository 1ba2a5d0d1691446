package dosh.core.extensions

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * The SHA-256 pins ("sha256/...") of the API certificates. The product's own pins are not part of
 * this source, so none are listed and the pinner checks nothing until they are added here.
 */
private val API_CERTIFICATE_PINS = emptyArray<String>()

/** Pins every host in [hosts] to the API certificates. */
fun OkHttpClient.Builder.addAPICertificatePinner(hosts: Array<String>): OkHttpClient.Builder =
    certificatePinner(CertificatePinner.Builder().apply { hosts.forEach { add(it, *API_CERTIFICATE_PINS) } }.build())
