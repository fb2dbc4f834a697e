package com.valtaren.template.reids

import org.bukkit.configuration.file.FileConfiguration
import redis.clients.jedis.JedisPoolConfig

/**
 * Pool settings with the Redis address from config.yml. An empty password means none.
 */
class RedisConfig(private val config: FileConfiguration) : JedisPoolConfig() {

    fun getHost(): String = config.getString("Redis.host", "localhost")!!

    fun getPort(): Int = config.getInt("Redis.port", 6379)

    fun getPassword(): String? = config.getString("Redis.password")?.ifEmpty { null }
}
