/*
 * Turns a player's next chat message into the answer to a pending prompt: a world seed, a player
 * to add as a member, or a player to ban. add records the prompt type for each player and sets a
 * five-minute expiry. onChat checks the types in the fixed order seed, add, ban, cancels the
 * answering message, and removes the prompt so later messages chat normally. Member and ban
 * lookups and database writes run on an async task. The new lists then go to Redis or to
 * OnPlayerClick's local maps, and game-mode changes and teleports are handed back to the main
 * thread.
 */
package com.valtaren.template.listen

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.gui.BanGui
import com.valtaren.template.gui.ManageMemberGui
import com.valtaren.template.gui.WorldCreateGui
import com.valtaren.template.reids.RedisManager
import com.valtaren.template.shadow.easylib.bridge.replacePlaceholder
import com.valtaren.template.shadow.easylib.module.utils.colored
import com.valtaren.template.shadow.easylib.module.utils.submit
import com.valtaren.template.shadow.easylib.task.EasyLibTask
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent

object ListenChat : Listener {
    /**
     * onChat only answers the types "seed", "add" and "ban"; any other string is stored but never
     * answered, so the player chats normally until the prompt expires.
     */
    fun add(player: Player, chatType: String) {
        chatMap[player] = chatType
        // 20 ticks a second times 5 times 60 gives 6000 ticks, so a pending chat prompt expires
        // after five minutes if the player never answers; a new prompt cancels the old one's timer.
        expiry.put(player, submit(delay = 20L * 5 * 60) {
            chatMap.remove(player)
        })?.cancel()
    }

    // Chat events read and remove prompts off the main thread.
    private val chatMap = ConcurrentHashMap<Player, String>()
    /**
     * Holds each player's pending expiry task; put returns the previous task, which is how a
     * repeated prompt cancels the older timer.
     */
    private val expiry = HashMap<Player, EasyLibTask>()

    @EventHandler
    fun onChat(playerChatEvent: AsyncPlayerChatEvent) {
        val player = playerChatEvent.player
        // Players without a pending prompt pass all three checks and their message is broadcast as
        // usual.
        if (chatMap.containsKey(player)) {
            //type为seed说明换为监听设置种子
            if (chatMap[player] == "seed") {
                playerChatEvent.isCancelled = true
                val seed = playerChatEvent.message
                val worldSeed = PixelPlayerWorld.config.getInt("WorldSeed")
                // WorldSeed caps the number of digits: with WorldSeed 10 the pattern is
                // ^\d{1,10}$, so "12345" passes while "-5", "1e3" or an eleven-digit number fail.
                val regex = Regex("^\\d{1,${worldSeed}}\$")
                if (!regex.matches(seed)) {
                    player.sendMessage(
                        PixelPlayerWorld.config.getString("lang.seed-error")!!
                            .replacePlaceholder(player)
                            .colored()
                    )
                    chatMap.remove(player)
                    // On a bad seed the prompt is dropped and the creation GUI reopens with no
                    // seed, so retrying needs a new prompt.
                    WorldCreateGui.openWorldCreateGui(player, null)
                    return
                }
                player.sendMessage(
                    PixelPlayerWorld.config.getString("lang.seed-success")!!
                        .replacePlaceholder(player)
                        .colored()
                )
                // Removing the prompt before the add and ban checks below keeps one message from
                // being read as two answers.
                chatMap.remove(player)
                WorldCreateGui.openWorldCreateGui(
                    player, seed.toLong()
                )
            }
        }

        if (chatMap.containsKey(player)) {
            if (chatMap[player] == "add") {
                playerChatEvent.isCancelled = true
                // The whole message is taken as the player name, with no trimming.
                val addPlayer = Bukkit.getOfflinePlayer(playerChatEvent.message)
                submit(async = true) {
                    val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)
                    // Nothing is written if the owner names themself, if the UUID is already in
                    // the member string, or if the target has no world data of their own
                    // (add-member-error1).
                    if (addPlayer.uniqueId == worldData!!.user) {
                        player.sendMessage(
                            PixelPlayerWorld.config.getString("lang.add-member-error")!!
                                .replacePlaceholder(player)
                                .colored()
                        )
                        return@submit
                    }
                    if (worldData.memberList!!.contains(addPlayer.uniqueId.toString())) {
                        player.sendMessage(
                            PixelPlayerWorld.config.getString("lang.add-member-error")!!
                                .replacePlaceholder(player)
                                .colored()
                        )
                        return@submit
                    }
                    val addWorldData = PixelPlayerWorld.database.getWorldData(addPlayer.uniqueId)
                    if (addWorldData == null) {
                        player.sendMessage(
                            PixelPlayerWorld.config.getString("lang.add-member-error1")!!
                                .replacePlaceholder(player)
                                .colored()
                        )
                        return@submit
                    }
                    // Lists are stored as UUIDs, each followed by a full-width comma, so adding B
                    // to "A，" gives "A，B，"; the target's joinedWorld gains the world name in the
                    // same format.
                    worldData.memberList = "${worldData.memberList!!}${addPlayer.uniqueId}，"
                    PixelPlayerWorld.database.setWorldData(worldData)


                    addWorldData.joinedWorld = "${addWorldData.joinedWorld}${worldData.worldName}，"
                    PixelPlayerWorld.database.setWorldData(addWorldData)

                    if (PixelPlayerWorld.isBungee) {
                        // The Redis value is the members, then the owner and a full-width comma,
                        // then four plain commas, the ban list, three plain commas and the state.
                        RedisManager.set(worldData.worldName, "${worldData.memberList}${worldData.user}，,,," + "${worldData.banList},,,${worldData.state}")
                    } else {
                        // Splitting "A，B，" gives [A, B, ""]; dropping empty and space entries
                        // leaves the UUIDs, which become offline players, and the owner is then
                        // appended.
                        OnPlayerClick.map[worldData.worldName] = worldData.memberList!!.split("，").toMutableList().also {
                            it.removeAll(listOf("", " "))
                        }.map {
                            Bukkit.getOfflinePlayer(UUID.fromString(it))
                        }.toMutableList().also {
                            it += Bukkit.getOfflinePlayer(worldData.user)
                        }
                    }
                    if (addPlayer.isOnline) {
                        val onlinePlayer = addPlayer as Player
                        // A new member who is in adventure mode, in a world whose name contains
                        // this world's name, is switched to survival on the main thread.
                        if (onlinePlayer.world.name.contains(worldData.worldName) && onlinePlayer.gameMode == GameMode.ADVENTURE) {
                            submit {
                                onlinePlayer.gameMode = GameMode.SURVIVAL
                            }
                        }
                    }
                    player.sendMessage(
                        PixelPlayerWorld.config.getString("lang.add-member-success")!!
                            .replacePlaceholder(player)
                            .colored()
                    )
                    // The member GUI reopens on page 1 after the success message.
                    ManageMemberGui(player).openManageMemberGui(1)
                }
                // The prompt is cleared at once on the chat thread, while the async task above may
                // still be running.
                chatMap.remove(player)
            }
        }

