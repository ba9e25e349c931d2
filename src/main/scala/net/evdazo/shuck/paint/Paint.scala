package net.evdazo.shuck.paint

import net.evdazo.shuck.ShuckDimension
import net.evdazo.shuck.ShuckInstance

/**
 * A simple rectangle. 
 */
trait ShuckRectangle {
  def xOffset: Int
  def yOffset: Int
  def width: Int
  def height: Int
  override def toString(): String = s"SchukRect[$xOffset, $yOffset, $width, $height]"
}

/**
 * We need a set of formatting properties for the painter 
 */
case class FormattingProperties(
  infoHeight: Int,      // The height of the info area
  txtPadding: Int,      // The padding of the text left and right
  headerOverlap: Int,   // The vertical overlap of the list header over the chart
  headerBaseLine: Boolean // If true a custom header looks like: /Header_/
  )

/**
 *
 * The simple minimal graphics API we need to display the charts. We need to support painting of a line,
 * a rectangle, a string and setting a color. That's it.
 */
trait CGraphics {
  /**
   * Set the current color. All subsequential colors must use this color.
   */
  def setColor(color: CColor)

  /**
   * Draws a line between the coordinates (x1,y1) and (x2,y2).
   * The line should be painted with the color set before and with a width of one pixel.
   */
  def drawLine(fromX: Int, fromY: Int, toX: Int, toY: Int)

  /**
   * Draws the outline of the specified rectangle. The left and right edges of the rectangle are at x and x + w.
   * The top and bottom edges are at y and y + h. The rectangle is painted using the graphics contexts current color.
   */
  def drawRect(x: Int, y: Int, w: Int, h: Int)

  /**
   * Draws the text given by the specified string, using this graphics context's current font and color.
   * The baseline of the first character is at position (x, y) in this graphics context's coordinate system.
   * If the rotation is set then the string must be rotated by the given angle.
   */
  def drawString(string: String, x: Int, y: Int, rotationAngle: Option[Double] = None)
}

/**
 * Status of an action area
 */
trait ActionStatus {

  /**
   * 0.0 ... no progress
   * 1.0 ... 100% progress
   */
  def progress: Double

  /**
   * If it is progressing then we need
   * to call for new paint actions.
   */
  def isProgressing: Boolean
}

/**
 * The area (rectangle) of the chart on the screen
 * onto which one can click (i.e. selection of an instrument)
 */
trait ActionArea {

  /**
   * The area where the action is awaiting the click
   */
  def rect: ShuckRectangle

  /**
   * The action to execute when the area was clicked
   */
  def action: () => Unit

  /**
   * The id of the instrument that is displayed in that area
   */
  def id: String

  /**
   * The duration of the action. I.e. after how many millis shall the painter
   * again call the paint-action()-method
   */
  def duration: Int
}

/**
 * An abstract representation of a color
 */
trait CColor {
  /**
   * Return a darker color. The value describes the amount to be darker,
   * where 0 is the same color and 255 is black
   */
  def darker(value: Int): CColor
  def red: Int
  def green: Int
  def blue: Int
}

/**
 * Basic abstraction of a painter. The painter receives a specific charts to be displayed
 * in the given rectangle.
 */
trait Painter {

  /**
   * The background color
   */
  def background: CColor

  /**
   * Paints the status on the action area
   */
  def paintStatus(actionArea: ActionArea, statusList: List[ActionStatus]): Unit

  /**
   * Paints the given instances into the given rectangle
   */
  def paint(
    dim: ShuckDimension,
    instList: List[ShuckInstance],
    formattingProps: FormattingProperties,
    drawingArea: ShuckRectangle): List[ActionArea]

}

/**
 * Does nothing.
 */
case class NullPainter(_background: CColor) extends Painter {
  /**
   * The only state is the color passed at construction, returned unchanged.
   */
  def background: CColor = _background
  /**
   * Ignores the status list, so nothing is drawn and no status is evaluated here.
   */
  def paintStatus(actionArea: ActionArea, statusList: List[ActionStatus]) {}
  /**
   * Returning Nil means no action areas, so no part of the drawing area reacts to clicks.
   */
  def paint(
    dim: ShuckDimension,
    instList: List[ShuckInstance],
    formattingProps: FormattingProperties,
    drawingArea: ShuckRectangle): List[ActionArea] = Nil
}
