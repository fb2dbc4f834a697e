/*
 * Main class of a Bukkit plugin whose enable step loads the config and registers listeners and
 * commands. It also picks a database, schedules background tasks and loads expansion jars. In
 * Bungee mode it also opens a Redis pool, subscribes to one channel on a background task and
 * publishes to that same channel through push. The companion object holds the shared state, which
 * other code can read only after enable has assigned it. Disable cancels the scheduled tasks and,
 * in Bungee mode, ends the subscription and closes the pool.
 */
package com.valtaren.template

import com.valtaren.template.api.TeleportAPI
import com.valtaren.template.database.Database
import com.valtaren.template.database.MysqlDatabase
import com.valtaren.template.database.SQLiteDatabase
import com.valtaren.template.expansion.ExpansionManager
import com.valtaren.template.expansion.api.command
import com.valtaren.template.impl.TeleportAPIImpl
import com.valtaren.template.listen.ListenChat
import com.valtaren.template.listen.OnPlayerClick
import com.valtaren.template.listen.OnPlayerJoin
import com.valtaren.template.reids.RedisConfig
import com.valtaren.template.reids.RedisListener
import com.valtaren.template.reids.RedisMessage
import com.valtaren.template.shadow.easylib.EasyPlugin
import com.valtaren.template.shadow.easylib.module.utils.registerListener
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask

import java.io.File

import org.apache.commons.lang.exception.ExceptionUtils
import org.bukkit.Bukkit
import org.bukkit.configuration.file.FileConfiguration

import redis.clients.jedis.JedisPool

class PixelPlayerWorld : EasyPlugin() {

    /**
     * Runs at construction, so the UI module is set up before load or enable is called.
     */
    init {
        useUIModule()
    }


    companion object {
        /**
         * Assigned in enable, so reading it or the config getter below before then throws for an
         * uninitialized lateinit.
         */
        lateinit var Config: FileConfiguration
        val config: FileConfiguration @JvmName("config") get() = Config
        lateinit var instance: PixelPlayerWorld
        lateinit var database: Database
        lateinit var jedisPool: JedisPool
        lateinit var subscribeTask: EasyLibTask

        var isMultiServer = false

        var isBungee = false

        /**
         * The subscribe task and push both use this name, so every published message reaches
         * subscribers on this channel.
         */
        const val channel = "ServerTeleport"
    }

    private lateinit var reConnectStop: EasyLibTask
    private lateinit var clearWorldStop: EasyLibTask

    /**
     * Lets a reconnect run be skipped while a previous run has not yet reset the flag.
     */
    private var reConnectReady = true

    /**
     * Kept as a field so disable can unsubscribe the same instance the background task subscribed.
     */
    private val subscriber = RedisListener()


    override fun load() {

    }

