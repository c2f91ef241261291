package com.drararex.Billing.Stripe.Model

/**
 * Body of the release call: the ids of the reserved tickets to free.
 */
class ReleasesCls(val tickets: IntArray)
