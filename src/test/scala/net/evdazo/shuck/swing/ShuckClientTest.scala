/*
 * Checks client support code. It tests the copying of the bundled examples, that each example set
 * names files that exist, and that the bundled logos exist. It also tests that the file-selection
 * model persists the last good config, and that command-line parsing and startup report errors.
 */
package net.evdazo.shuck.swing

import java.io.{ ByteArrayOutputStream, File }
import java.nio.file.Files
import scala.io.Source
import net.evdazo.shuck.ShuckUtil
import org.junit.Test
import org.junit.Assert._

class ShuckClientTest {

  @Test def examplesAreCopiedAndNameTheirChuckFiles(): Unit = {
    val dir = Files.createTempDirectory("shuck-examples").toFile
    // Creating melody.ck with user content beforehand shows that copying leaves an existing file
    // unchanged.
    val edited = new File(dir, "melody/melody.ck")
    edited.getParentFile.mkdirs()
    Files.write(edited.toPath, "// mine".getBytes("UTF-8"))
    val copied = Resource2FileCopier(ShuckExamples.files, dir).copyFiles
    // Counts the returned paths whose files have content: 23.
    assertEquals(23, copied.count(f => new File(f).length > 0))
    assertEquals("// mine", Source.fromFile(edited).mkString)
    for (f <- ShuckExamples.files if f.name.endsWith(".shuck")) {
      val fc = ShuckUtil.readFileConfig(new File(new File(dir, f.path), f.name))
      for (patch <- fc.config.dimension.instances)
        assertTrue(f.name + " names " + patch.value, new File(fc.workingDirectory, patch.value).isFile)
    }
    // Every logo size looked up here must be on the classpath.
    for (size <- List(128, 100, 64, 32, 16)) assertNotNull(getClass.getClassLoader.getResource(s"logo-$size.png"))
  }

  @Test def selectedConfigIsRememberedAcrossModels(): Unit = {
    val home = System.getProperty("user.home")
    // Points user.home at a temporary folder so the persisted selection is written there, and
    // restores the real value in finally.
    System.setProperty("user.home", Files.createTempDirectory("shuck-home").toFile.getPath)
    try {
      val default = new File("/examples/melody/melody.shuck")
      val cfg = new File("/sets/mine.shuck")
      val fresh = DefaultFileSelectionModel.createInitial("test-model", default)
      // A fresh model has no successful config and uses the default file itself as its latest
      // directory.
      assertEquals((None, default), (fresh.latestSuccessful, fresh.latestSuccessfulDirectory))
      // Reporting a config makes its parent folder the latest directory.
      assertEquals(new File("/sets"), fresh.reportSuccessfulConfig(cfg).latestSuccessfulDirectory)
      // A new model under the same name sees the reported config, so the selection outlives the
      // instance.
      assertEquals(Some(cfg), DefaultFileSelectionModel.createInitial("test-model", default).latestSuccessful)
    } finally System.setProperty("user.home", home)
  }

  @Test def commandLineOptions(): Unit = {
    import ShuckClientMain._
    // -c and --shuckConfigFile set the file, and -o turns on the second field.
    assertEquals(Some(ScoptConfig("set.shuck", true)), scoptParser.parse(Array("-c", "set.shuck", "-o"), ScoptConfig()))
    assertEquals(Some(ScoptConfig("set.shuck", false)), scoptParser.parse(Array("--shuckConfigFile", "set.shuck"), ScoptConfig()))
    val out = new ByteArrayOutputStream
    // The unknown option -x must make startup print its failure line to stdout; stderr is captured
    // only to keep the test output quiet.
    Console.withOut(out) { Console.withErr(new ByteArrayOutputStream) { startup(Array("-x")) } }
    assertTrue(out.toString, out.toString.startsWith("Could not start shuck."))
  }
}
