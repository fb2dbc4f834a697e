/*
 * Creates, deletes and configures per-player Bukkit worlds, either on this server or on another
 * one in a proxy network. The builder methods produce WorldCreator objects, and the nether and end
 * creators get a base name plus a fixed suffix and the same seed. The public entry points hand the
 * real work to task objects through submit, mostly with async set. deleteWorld keeps to those same
 * suffixes, and setGamerule applies the configured rules, difficulty and time to a world that is
 * already loaded.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.api.TeleportAPI
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.submit
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.bukkit.Bukkit
import org.bukkit.Difficulty
import org.bukkit.GameRule
import org.bukkit.OfflinePlayer
import org.bukkit.WorldCreator
import org.bukkit.WorldType
import org.bukkit.entity.Player
import kotlin.jvm.internal.Ref

object World {
    /**
     * When no name is given, the name is "PixelPlayerWorld/<player name>_yyyy_MM_dd_HH_mm_ss". Two
     * worlds made for the same player in the same second would get the same name.
     */
    fun buildNormalWorldCreator(player: OfflinePlayer, name: String? = null): WorldCreator {
        val creator = WorldCreator(name ?: "PixelPlayerWorld/${player.name}_${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss"))}")
        creator.environment(org.bukkit.World.Environment.NORMAL)
        creator.type(WorldType.NORMAL)
        creator.generateStructures(true)
        // A generator is set only when the key exists and is not the literal text "null", so that
        // text in the config means the default generator.
        if (PixelPlayerWorld.Config.getString("WorldGenerator") != "null" && PixelPlayerWorld.Config.getString("WorldGenerator") != null) {
            creator.generator(PixelPlayerWorld.Config.getString("WorldGenerator"))
        }
        return creator
    }

    fun buildNetherWorldCreator(worldName: String, seed: Long): WorldCreator {
        // deleteWorld looks for the same "_nether" suffix, so both places must change together.
        val netherWorldName = "${worldName}_nether"
        val creator = WorldCreator(netherWorldName)
        creator.environment(org.bukkit.World.Environment.NETHER)
        creator.type(WorldType.NORMAL)
        creator.generateStructures(true)
        // The nether takes the overworld's seed, which is passed in, rather than a random one.
        creator.seed(seed)
        if (PixelPlayerWorld.Config.getString("NetherGenerator") != "null" && PixelPlayerWorld.Config.getString("NetherGenerator") != null) {
            creator.generator(PixelPlayerWorld.Config.getString("NetherGenerator"))
        }
        return creator
    }

    fun buildEndWorldCreator(worldName: String, seed: Long): WorldCreator {
        // deleteWorld looks for the same "_the_end" suffix.
        val endWorldName = "${worldName}_the_end"
        val creator = WorldCreator(endWorldName)
        creator.environment(org.bukkit.World.Environment.THE_END)
        creator.type(WorldType.NORMAL)
        creator.generateStructures(true)
        creator.seed(seed)
        if (PixelPlayerWorld.Config.getString("EndGenerator") != "null" && PixelPlayerWorld.Config.getString("EndGenerator") != null) {
            creator.generator(PixelPlayerWorld.Config.getString("EndGenerator"))
        }
        return creator
    }

    fun createNormalWorld(player: Player, seed: Long? = null) {
        player.sendMessage(PixelPlayerWorld.Config.getString("lang.world-creating")!!.replacePlaceholder(player).colored())
        // Outside proxy mode the world is always made here. In proxy mode, index 0 sends the
        // request to the configured BuildServer.
        if (!PixelPlayerWorld.isBungee) {
            createLocalNormalWorld(player, seed, CreateNormalWorldCallback(player))
        } else {
            createBungeeNormalWorld(player, seed, 0)
        }
    }

    fun createListenNormalWorld(player: OfflinePlayer, seed: Long? = null) {
        // No message is sent, since the player may be offline. The callback runs once the world
        // exists.
        createLocalNormalWorld(player, seed, WorldCreateListenNormalWorldAction(player))
    }

    private fun createLocalNormalWorld(player: OfflinePlayer, seed: Long?, callback: (org.bukkit.World) -> Unit) {
        // A first world starts at level 1 under a new name; a reset keeps the stored name and level.
        val worldLevel = Ref.IntRef().apply { element = 1 }
        // The level and name travel in mutable refs, so the async delete task and the callback can
        // fill them in for later steps.
        submit(async = true, task = LocalNormalWorldDeleteAction(player, worldLevel, Ref.ObjectRef(), seed, callback))
    }

    fun createBungeeNormalWorld(player: Player, seed: Long?, serverIndex: Int) {
        // A nonzero index is 1-based into MultiServer, so index 2 picks the second entry.
        // createNormalWorld sends the creating message itself before calling with index 0.
        if (serverIndex != 0) {
            player.sendMessage(PixelPlayerWorld.Config.getString("lang.world-creating")!!.replacePlaceholder(player).colored())
            val server = PixelPlayerWorld.Config.getStringList("MultiServer")[serverIndex - 1]
            // Server names are compared to this server's own "Server" value to decide whether to
            // build here or ask the proxy.
            if (PixelPlayerWorld.Config.getString("Server") == server) {
                //the chosen server is this one, so create the world here
                createLocalNormalWorld(player, seed, CreateNormalWorldCallback(player))
            } else {
                // This fails with an exception if no TeleportAPI has been registered.
                val teleportAPI = TeleportAPI.Factory.teleportAPI!!
                teleportAPI.createWorld(player, server, seed)
            }
        } else {
            if (PixelPlayerWorld.Config.getString("Server") == PixelPlayerWorld.Config.getString("BuildServer")) {
                createLocalNormalWorld(player, seed, CreateNormalWorldCallback(player))
            } else {
                val teleportAPI = TeleportAPI.Factory.teleportAPI!!
                teleportAPI.createWorld(player, PixelPlayerWorld.Config.getString("BuildServer"), seed)
            }
        }
    }

    /**
     * This method blocks its thread, checking every 100 ms while the world is loaded, emptied,
     * unloaded and deleted, and it waits on work passed to submit. It must therefore not run on
     * the thread that submit uses.
     */
    fun deleteWorld(worldName: String, isCreateNether: Boolean, isCreateEnd: Boolean) {
        var world = Bukkit.getWorld(worldName)
        if (world == null) {
            // The world must be loaded to find its folder, so a world that is not loaded gets
            // created by name first.
            submit {
                world = Bukkit.createWorld(WorldCreator(worldName))
            }
        }
        while (world == null) {
            Thread.sleep(100)
            world = Bukkit.getWorld(worldName)
        }
        val worldFile = world!!.worldFolder
        //unload world
        for (player in world!!.players) {
            submit {
                // Players are moved to the spawn of the first loaded world, because a world that
                // still has players in it cannot be unloaded.
                player.teleport(Bukkit.getWorlds()[0].spawnLocation)
            }
        }
        while (world!!.players.size != 0) {
            Thread.sleep(100)
        }
        submit {
            // The false argument unloads without saving, since the folder is deleted next.
            Bukkit.unloadWorld(world!!, false)
        }
        while (Bukkit.getWorld(worldName) != null) {
            Thread.sleep(100)
        }
        //delete world file
        worldFile.deleteRecursively()
        // Only the overworld folder is waited on until it is gone. The nether and end folders are
        // deleted without waiting.
        while (worldFile.exists()) {
            Thread.sleep(100)
        }
        // These flags only decide whether the extra dimensions are removed. Each dimension repeats
        // the same load, evacuate, unload and delete steps.
        if (isCreateNether) {
            //delete nether world
            var nether: org.bukkit.World? = Bukkit.getWorld("${worldName}_nether")
            if (nether == null) {
                submit {
                    nether = Bukkit.createWorld(WorldCreator("${worldName}_nether").environment(org.bukkit.World.Environment.NETHER))
                }
            }
            while (nether == null) {
                Thread.sleep(100)
                nether = Bukkit.getWorld("${worldName}_nether") //wait world to load
            }
            val netherFile = nether!!.worldFolder
            for (player in nether!!.players) {
                submit {
                    player.teleport(Bukkit.getWorlds()[0].spawnLocation)
                }
            }
            while (nether!!.players.size != 0) {
                Thread.sleep(100)
            }
            submit {
                Bukkit.unloadWorld(nether!!, false)
            }
            while (Bukkit.getWorld("${worldName}_nether") != null) {
                Thread.sleep(100)
            }
            //delete world file
            netherFile.deleteRecursively()
        }
        if (isCreateEnd) {
            //delete end world
            var end: org.bukkit.World? = Bukkit.getWorld("${worldName}_the_end")
            if (end == null) {
                submit {
                    end = Bukkit.createWorld(WorldCreator("${worldName}_the_end").environment(org.bukkit.World.Environment.THE_END))
                }
            }
            while (end == null) {
                Thread.sleep(100)
                end = Bukkit.getWorld("${worldName}_the_end") //wait world to load
            }
            val endFile = end!!.worldFolder
            for (player in end!!.players) {
                submit {
                    player.teleport(Bukkit.getWorlds()[0].spawnLocation)
                }
            }
            while (end!!.players.size != 0) {
                Thread.sleep(100)
            }
            submit {
                Bukkit.unloadWorld(end!!, false)
            }
            while (Bukkit.getWorld("${worldName}_the_end") != null) {
                Thread.sleep(100)
            }
            //delete world file
            endFile.deleteRecursively()
        }
    }

    fun loadWorld(player: OfflinePlayer, worldName: String, level: Int) {
        // This is submitted without the async flag, unlike the other tasks below.
        submit(task = LoadWorldTask(player, worldName, level))
    }

    fun createNether(player: Player) {
        submit(async = true, task = CreateNetherTask(player))
    }

    fun createEnd(player: Player) {
        submit(async = true, task = WorldCreateEndAction(player))
    }

    fun tpNether(player: Player) {
        submit(async = true, task = TpNetherTask(player))
    }

    fun tpEnd(player: Player) {
        submit(async = true, task = TpEndTask(player))
    }

    fun worldLevelUp(player: Player) {
        submit(async = true, task = LevelUpTask(player))
    }

    fun setSpawnLocation(player: Player) {
        submit(async = true, task = SetSpawnLocationTask(player))
    }

    fun setGamerule(world: org.bukkit.World) {
        // Only the top-level keys under WorldSet are read. Each key must be a game rule name such
        // as doDaylightCycle.
        val rules = PixelPlayerWorld.Config.getConfigurationSection("WorldSet")!!.getKeys(false)
        for (value in rules) {
            val gamerule = GameRule.getByName(value)
            // An unknown name is reported to the console and skipped, so one bad key does not stop
            // the other rules.
            if (gamerule == null) {
                Bukkit.getConsoleSender().sendMessage("§c[PixelPlayerWorld] §4$value §c不是一个有效的游戏规则")
                continue
            }
            // GameRule types are the boxed Java classes, so the check uses javaObjectType. A rule
            // of any other type is left alone.
            if (gamerule.type == Boolean::class.javaObjectType) {
                val presentValue = PixelPlayerWorld.Config.getBoolean("WorldSet." + value)
                world.setGameRule(gamerule as GameRule<Boolean>, presentValue)
            }
            if (gamerule.type == Int::class.javaObjectType) {
                val presentValue = PixelPlayerWorld.Config.getInt("WorldSet." + value)
                world.setGameRule(gamerule as GameRule<Int>, presentValue)
            }
        }
        val worldDifficulty = PixelPlayerWorld.Config.getString("WorldDifficulty")
        // Difficulty.valueOf needs an exact enum name such as HARD. Any other value throws
        // IllegalArgumentException, and a missing key throws on the !!.
        world.difficulty = Difficulty.valueOf(worldDifficulty!!)
        // WorldTime names another world whose current time is copied over. That world must be
        // loaded, or the !! throws.
        if (PixelPlayerWorld.Config.getString("WorldTime") != "null" && PixelPlayerWorld.Config.getString("WorldTime") != null) {
            val worldTimeWorldName = PixelPlayerWorld.Config.getString("WorldTime")
            val worldTimeWorld = Bukkit.getWorld(worldTimeWorldName!!)
            world.time = worldTimeWorld!!.time
        }
    }

}
