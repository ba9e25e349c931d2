/*
 * Helpers for rectangle hit tests, config loading, file-name trimming and local address lookup.
 * readFileConfig reads a config file whole, parses it through DefaultShuckConfigParser and pairs
 * the result with the file's parent directory. Any failure while loading is rethrown as
 * IllegalStateException naming the file and the cause's message. The string helpers strip line
 * comments and extensions, and guessLocalIp scans network interfaces to build an IpInfo.
 */
package net.evdazo.shuck

import java.io._
import net.evdazo.shuck.paint.ShuckRectangle
import java.awt.Point
import scala.io.Source
import java.net.{ InetAddress, Inet4Address, NetworkInterface }
import scala.collection.JavaConversions._

object ShuckUtil {

  /**
   * Bounds are strict, so a point on an edge is outside: with xOffset 10 and width 5, x 10 and x
   * 15 fail while x 11 passes.
   */
  def pointInRect(p: Point, r: ShuckRectangle): Boolean = {
    p.x > r.xOffset &&
      p.x < (r.xOffset + r.width) &&
      p.y > r.yOffset &&
      p.y < (r.yOffset + r.height)
  }

  def removeLineComments(in: String): String = {
    // Keeps the trimmed text before the first "//"; a line holding only "//" splits to nothing,
    // hence the Nil case.
    def rlc(line: String): String = {
      line.split("//").toList match {
        case Nil => ""
        case x :: xs => x.trim
      }
    }
    // Lines that end up empty after trimming, including blank ones, are dropped.
    in.split("\n").toList.map(rlc(_)).filter(_ != "").mkString("\n")
  }

  def readFileConfig(configFile: File): ShuckFileConfig = {
    try {
      if (configFile == null) throw new IllegalStateException("No config file defined")
      if (configFile.exists == false) throw new IllegalStateException("Config file does not exist")
      val dir = configFile.getParentFile
      val p = new DefaultShuckConfigParser
      val src = Source.fromFile(configFile)
      // Closes the source even when parsing throws.
      val cfg = try p.parse(src.mkString) finally src.close
      new ShuckFileConfig {
        val workingDirectory = dir
        val config = cfg
      }
    } catch {
      // This also catches the two checks above, so a null or missing file is reported with the
      // same prefix.
      case e: Exception => throw new IllegalStateException("Error opening shuck config '" + configFile + "'\n" + e.getMessage)
    }
  }

  def removeFileNameExtension(name: String): String = name match {
    case null => null
    case _ => {
      // Only the last dot counts: "a.b.txt" gives "a.b", and a name with no dot is returned
      // unchanged.
      val i = name.lastIndexOf(".")
      if (i < 0) name else name.substring(0, i)
    }
  }

  def nameFromFileName(fname: String): String = {

    fname match {
      case null => null
      case _ => {
        // Splits on the platform separator only, so on Unix "dir/run.cfg" gives "run".
        val i = fname.lastIndexOf(File.separator)
        if (i < 0) removeFileNameExtension(fname)
        else removeFileNameExtension(fname.substring(i + 1, fname.length))
      }
    }

  }

  /**
   * Takes the largest duration among instances that have one; if none has one, returns
   * Integer.MAX_VALUE.
   */
  def duration(path: List[ShuckInstance]): Int = {
    val f = path.flatMap(_.durationSeconds)
    if (f.isEmpty) Integer.MAX_VALUE
    else f.max
  }

  // Site-local IPv4 address of a non-loopback interface; with several, the lowest address string is taken
  def guessLocalIp: IpInfo = {
    def isIp4(adr: InetAddress): Boolean = adr.isInstanceOf[Inet4Address]
    def format(adrList: List[InetAddress]): String = adrList.map(x => x.getHostAddress).mkString("|")
    val adrList = (for {
      nif <- NetworkInterface.getNetworkInterfaces
      if !nif.isLoopback
      adr <- nif.getInetAddresses
      if isIp4(adr) && adr.isSiteLocalAddress
    } yield adr).toList
    if (adrList.size == 0) throw new IllegalStateException("Found no nonlocal IP-address")
    val adr = if (adrList.size > 1) {
      adrList.sortWith(_.getHostAddress < _.getHostAddress).head
    } else {
      adrList.head
    }
    IpInfo(adr.getCanonicalHostName, adr.getHostAddress)
  }
}

case class IpInfo(name: String, ip: String)
