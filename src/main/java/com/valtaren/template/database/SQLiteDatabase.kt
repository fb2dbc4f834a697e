/*
 * Gives Database its SQLite connection, a file in the plug-in's data folder that Database opens on
 * first use.
 */
package com.valtaren.template.database

import com.valtaren.template.PixelPlayerWorld
import java.io.File
import java.sql.Connection
import java.sql.DriverManager

/** Stores the worlds in plugins/PixelPlayerWorld/world.db. */
class SQLiteDatabase : Database() {
    override fun connect(): Connection {
        // The folder is made first so the database file has a parent to be created in.
        val folder = PixelPlayerWorld.instance.dataFolder.apply { mkdirs() }
        return DriverManager.getConnection("jdbc:sqlite:${File(folder, "world.db").absolutePath}")
    }
}
