/*
 * An ActionStatus whose progress falls linearly from 1 to 0 over progressingTime milliseconds,
 * counted from construction, after which it reports 0 and stops progressing.
 */
package net.evdazo.shuck.paint

case class FixedProgressTimeActionStatus(progressingTime: Int) extends ActionStatus {

  private val startTime = System.currentTimeMillis
  private var isProgressing_ = true

  def progress = {
    val time = System.currentTimeMillis()
    val processedTime = time - startTime
    if (processedTime > progressingTime) {
      isProgressing_ = false
      0d
    } else {
      // For example, with progressingTime 2000 and 500 ms elapsed, this gives 1 - 0.25 = 0.75.
      1d - processedTime.toDouble / progressingTime
    }
  }

  /**
   * The flag is cleared only inside progress, so it stays true until progress is read after the
   * time has passed.
   */
  def isProgressing = isProgressing_
  override def toString(): String = f"FixedProgressTimeActionStatus $progress%4.3f $isProgressing"

}
