package com.drararex.Model

/**
 * One event row of the Home list.
 */
class HomeCls(
    val title: String,
    val subtitle: String,
    val excerpt: String,
    val day: Int,
    val month: String,
    val price: Int,
    val cover_url: String,
    val slug: String
)
