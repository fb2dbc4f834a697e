package com.valtaren.template.database

import com.valtaren.template.PixelPlayerWorld
import java.sql.Connection
import java.sql.DriverManager

/** Stores the worlds in the MySQL/MariaDB server given by the MySQL section of config.yml. */
class MysqlDatabase : Database() {
    override fun connect(): Connection {
        val config = PixelPlayerWorld.config
        val url = "jdbc:mariadb://${config.getString("MySQL.host")}:${config.getString("MySQL.port")}/" +
            config.getString("MySQL.database")
        return DriverManager.getConnection(url, config.getString("MySQL.user"), config.getString("MySQL.password"))
    }
}
