package com.drararex.Billing.Stripe.Model

/**
 * Body of the purchase call: the reserved ticket ids, the amount charged and the buyer's email.
 */
class Ticket(val tickets: ArrayList<Int>, val amount: Float, val email: String?)
