/*
 * Declares a tree-shaped configuration: a config holds display settings and a root dimension whose
 * instances may each open another dimension. A parser builds a config from text, and handlers act
 * on string-list actions.
 */
package net.evdazo.shuck

import java.io.File

@SerialVersionUID(1L)
case class ShuckAction(call : List[String])

@SerialVersionUID(1L)
case class ShuckActionFail(msg: String)

trait ShuckActionHandler {
  /**
   * ChuckHandler signals failure by throwing IllegalStateException; it returns no result.
   */
  def handle(action: ShuckAction)
}

trait ShuckFileConfig {
  def workingDirectory : File
  def config: ShuckConfig
}

trait ShuckInstance {
  def value: String
  def description: String
  def durationSeconds: Option[Int]
  /**
   * None makes this instance a leaf of the dimension tree.
   */
  def nextDimension: Option[ShuckDimension]
}

trait ShuckDimension {
  def description: String
  def instances: List[ShuckInstance]
  def depth: Int
}

trait ShuckConfig {
  def description: String
  def dimension: ShuckDimension
  def frameWidth: Int
  def frameHeight: Int
  def color: java.awt.Color
}

trait ShuckConfigParser {
  def parse(input: String): ShuckConfig
}
