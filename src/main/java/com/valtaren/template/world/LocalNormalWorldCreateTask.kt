/*
 * Builds a player's normal world, plus a nether and an end when asked, then records it. The
 * overworld is created first and its final name is written into the shared worldName ref. Its
 * border size comes from the Worldlevel config. The nether and end reuse that name and the
 * overworld seed. Saving is then submitted as an async task, and the callback receives only the
 * overworld.
 */
package com.valtaren.template.world

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.database.dao.WorldData
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import kotlin.jvm.internal.Ref
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer

class LocalNormalWorldCreateTask(
    private val player: OfflinePlayer,
    private val worldName: Ref.ObjectRef<String>,
    private val seed: Long?,
    private val worldLevel: Ref.IntRef,
    private val isCreateNether: Boolean,
    private val isCreateEnd: Boolean,
    private val callback: (org.bukkit.World) -> Unit,
    private val worldData: WorldData?
) : (EasyLibTask) -> Unit {
    override fun invoke(task: EasyLibTask) {

        val worldCreator =
            World.buildNormalWorldCreator(player, worldName.element)

        // The creator's name may differ from the one passed in, so it is written back into the
        // shared ref. The nether and end creators and the save task then use the name the world
        // really has.
        worldName.element = worldCreator.name()

        // A null seed leaves the creator's own seed choice unchanged.
        seed?.also {
            worldCreator.seed(it)
        }

        // 加载世界
        val world = Bukkit.createWorld(worldCreator)

        // 防止世界出生处的区块常驻内存
        world!!.keepSpawnInMemory = false

        // 设置世界边界中心
        world.worldBorder.center = world.spawnLocation

        val configurationSection =
            PixelPlayerWorld.config.getConfigurationSection("Worldlevel")
        // This throws a NullPointerException if the config has no Worldlevel section. Keys are
        // read non-recursively, so each direct child becomes one map entry.
        val keys = configurationSection!!.getKeys(false)
        val levelMap = HashMap<String, Int>()
        for (levelInt in keys) {
            levelMap[levelInt] = PixelPlayerWorld.config.getInt("Worldlevel.$levelInt")
        }

        // The level is looked up as a string key: level 2 reads Worldlevel.2, so a value of 500
        // gives a 500-block border. A level with no matching key throws a NullPointerException,
        // here and again for each extra dimension.
        world.worldBorder.size = levelMap[worldLevel.element.toString()]!!.toDouble()
        World.setGamerule(world)

        // 如果是true 创建下界
        if (isCreateNether) {
            // 加载下界世界
            val nether =
                Bukkit.createWorld(World.buildNetherWorldCreator(worldName.element!!, world.seed))
            nether!!.keepSpawnInMemory = false
            nether.worldBorder.center = nether.spawnLocation
            nether.worldBorder.size = levelMap[worldLevel.element.toString()]!!.toDouble()
            World.setGamerule(nether)
        }
        if (isCreateEnd) {
            // 加载末地世界
            val end =
                Bukkit.createWorld(World.buildEndWorldCreator(worldName.element!!, world.seed))
            end!!.keepSpawnInMemory = false
            end.worldBorder.center = end.spawnLocation
            end.worldBorder.size = levelMap[worldLevel.element.toString()]!!.toDouble()
            World.setGamerule(end)
        }

        // Saving runs asynchronously; the callback waits for it, so the player arrives in a
        // recorded world whose members are known.
        submit(async = true) {
            LocalNormalWorldSaveTask(
                worldData,
                player,
                worldName
            ).invoke(this)
            submit { callback(world) }
        }

    }
}
