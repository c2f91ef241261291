package com.drararex.view

/**
 * The Ghana-card option: it pays by card through the same screen as PayPalActivity.
 */
class FlutterWavePaymentActivity : PayPalActivity()
