/*
 * Stores one value per id as a text file under the user's home directory, using a Marshaller to
 * turn it into a string and back. write turns the value into a string and overwrites the file.
 * read returns None if the file is absent, and otherwise turns the whole file back into a value.
 * FileMarshaller stores a File as its absolute path.
 */
package net.evdazo.shuck.swing

import java.io.File
import java.io.PrintWriter
import scala.io.Source

trait Marshaller[T] {
  def toString(value: T): String
  def fromString(value: String): T
}

trait Persistor[T] {
  def id: String
  def write(file: T): Unit
  def read: Option[T]
}

case object FileMarshaller extends Marshaller[File] {
  override def toString(value: File) = value.getAbsolutePath()
  override def fromString(value: String) = new File(value)
}

case class FilePersistor[T](
  override val id: String, marshaller: Marshaller[T]) extends Persistor[T] {

  override def write(file: T): Unit = {
    printToFile(theFile)(p => { p.print(marshaller.toString(file)) })
  }

  override def read: Option[T] = {
    val f = theFile
    f.exists() match {
      case false => None
      case true => {
        val src = Source.fromFile(f)
        // Closing in finally releases the file handle even when reading throws.
        val value = try src.mkString finally src.close
        Some(marshaller.fromString(value))
      }
    }
  }
  
  private def printToFile(f: File)(op: PrintWriter => Unit) {
    val p = new PrintWriter(f)
    try { op(p) } finally { p.close() }
  }

  /**
   * The directory is created on each call if missing, and the name is the id plus ".txt", so id
   * "last" maps to last.txt.
   */
  private def theFile: File = {
    val home = new File(System.getProperty("user.home"))
    val shuck = new File(home, ".net.evdazo.persistor")
    if (!shuck.exists()) shuck.mkdirs()
    new File(shuck, s"${id}.txt")
  }

}
