/*
 * Sends a ShuckAction to a chuck process as a command line, run in the directory given by path,
 * and blocks until it exits. Implementers supply path, while port and host default to 8888 and
 * localhost. Output is collected so that failures raise IllegalStateException with the command and
 * its output.
 */
package net.evdazo.shuck.chuck

import java.io.File

import net.evdazo.shuck.ShuckAction
import net.evdazo.shuck.ShuckActionHandler

import scala.sys.process.Process
import scala.sys.process.ProcessLogger

trait ChuckHandler  extends ShuckActionHandler {

  def path: File
  def port: String = "8888"
  def host: String = "localhost"

  def handle(action: ShuckAction) = {

    val sepa = File.separator
    val params = action.call.mkString(":")

    // For an absolute path starting with "/", path, separator and params are joined; for example,
    // /songs with call Seq("a.ck","2") gives /songs/a.ck:2. Otherwise the bare params are passed.
    val chuckArg = if(isLinux(path.getAbsolutePath)) s"${path}${sepa}$params" else params

    // The @host argument is only added for non-local hosts.
    val call: Seq[String] = if(host == "localhost")
      Seq("chuck", s"-p$port", "+", chuckArg)
    else
      Seq("chuck", s"@${host}", s"-p$port", "+", chuckArg)

    val errSb = new StringBuilder
    val outSb = new StringBuilder
    val logger = ProcessLogger(o => outSb.append(f"$o%s\n"), e => errSb.append(f"$e%s\n"))
    val p = Process(call, path).run(logger)
    // exitValue blocks until the process ends, so both buffers are complete when read.
    val r = p.exitValue
    val out = outSb.toString.trim
    val err = errSb.toString.trim
    val result = s"exit=$r\nstdout:'$out'\nstderr:'$err'"
    if(r != 0) {
      // Exit code 141 is reported as the server not running.
      if(r == 141) {
        throw new IllegalStateException(s"ERROR: Chuck server is not running on $host:$port\n\nFailed calling '${call.mkString(" ")}' \nin ${path}\n$result")
      }
      throw new IllegalStateException(s"ERROR: Could not call '${call.mkString(" ")}' \nin ${path}\n$result")
    }
    // A zero exit can still mean a timeout, detected only from the stderr text.
    if(err.contains("remote operation timed out")) {
      throw new IllegalStateException(s"ERROR: Chuck server is not running on $host:$port\n\nFailed calling '${call.mkString(" ")}' \nin ${path}\n$result")
    }
  }

  private def isLinux(path: String): Boolean = path.startsWith("/")

  /**
   * True only for a trimmed message of at most one line matching the connecting-on-port pattern.
   */
  private def isConnectNotification(msg: String): Boolean = {
    val m = msg.trim
    def isOneLine = m.linesIterator.toList.size <= 1
    def matchesConnectNotification = m.matches("\\[chuck\\].*connecting to.*on port .*")
    isOneLine && matchesConnectNotification
  }
}
