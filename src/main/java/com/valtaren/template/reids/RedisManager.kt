package com.valtaren.template.reids

import com.valtaren.template.PixelPlayerWorld

/**
 * Each world's access record, under its world name: members and owner each ended by "，", then ",,,",
 * the ban list, ",,," and the mode.
 */
object RedisManager {

    fun set(key: String, value: String) {
        PixelPlayerWorld.jedisPool.resource.use { it.set(key, value) }
    }

    fun get(key: String): String? = PixelPlayerWorld.jedisPool.resource.use { it.get(key) }
}
