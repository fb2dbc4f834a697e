package com.valtaren.template.database.dao

import java.util.UUID

/**
 * One row of the ppw_world table: the world owned by [user]. [memberList] and [banList] hold
 * UUIDs and [joinedWorld] holds world names, each ended by the full-width comma "，".
 */
class WorldData(
    val user: UUID,
    val name: String,
    val worldName: String,
    var memberList: String?,
    var banList: String?,
    var joinedWorld: String,
    var level: Int,
    var state: String,
    // Creation date as display text, e.g. "2024年01月02日03时04分05秒".
    val createTime: String,
    // Creation time in ms; clearWorld measures a world's age from it.
    val time: Long,
    var onlinePlayerNumber: Int,
    val server: String
)
