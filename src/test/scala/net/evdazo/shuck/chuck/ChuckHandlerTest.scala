/*
 * Drives ChuckHandler against a live chuck process. withVm starts the VM with its output sent to a
 * log file, waits for its port to accept connections, runs the test body, and then destroys the
 * process. The tests check that a shred receives the action's arguments and that a missing file or
 * an absent VM produces the expected IllegalStateException messages. The last test checks that
 * every cell of every example set plays with no error line in the VM log.
 */
package net.evdazo.shuck.chuck

import java.io.File
import java.net.{ ServerSocket, Socket }
import java.nio.file.Files
import scala.io.Source
import scala.util.Try
import net.evdazo.shuck.{ ShuckAction, ShuckUtil }
import net.evdazo.shuck.swing.{ ControllerPanelTest, Resource2FileCopier, ShuckExamples }
import org.junit.Test
import org.junit.Assert._

/**
 * Runs against Debian's real ChucK VM, started silent on a free port for each test.
 */
class ChuckHandlerTest {

  private val dir = Files.createTempDirectory("shuck-chuck").toFile

  /**
   * Port 0 makes the OS choose a free port. The socket is closed before the VM starts, so the VM
   * can bind that port.
   */
  private def freePort = { val s = new ServerSocket(0); try s.getLocalPort.toString finally s.close() }

  /**
   * A handler bound to one working folder and one VM port, which ChuckHandler uses to resolve
   * files and reach the VM.
   */
  private def handler(dirOf: File, vmPort: String) = new ChuckHandler {
    def path = dirOf
    override def port = vmPort
  }

  private def withVm(body: (String, File) => Unit): Unit = {
    val port = freePort
    val log = new File(dir, "vm.log")
    val vm = new ProcessBuilder("chuck", "--loop", "--silent", s"-p$port").redirectErrorStream(true)
      .redirectOutput(log).start()
    try {
      // Polls every 100 ms for up to 10 seconds. The body still runs if the VM never answered, and
      // then its own assertions fail.
      val deadline = System.currentTimeMillis + 10000
      while (Try(new Socket("localhost", port.toInt).close()).isFailure && System.currentTimeMillis < deadline)
        Thread.sleep(100)
      body(port, log)
    } finally vm.destroy()
  }

  /**
   * Re-evaluates the by-name condition every 100 ms for up to 5 seconds and returns its last
   * value, because the VM runs shreds asynchronously.
   */
  private def eventually(cond: => Boolean) = {
    val deadline = System.currentTimeMillis + 5000
    while (!cond && System.currentTimeMillis < deadline) Thread.sleep(100)
    cond
  }

  @Test def addsShredWithArguments(): Unit = withVm { (port, _) =>
    // The shred writes its first two arguments, joined by a space, into args.txt, so the call
    // List("args.ck","60","slow") must produce "60 slow".
    Files.write(new File(dir, "args.ck").toPath,
      """FileIO f; f.open(me.dir() + "args.txt", FileIO.WRITE); f.write(me.arg(0) + " " + me.arg(1)); f.close();"""
        .getBytes("UTF-8"))
    handler(dir, port).handle(ShuckAction(List("args.ck", "60", "slow")))
    val out = new File(dir, "args.txt")
    assertTrue(eventually(out.exists && Source.fromFile(out).mkString == "60 slow"))
    try { handler(dir, port).handle(ShuckAction(List("missing.ck"))); fail("added a missing file") }
    catch { case e: IllegalStateException => assertTrue(e.getMessage.startsWith("ERROR: Could not call")) }
  }

  @Test def noVmIsReported(): Unit = {
    val port = freePort
    try { handler(dir, port).handle(ShuckAction(List("x.ck"))); fail("called without a VM") }
    catch {
      case e: IllegalStateException =>
        assertTrue(e.getMessage.startsWith(s"ERROR: Chuck server is not running on localhost:$port"))
    }
  }

  @Test def everyExampleCellPlaysWithoutChuckError(): Unit = withVm { (port, log) =>
    new Resource2FileCopier(ShuckExamples.files, dir).copyFiles
    // Sums the action areas of all example sets. Each area's action fires once, so the log must
    // show exactly that many "sporking incoming shred" lines.
    val cells = ShuckExamples.files.filter(_.name.endsWith(".shuck")).map { f =>
      val fc = ShuckUtil.readFileConfig(new File(new File(dir, f.path), f.name))
      val areas = ControllerPanelTest.paintAreas(fc.config, handler(fc.workingDirectory, port), 600, 400)
      areas.foreach(_.action())
      areas.size
    }.sum
    def vmOutput = Source.fromFile(log).getLines.toList
    assertTrue(eventually(vmOutput.count(_.contains("sporking incoming shred")) == cells))
    Thread.sleep(1500) // the silent VM runs far faster than real time: every shred has ended by now
    // Matches ChucK's error markers, such as "line(", in any case on every logged line; an empty
    // list means no shred failed.
    assertEquals(Nil, vmOutput.filter(_.matches("(?i).*(line\\(|error|fail|exception|outofbounds|cannot).*")))
  }
}
