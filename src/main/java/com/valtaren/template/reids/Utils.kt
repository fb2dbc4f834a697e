/*
 * Converts a Location to and from the text "x,y,z,worldName", the form that Teleport messages
 * carry.
 */
package com.valtaren.template.reids

import org.bukkit.Bukkit
import org.bukkit.Location

object Utils {

    fun deserializeLocation(location: String): Location {
        // Trailing empty parts are dropped. A world name not loaded here yields a Location with a
        // null world.
        val split = location.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val world = Bukkit.getWorld(split[3])
        return Location(world, split[0].toDouble(), split[1].toDouble(), split[2].toDouble())
    }

    fun serializeLocation(location: Location): String {
        return location.x.toString() + "," + location.y + "," + location.z + "," + location.world!!.name
    }

}
