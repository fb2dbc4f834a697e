package com.valtaren.template.reids

/**
 * A message on the ServerTeleport channel. The type holds no "|", so the text after the first one is
 * the message, whatever it holds.
 */
class RedisMessage(val type: String, val message: String) {

    fun serialize() = "$type|$message"

    companion object {
        fun deserialize(text: String) = RedisMessage(text.substringBefore("|"), text.substringAfter("|"))
    }
}
