/*
 * Copies classpath resources under an examples folder into matching subdirectories of outDir, and
 * returns each target's absolute path with forward slashes. copyFiles creates outDir if it is
 * missing, then createFile builds each path directory and copies only files that are not there
 * yet, so existing files stay unchanged. Binary entries are read byte by byte into an array and
 * written raw, while the others are read as a text string and printed.
 */
package net.evdazo.shuck.swing

import java.io.File
import scala.io.Source
import java.io.PrintWriter
import java.io.FileOutputStream
import java.io.ByteArrayOutputStream

case class FileDesc(path: String, name: String, binary: Boolean = false)

case class Resource2FileCopier(files: List[FileDesc], outDir: File) {

  def copyFiles: List[String] = {
    if (!outDir.exists) {
      outDir.mkdirs
    }
    files map { f => createFile(outDir, f) }
  }

  // copies the resource only if the target file does not exist yet
  private def createFile(ed: File, fileDesc: FileDesc): String = {
    val dir = new File(ed, fileDesc.path)
    if (!dir.exists) {
      dir.mkdirs
    }
    val file = new File(dir, fileDesc.name)
    if (!file.exists) {
      copyResourceToFile(fileDesc.path, fileDesc.name, dir, fileDesc.binary)
    }
    // Separators become forward slashes, e.g. C:\out\a\b.txt gives C:/out/a/b.txt, and the path is
    // returned even when the file already existed.
    file.getAbsolutePath.replace("\\", "/")
  }

  private def copyResourceToFile(path: String, name: String, dir: File, binary: Boolean): Unit = {
    if (binary) {
      val content = readBinaryResource(path, name)
      val f = new File(dir, name)
      writeBinaryToFile(f) { p => p.write(content) }
    } else {
      val content = readResource(path, name)
      val f = new File(dir, name)
      printToFile(f) { p => p.print(content) }
    }
  }

  private def readResource(path: String, name: String): String = {
    // The resource name mirrors the output layout, e.g. path a and name b.txt load
    // examples/a/b.txt.
    val resName = s"examples/$path/$name"
    val src = Source.fromInputStream(getClass().getClassLoader().getResourceAsStream(resName))
    try src.mkString finally src.close
  }

  private def readBinaryResource(path: String, name: String): Array[Byte] = {
    val resName = s"examples/$path/$name"
    val is = getClass().getClassLoader().getResourceAsStream(resName)
    val out = new ByteArrayOutputStream
    // Reads one byte at a time until read returns -1 at the end of the stream.
    var c: Int = is.read
    while (c != -1) {
      out.write(c)
      c = is.read
    }
    is.close
    out.flush
    out.toByteArray
  }

  private def printToFile(f: java.io.File)(op: PrintWriter => Unit) {
    val p = new PrintWriter(f)
    try { op(p) } finally { p.close() }
  }

  private def writeBinaryToFile(f: java.io.File)(op: FileOutputStream => Unit) {
    val p = new FileOutputStream(f)
    try { op(p) } finally { p.close() }
  }

}
