package com.drararex.Model

/**
 * One ticket issued to the signed-in user.
 */
class MyTicketsCls(
    val ticket_type: String,
    val barcode: String,
    val ticket_cover: String
)
