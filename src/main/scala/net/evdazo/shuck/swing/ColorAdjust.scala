package net.evdazo.shuck.swing

import java.awt.Color

object ColorAdjust {

  /**
   * Brightness moves by amount percent: amount -20 turns brightness 0.5 into 0.3, and amount 25
   * clamps 0.9 to 1.0.
   */
  def darker(color: Color,amount: Int) = {
    // shifts the brightness by amount percent, clamped to [0, 1]
    def adjustValue(old : Float) = {
      val diff : Float = amount / 100.0f
      val adj = old + diff
      if(adj > 1.0f) 1.0f else if(adj < 0.0f) 0.0f else adj
    }
    val r = color.getRed()
    val g = color.getGreen()
    val b = color.getBlue()
    val hsb = Color.RGBtoHSB(r, g, b, null) // get hsb values
    val v = adjustValue(hsb(2)) // adjust brightness
    Color.getHSBColor(hsb(0), hsb(1), v)
  }
}