    override fun enable() {

        submit { Bukkit.getConsoleSender().sendMessage("§aPixelPlayerWorld加载中....祈祷成功") }
        submit { Bukkit.getConsoleSender().sendMessage("§4PixelPlayerWorld当前版本为3.0.0测试版本，请谨慎食用") }

        saveDefaultConfig()

        instance = this
        // Copying defaults and then saving writes any missing keys into the config file on disk.
        Config = this.config.also {
            //自动补全
            it.options().copyDefaults(true)
            //保存
            saveConfig()
        }

        isBungee = config.getBoolean("isBungee")

        isMultiServer = config.getBoolean("isMultiServer")

        registerListener(ListenChat)

        registerListener(OnPlayerClick)

        if (isBungee) {
            Bukkit.getConsoleSender().sendMessage("§aPixelPlayerWorld已开启Bungee模式")
            Bukkit.getPluginManager().registerEvents(OnPlayerJoin(), this)
            TeleportAPI.Factory.teleportAPI = TeleportAPIImpl()
            val redisInfo = RedisConfig(config)
            Bukkit.getConsoleSender().sendMessage("RedisInfo: ${redisInfo.getHost()}:${redisInfo.getPort()}")
            if (redisInfo.getPassword() != null) {
                // redisInfo also serves as the pool configuration, and a 1000 ms timeout is given
                // only when a password is set.
                jedisPool = JedisPool(redisInfo, redisInfo.getHost(), redisInfo.getPort(), 1000, redisInfo.getPassword())
            } else {
                jedisPool = JedisPool(redisInfo, redisInfo.getHost(), redisInfo.getPort())
            }
            // subscribe blocks its thread until unsubscribed, so it runs async, and use returns
            // the connection to the pool once it ends.
            subscribeTask = submit(
                async = true
            ) {
                jedisPool.resource.use {
                    it.subscribe(subscriber, channel)
                }
            }
        }

        // Must run before any code touches database, and it also schedules the reconnect and
        // world-clear tasks.
        databaseType()

        command.cmd_reg()
        submit {
            Bukkit.getConsoleSender().sendMessage("§aPixelPlayerWorld本体加载成功")
        }


        //创建lib路径
        File("./plugins/PixelPlayerWorld/libs").apply {
            if (!exists() && !isDirectory) {
                mkdir()
            }
        }
        //创建外挂路径
        File("./plugins/PixelPlayerWorld/expansion").apply {
            if (!exists() && !isDirectory) {
                mkdir()
            }
        }
        //遍历加载外挂
        File("./plugins/PixelPlayerWorld/expansion").apply {
            // The directory was created just above, which the non-null assertion relies on.
            if (listFiles()!!.isNotEmpty()) {
                listFiles()!!.forEach {
                    // Only files ending in .jar are loaded, and each gets its own
                    // ExpansionManager.
                    if (it.name.endsWith(".jar")) {
                        Bukkit.getConsoleSender().sendMessage("§aPixelPlayerWorld尝试读取 $it")
                        ExpansionManager(this@PixelPlayerWorld).loadExpansion(it)
                    }
                }
            }
        }
    }

    override fun active() {

    }

    override fun disable() {
        //关闭定时任务
        reConnectStop.cancel()
        // clearWorldStop is assigned only under this same condition, so the check prevents reading
        // it when it was never scheduled.
        if (config.getInt("WorldClear") != -1) {
            clearWorldStop.cancel()
        }
        //关闭redis连接池
        if (isBungee) {
            // Ends the blocking subscribe, so its thread and connection are released.
            if (subscriber.isSubscribed) subscriber.unsubscribe()
            jedisPool.close()
            subscribeTask.cancel()
        }
    }

    /**
     * Borrows a pooled connection per call, and jedisPool is assigned only in Bungee mode.
     */
    fun push(message: RedisMessage){
        jedisPool.resource.use {
            it.publish(channel, message.serialize())
        }
    }

    private fun databaseType() {
        if (config.getString("Database").equals("db", true)) {
            database = SQLiteDatabase()
        }
        if (config.getString("Database").equals("mysql", true)) {
            database = MysqlDatabase()
        }
        reConnect()
        if (config.getInt("WorldClear") != -1) {
            clearWorld()
        }
    }

    //定时重新连接数据库
    private fun reConnect() {
        // RefreshTime is multiplied by 20 ticks per second for both delay and period, so a value
        // of 60 gives 1200 ticks.
        reConnectStop = submit(
            config.getLong("RefreshTime") * 20,
            config.getLong("RefreshTime") * 20,
            true
        ) {
            if (reConnectReady) {
                reConnectReady = false
                database.reConnect()
                reConnectReady = true
            }
        }
    }

    private fun clearWorld() {
        // 1200 ticks at 20 per second clears worlds about once a minute, after an initial
        // one-minute delay.
        clearWorldStop = submit(
            1200,
            1200,
            true
        ) {
            database.clearWorld()
        }
    }

    /** 打印日志 */
    fun log(string: String?) = logger.info { string }

    /** 打印错误日志 */
    fun logError(error: String?) = logger.severe { error }

    /**
     * Turns the throwable into its full stack trace text and logs it at severe level.
     */
    fun logStacktrace(throwable: Throwable?) = logError(ExceptionUtils.getStackTrace(throwable))
}
