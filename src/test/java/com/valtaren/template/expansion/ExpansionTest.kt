/*
 * Builds an expansion jar at server start. The system Java compiler compiles one class against the
 * test classpath, the class is packed into a jar whose manifest names it as Main-Class, and an
 * unreadable broken.jar is placed beside it. Console output is redirected into a buffer and the
 * plugin logger's messages are collected. The tests can then check the load lines, the
 * ZipException from the broken jar, the added /ppw hello, and that the built-in subcommands still
 * respond.
 */
package com.valtaren.template.expansion

import com.valtaren.template.PixelPlayerWorld
import com.valtaren.template.TestServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.jar.Attributes
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.zip.ZipEntry
import javax.tools.ToolProvider
import org.bukkit.Bukkit
import org.bukkit.Location
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Job 19: a jar in plugins/PixelPlayerWorld/expansion, built here from one class, adds /ppw hello; a broken jar beside it is skipped. */
class ExpansionTest {
    companion object {
        val console = ByteArrayOutputStream()
        val logger: Logger = Logger.getLogger("PixelPlayerWorld")
        /**
         * The handler is attached before init starts the server, so load failures are captured.
         * Only record.message is kept, so the exception name must appear in the message text.
         */
        val logged = StringBuilder().also { text ->
            logger.addHandler(object : Handler() {
                override fun publish(record: LogRecord) { text.append(record.message) }
                override fun flush() {}
                override fun close() {}
            })
        }

        init {
            TestServer.start {
                val src = File("ext/Hello.java").apply { parentFile.mkdirs() }
                // The class calls the expansion API's command and console objects. It registers
                // "hello", which greets the player by name, and prints "hello loaded".
                src.writeText("""
                    import com.valtaren.template.expansion.api.*;
                    public class Hello {
                        public static void main(String[] args) {
                            command.INSTANCE.command("hello", "hi", p -> p.sendMessage("hello " + p.getName()));
                            console.INSTANCE.Message("hello loaded");
                        }
                    }""")
                // With null streams the compiler uses the standard ones. Compiling against the
                // running classpath resolves the expansion API, and Hello.class is written next to
                // the source in ext.
                ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), src.path)
                val manifest = Manifest().apply {
                    mainAttributes[Attributes.Name.MANIFEST_VERSION] = "1.0"
                    mainAttributes[Attributes.Name.MAIN_CLASS] = "Hello"
                }
                val jar = File("plugins/PixelPlayerWorld/expansion/hello.jar").apply { parentFile.mkdirs() }
                // Plain text, so opening it as a zip throws a ZipException, which is logged while
                // hello.jar still loads.
                File(jar.parentFile, "broken.jar").writeText("not a zip")
                JarOutputStream(jar.outputStream(), manifest).use {
                    it.putNextEntry(ZipEntry("Hello.class"))
                    it.write(File("ext/Hello.class").readBytes())
                }
                // From here on, System.out goes into `console`, where the tests look for the load
                // lines.
                System.setOut(PrintStream(console, true))
            }
        }
    }

    @Test
    fun `the jar is read at start and its subcommand runs for a player`() {
        val player = TestServer.join("e1")
        TestServer.line("e1 /ppw hello")
        assertEquals("hello e1", player.messages.last())
        // Each jar in the folder gets its own read line on the console, the broken one included.
        assertTrue(console.toString().contains("尝试读取 ./plugins/PixelPlayerWorld/expansion/hello.jar"))
        assertTrue(console.toString().contains("§aPixelPlayerWorld§f hello loaded"))
        assertTrue(console.toString().contains("尝试读取 ./plugins/PixelPlayerWorld/expansion/broken.jar"))
        assertTrue(logged.contains("java.util.zip.ZipException"))
    }

    @Test
    fun `the built-in subcommands still work`() {
        val player = TestServer.join("e2")
        TestServer.line("e2 /ppw info")
        assertEquals("§aPixelPlayerWorld §f3.0.0", player.messages[0])
        // /ppw info prints five lines, the first carrying the plugin name and version.
        assertEquals(5, player.messages.size)
        val title = PixelPlayerWorld.config.getString("WorldCreateGui.title")!!.replace('&', '§')
        TestServer.line("e2 /ppw menu")
        TestServer.until { player.openInventory?.title == title }
        player.closeInventory()
        // restart opens the create page again, just as menu does for a player with no world.
        TestServer.line("e2 /ppw restart")
        TestServer.until { player.openInventory?.title == title }
        val world = Bukkit.getWorld("world")!!
        player.teleport(Location(world, 40.0, 64.0, 40.0))
        TestServer.line("e2 /ppw back")
        // /ppw back moves the player from (40, 64, 40) to the main world's spawn. Comparing
        // strings also compares yaw and pitch.
        assertEquals(world.spawnLocation.toString(), player.location.toString())
    }
}
