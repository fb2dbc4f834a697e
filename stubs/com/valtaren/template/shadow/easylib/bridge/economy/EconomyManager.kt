// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
// The balances that the economy plug-ins (Vault, PlayerPoints) would hold, in memory, from 0.
package com.valtaren.template.shadow.easylib.bridge.economy

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.OfflinePlayer

class Economy {
    private val balances = ConcurrentHashMap<UUID, Double>()

    fun has(player: OfflinePlayer, amount: Number) = (balances[player.uniqueId] ?: 0.0) >= amount.toDouble()

    fun take(player: OfflinePlayer, amount: Number) = give(player, -amount.toDouble())

    /** What the economy plug-in's admin command does. */
    fun give(player: OfflinePlayer, amount: Number) {
        balances.merge(player.uniqueId, amount.toDouble(), Double::plus)
    }
}

object EconomyManager {
    val vault = Economy()
    val playerPoints = Economy()
}