        // Follows the add branch, but only the owner and existing entries are rejected: a target
        // with no world data can still be banned, and no record of the target changes.
        if (chatMap.containsKey(player) && chatMap[player] == "ban") {
            playerChatEvent.isCancelled = true
            val banPlayer = Bukkit.getOfflinePlayer(playerChatEvent.message)
            submit(async = true) {
                val worldData = PixelPlayerWorld.database.getWorldData(player.uniqueId)
                if (banPlayer.uniqueId == worldData!!.user) {
                    player.sendMessage(
                        PixelPlayerWorld.config.getString("lang.ban-member-error")!!
                            .replacePlaceholder(player)
                            .colored()
                    )
                    return@submit
                }

                if (worldData.banList!!.contains(banPlayer.uniqueId.toString())) {
                    player.sendMessage(
                        PixelPlayerWorld.config.getString("lang.ban-member-error")!!
                            .replacePlaceholder(player)
                            .colored()
                    )
                    return@submit
                }
                // Uses the same full-width-comma format as the member list.
                worldData.banList = "${worldData.banList!!}${banPlayer.uniqueId}，"
                PixelPlayerWorld.database.setWorldData(worldData)

                if (PixelPlayerWorld.isBungee) {
                    RedisManager.set(worldData.worldName, "${worldData.memberList}${worldData.user}，,,,${worldData.banList},,,${worldData.state}")
                } else {
                    // Unlike the member map, the local ban map holds only the listed players,
                    // without the owner.
                    OnPlayerClick.banMap[worldData.worldName] = worldData.banList!!.split("，").toMutableList().also {
                        it.removeAll(listOf("", " "))
                    }.map {
                        Bukkit.getOfflinePlayer(UUID.fromString(it))
                    }
                }
                if (banPlayer.isOnline) {
                    val onlinePlayer = banPlayer as Player
                    if (onlinePlayer.world.name.contains(worldData.worldName)) {
                        // A banned player inside this world is sent to the spawn of the first
                        // world in the server's list, on the main thread as teleports must be.
                        submit {
                            onlinePlayer.teleport(Bukkit.getWorlds()[0].spawnLocation)
                        }
                    }
                }
                player.sendMessage(
                    PixelPlayerWorld.config.getString("lang.ban-member-success")!!
                        .replacePlaceholder(player)
                        .colored()
                )
                // The ban GUI reopens on page 1 after the success message.
                BanGui(player).open(1)
            }
            chatMap.remove(player)
        }
    }
}
