package com.valtaren.template.listen

import com.valtaren.template.shadow.easylib.module.utils.submit
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.spigotmc.event.player.PlayerSpawnLocationEvent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class OnPlayerJoin: Listener {

    companion object {

        // The Redis subscriber thread adds entries while the main thread uses them.
        private val map: MutableMap<UUID, Location> = ConcurrentHashMap()

        // Pending spawn location for a player, dropped after 1200 ticks if unused
        fun add(uuid: UUID, location: Location) {
            map[uuid] = location
            // At 20 ticks per second, 1200 ticks is one minute. Using the entry does not cancel
            // this timer; it removes only this location, not a newer one stored since.
            submit(delay = 1200) {
                map.remove(uuid, location)
            }
        }

    }

    @EventHandler
    fun onSpawnLocation(event: PlayerSpawnLocationEvent) {
        // A stored location replaces the default spawn and is removed at once, so it applies to
        // one spawn only.
        if (map.containsKey(event.player.uniqueId)) {
            event.spawnLocation = map[event.player.uniqueId]!!
            map.remove(event.player.uniqueId)
        }
        if (event.player.name.contains("_nether")) {
            event.player.kickPlayer("§c你的名字含有”_nether“非法字符,请修改昵称")
        }
        if (event.player.name.contains("_the_end")) {
            event.player.kickPlayer("§c你的名字含有”_the_end“非法字符,请修改昵称")
        }
        // Three empty blocks at and below the spawn location: fall back to the main world spawn
        if (event.spawnLocation.world!!.getBlockAt(event.spawnLocation).isEmpty &&
            event.spawnLocation.world!!.getBlockAt(event.spawnLocation.clone().add(0.0, -1.0, 0.0)).isEmpty &&
            event.spawnLocation.world!!.getBlockAt(event.spawnLocation.clone().add(0.0, -2.0, 0.0)).isEmpty) {
            // Index 0 is the first loaded world, which on a standard server is the main world.
            event.spawnLocation = Bukkit.getWorlds()[0].spawnLocation
        }
    }

}
