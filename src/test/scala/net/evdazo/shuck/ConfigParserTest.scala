/*
 * Tests the simple and tree configuration parsers on inline texts, and then
 * ShuckUtil.readFileConfig on a temporary file. The simple format mixes "key: value" properties
 * with lines of patches. Each parenthesised parameter line nests as a new dimension under the
 * instance just before it. The tree format links named dims to one start_dim by name. The tests
 * check values, defaults, nesting depth and the exceptions raised for bad or cyclic input.
 */
package net.evdazo.shuck

import java.awt.Color
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

class ConfigParserTest {

  /**
   * Flattens a dimension to (value, description, durationSeconds) triples, so that one
   * assertEquals can compare a whole dimension.
   */
  private def values(dim: ShuckDimension) = dim.instances.map(i => (i.value, i.description, i.durationSeconds))

  @Test def simpleConfigReadsPropertiesPatchesAndValueForms(): Unit = {
    // The quotes let a value hold a colon. "value:Desc:N" sets the description and a duration in
    // seconds. A bare value such as drum.ck becomes its own description. A trailing // comment is
    // dropped.
    val cfg = new DefaultShuckConfigParser().parse(
      """// the set
        |description: My set
        |color: #102030
        |width: 640
        |height: 480
        |'a:b.ck':quoted
        |melody.ck:Melody:7
        |note (60|62:D|64:E:3|65:|67::|69::9|71:B:)
        |(x|y)
        |drum.ck // no parameters
        |""".stripMargin)
    assertEquals(("My set", new Color(0x10, 0x20, 0x30), 640, 480),
      (cfg.description, cfg.color, cfg.frameWidth, cfg.frameHeight))
    assertEquals(List(("a:b.ck", "quoted", None), ("melody.ck", "Melody", Some(7)), ("drum.ck", "drum.ck", None)),
      values(cfg.dimension))
    // Instance 1 is melody.ck, the instance just before the note line, so the note dimension nests
    // there at depth 1.
    val note = cfg.dimension.instances(1).nextDimension.get
    assertEquals(("note", 1), (note.description, note.depth))
    // Empty fields fall back to the value and to None: "65:" and "67::" give description = value,
    // "69::9" gives Some(9), and "71:B:" gives B with no duration.
    assertEquals(List(("60", "60", None), ("62", "D", None), ("64", "E", Some(3)), ("65", "65", None),
      ("67", "67", None), ("69", "69", Some(9)), ("71", "B", None)), values(note))
    // The unnamed (x|y) line has an empty description and hangs under note's last value, 71, at
    // depth 2.
    val last = note.instances.last.nextDimension.get
    assertEquals(("", 2, List("x", "y")), (last.description, last.depth, last.instances.map(_.value)))
    assertTrue(last.instances.forall(_.nextDimension.isEmpty))
    // drum.ck comes after the parameter lines but is still a top-level instance and has nothing
    // nested under it.
    assertEquals(None, cfg.dimension.instances(2).nextDimension)
  }

  @Test def simpleConfigDefaultsAndFailure(): Unit = {
    val cfg = new DefaultShuckConfigParser().parse("x.ck")
    // With no properties, the defaults are an empty description, white, and 500 by 400.
    assertEquals(("", Color.WHITE, 500, 400), (cfg.description, cfg.color, cfg.frameWidth, cfg.frameHeight))
    try {
      // The unclosed parenthesis must raise IllegalStateException rather than yield a partial
      // config.
      new DefaultShuckConfigParser().parse("x.ck\nnote (60|62")
      fail("parsed an unclosed parameter line")
    } catch {
      case e: IllegalStateException => assertTrue(e.getMessage.startsWith("Could not parse simple shuck configuration"))
    }
  }

  /**
   * Each tuple is (value description duration next-dim-name), where "_" means none; melody.ck
   * links to the notes dim.
   */
  private val treeDims =
    """start_dim main "Patches" [
      |  ("melody.ck" "Melody" 5 notes)
      |  ("drum.ck" "Drums" _ _)
      |]
      |dim notes "Notes" [
      |  ("60" "C" _ _)
      |  ("62" "D" 2 _)
      |]
      |""".stripMargin

