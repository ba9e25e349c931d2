/*
 * Remembers the last config file that was used successfully under a string id, both in an
 * immutable model value and through a persistor keyed by that id. reportSuccessfulConfig writes
 * the file out and returns a new model that holds it, so callers must keep the returned instance.
 * Lookups prefer the held file and otherwise read the persisted one.
 */
package net.evdazo.shuck.swing

import java.io.File

trait FileSelectionModel {
  def latestSuccessfulDirectory: File
  def reportSuccessfulConfig(cfg: File): FileSelectionModel
  def latestSuccessful: Option[File]
}

object DefaultFileSelectionModel {
  def createInitial(id: String, default: File): FileSelectionModel = {
    new DefaultFileSelectionModel(id, None, default)
  }
  /**
   * Curried, so the known file can be fixed first and the id and default supplied later.
   */
  def createForLatestSuccessful(latestSuccessful: Option[File])(id: String)(default: File): FileSelectionModel = {
    new DefaultFileSelectionModel(id, latestSuccessful, default)
  }

}

private class DefaultFileSelectionModel(id: String, _latestSuccessful: Option[File], default: File) extends FileSelectionModel {

  val pers = new FilePersistor[File](id, FileMarshaller)

  /**
   * Without a known config this returns the persisted file's parent, and falls back to default
   * only if nothing was persisted.
   */
  def latestSuccessfulDirectory = {
    _latestSuccessful match {
      case None => {
        pers.read match {
          case None => default
          case Some(f) => f.getParentFile
        }
      }
      case Some(cfg) => cfg.getParentFile
    }
  }
  def reportSuccessfulConfig(cfg: File): FileSelectionModel = {
    pers.write(cfg)
    new DefaultFileSelectionModel(id, Some(cfg), default)
  }
  def latestSuccessful: Option[File] = {
    _latestSuccessful match {
      case None => pers.read
      case x => x
    }
  }
}
