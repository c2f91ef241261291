/*
 * Contract for a payment backend: charge bills the given amount.
 */
package com.drararex.Billing.Contracts

interface BillingInterface{

    fun charge(amount: Float)
}