  @Test def treeConfigReadsSettingsAndDims(): Unit = {
    val cfg = new TreeConfigParser().parse(
      "description = \"My set\"\nframeWidth = 640\nframeHeight=480\ncolor = 102030 // dark\n" + treeDims)
    assertEquals(("My set", new Color(0x10, 0x20, 0x30), 640, 480),
      (cfg.description, cfg.color, cfg.frameWidth, cfg.frameHeight))
    assertEquals(("Patches", 0), (cfg.dimension.description, cfg.dimension.depth))
    assertEquals(List(("melody.ck", "Melody", Some(5)), ("drum.ck", "Drums", None)), values(cfg.dimension))
    val notes = cfg.dimension.instances.head.nextDimension.get
    assertEquals(("Notes", 1, List(("60", "C", None), ("62", "D", Some(2)))), (notes.description, notes.depth, values(notes)))
    assertEquals(None, cfg.dimension.instances(1).nextDimension)

    val defaults = new TreeConfigParser().parse(treeDims)
    // The tree parser's defaults differ from the simple parser's: yellow and 500 by 500.
    assertEquals(("", Color.YELLOW, 500, 500),
      (defaults.description, defaults.color, defaults.frameWidth, defaults.frameHeight))
  }

  /**
   * AssertionError is not a RuntimeException, so a parse that succeeds escapes the catch and fails
   * the test instead of returning.
   */
  private def treeFailure(input: String): Exception =
    try { new TreeConfigParser().parse(input); throw new AssertionError("parsed: " + input) }
    catch { case e: RuntimeException => e }

  @Test def treeConfigFailures(): Unit = {
    assertTrue(treeFailure("""dim a "A" [ ("1" "one" _ _) ]""").getMessage.contains("No start dimension"))
    assertTrue(treeFailure(treeDims + treeDims).getMessage.contains("More than one start dimension"))
    // A dim that names itself counts as recursion, and so does a cycle back to the start dim.
    val recursion = treeFailure("""start_dim a "A" [ ("1" "one" _ b) ] dim b "B" [ ("2" "two" _ b) ]""")
    assertTrue(recursion.isInstanceOf[IllegalStateException] && recursion.getMessage.contains("Recursion"))
    val backToStart = treeFailure("""start_dim a "A" [ ("1" "one" _ b) ] dim b "B" [ ("2" "two" _ a) ]""")
    assertTrue(backToStart.isInstanceOf[IllegalStateException] && backToStart.getMessage.contains("Recursion"))
    // A non-numeric frameWidth must surface as an IllegalArgumentException.
    assertTrue(treeFailure("frameWidth = wide\n" + treeDims).isInstanceOf[IllegalArgumentException])
  }

  @Test def readFileConfigGivesConfigAndFolder(): Unit = {
    val dir = Files.createTempDirectory("shuck").toFile
    val file = new File(dir, "set.shuck")
    Files.write(file.toPath, "description: file set\nx.ck".getBytes("UTF-8"))
    val fc = ShuckUtil.readFileConfig(file)
    assertEquals((dir, "file set"), (fc.workingDirectory, fc.config.description))
    // Both a missing file and a null File must give the same "Error opening"
    // IllegalStateException.
    for (bad <- List(new File(dir, "missing.shuck"), null)) {
      try { ShuckUtil.readFileConfig(bad); fail("read " + bad) }
      catch { case e: IllegalStateException => assertTrue(e.getMessage.startsWith("Error opening shuck config")) }
    }
    // Rewrites the file with an unclosed parameter line, so the parse error must pass through
    // readFileConfig.
    Files.write(file.toPath, "x.ck\n(1".getBytes("UTF-8"))
    try { ShuckUtil.readFileConfig(file); fail("read a bad file") }
    catch { case e: IllegalStateException => assertTrue(e.getMessage.contains("Could not parse")) }
  }
}
