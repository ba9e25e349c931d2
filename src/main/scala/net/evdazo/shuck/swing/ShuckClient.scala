/*
 * Adapts AWT colors and Graphics2D to the painter's CColor and CGraphics types, and provides a
 * panel that paints a configured controller layout and runs actions when their areas are clicked.
 * Each paint builds a fresh painter from the model, gets back the clickable action areas, may add
 * an exit corner, and then draws the progress statuses that clicks have recorded. Mouse handlers
 * test points against the areas stored by the last paint, so nothing reacts to clicks until a
 * model is set and a paint has run. A background loop repaints every 100 ms so progress displays
 * move without user input.
 */
package net.evdazo.shuck.swing

import scala.swing._
import scala.swing.event._
import java.awt.{Color => AWTColor}
import net.evdazo.shuck._
import net.evdazo.shuck.paint.SchuckHalimPainter
import net.evdazo.shuck.paint.FormattingProperties
import net.evdazo.shuck.paint.ActionArea
import net.evdazo.shuck.paint.ActionStatus
import net.evdazo.shuck.paint.FixedProgressTimeActionStatus
import scala.concurrent.future
import scala.concurrent.ExecutionContext.Implicits.global
import net.evdazo.shuck.paint.Painter
import net.evdazo.shuck.paint.NullPainter
import java.awt.Font
import net.evdazo.shuck.paint.CGraphics
import net.evdazo.shuck.paint.CColor
import java.awt.Graphics2D
import java.awt.geom.AffineTransform
import net.evdazo.shuck.paint.ShuckRectangle

case class SwingColor(col: java.awt.Color) extends CColor {
  override def darker(value: Int): CColor = {
    SwingColor(ColorAdjust.darker(col, value))
  }
  override def red: Int = col.getRed
  override def green: Int = col.getGreen
  override def blue: Int = col.getBlue
}

case class SwingGraphics(graphics: Graphics2D) extends CGraphics {
  def setColor(color: CColor): Unit = {
    graphics.setColor(new AWTColor(color.red, color.green, color.blue))
  }
  def drawLine(fromX: Int, fromY: Int, toX: Int, toY: Int): Unit = {
    graphics.drawLine(fromX, fromY, toX, toY)
  }
  def drawRect(x: Int, y: Int, w: Int, h: Int): Unit = {
    graphics.fillRect(x, y, w, h)
  }
  /**
   * The angle is in degrees and is turned into radians, so Some(90) rotates by π/2. The rotated
   * font stays set on the Graphics2D after this call, so later strings drawn on it keep that
   * rotation until another angle is given.
   */
  def drawString(string: String, x: Int, y: Int, rotationAngle: Option[Double] = None) = {
    rotationAngle match {
      case Some(ang) =>
        val at = new AffineTransform()
        at.rotate(ang * math.Pi / 180)
        val f = graphics.getFont()
        graphics.setFont(f.deriveFont(at))
      case None =>
    }
    graphics.drawString(string, x, y)
  }

}

case class ControllerPanelModel(shuckConfig: ShuckConfig, actionHandler: ShuckActionHandler)

case class SchuckHalimControllerPanel(
    exceptionHandler: (String, Component) => Unit,
    exitAction: Option[() => Unit]) extends Panel {

  private case class DrawingArea(xOffset: Int, yOffset: Int, width: Int, height: Int) extends ShuckRectangle

  var model: Option[ControllerPanelModel] = None
  /**
   * Replaced on every paint that has a model; until then it is a NullPainter on a white
   * background.
   */
  var shp: Painter = NullPainter(SwingColor(java.awt.Color.WHITE))

  // Maps action ids to actionStatus List
  var actionStatusMap = Map[String, List[ActionStatus]]()
  var actionAreas = List.empty[ActionArea]

  listenTo(mouse.clicks, mouse.moves)

  // Repaint periodically in the background
  future {
    while (true) {
      Thread.sleep(100)
      repaint
    }
  }

  reactions += {
    case e: MouseClicked => {
      val point = e.point
      // When areas overlap, the first one in the list wins; the exit corner is prepended, so it
      // takes precedence.
      val aaList = actionAreas.filter(aa => ShuckUtil.pointInRect(point, aa.rect))
      if (!aaList.isEmpty) {
        try {
          val aa = aaList(0)
          val durSec = aa.duration
          // Execute the action
          aa.action()
          // Add an action status for this action
          val status = FixedProgressTimeActionStatus(durSec * 1000)
          val as = status :: actionStatusMap.getOrElse(aa.id, Nil)
          actionStatusMap = actionStatusMap + (aa.id -> as)
        } catch {
          // A failing action records no status, because the status is added only after the action
          // returns.
          case e: Exception => exceptionHandler(e.getMessage(), SchuckHalimControllerPanel.this)
        }
      }
    }
    case e: MouseMoved => {
      val point = e.point
      val hits = actionAreas.filter(aa => ShuckUtil.pointInRect(point, aa.rect))
      if (hits.isEmpty) {
        cursor = new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR)
      } else {
        cursor = new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR)
      }
    }
    case e: MouseExited => {
      cursor = new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR)
    }
  }

  val EXIT_CORNER_WIDTH = 25
  val EXIT_CORNER_HEIGHT = 15

  /**
   * Paints nothing while model is None, which also leaves actionAreas unchanged.
   */
  override def paint(g: Graphics2D): Unit = {
    model match {
      case None => ()
      case Some(m) => {
        g.setColor(m.shuckConfig.color)
        g.fillRect(0, 0, size.width, size.height)
        g.setColor(java.awt.Color.BLACK)

        val da = DrawingArea(0, 0, size.width, size.height)

        // TODO make fonts configurable
        val f = new Font("sans", Font.PLAIN, 11)
        g.setFont(f)
        val sg = SwingGraphics(g)
        shp = SchuckHalimPainter(sg, m.actionHandler, SwingColor(m.shuckConfig.color))

        val dim = m.shuckConfig.dimension
        // The returned areas become actionAreas below, so click targets always match what was last
        // drawn.
        val aas = shp.paint(dim,
          Nil,
          FormattingProperties(15, 2, 5, false),
          da)

        exitAction match {
          case None => {
            actionAreas = aas
            actionAreas.foreach { aa =>
              shp.paintStatus(aa, actionStatusMap.getOrElse(aa.id, Nil))
            }
          }
          case Some(action) => {
            val corner = exitCornerRect(da)
            actionAreas = addExitCorner(aas, dim, corner, action)
            actionAreas.foreach { aa =>
              shp.paintStatus(aa, actionStatusMap.getOrElse(aa.id, Nil))
            }
            // Drawn after the statuses so the exit box sits on top of anything painted in that
            // corner.
            drawExitCorner(sg, shp.background, corner)
          }
        }
      }
    }
  }

  /**
   * Placed in the bottom-right corner: a 400 by 300 area gives a 25 by 15 box at offset (375,
   * 285).
   */
  private def exitCornerRect(drawingArea: ShuckRectangle): ShuckRectangle = {
    new ShuckRectangle {
      def xOffset = drawingArea.width - EXIT_CORNER_WIDTH
      def yOffset = drawingArea.height - EXIT_CORNER_HEIGHT
      def width = EXIT_CORNER_WIDTH
      def height = EXIT_CORNER_HEIGHT
    }
  }

  private def addExitCorner(actionAreas: List[ActionArea], dim: ShuckDimension,
    corner: ShuckRectangle, _action: () => Unit): List[ActionArea] = {
    // The exit area is added only at depth 0; at any other depth the list is returned as is.
    if (dim.depth != 0) {
      actionAreas
    } else {
      val aa = new ActionArea {
        def rect = corner
        def action = () => _action()
        def id: String = "x"
        // A zero duration gives its click status a time of 0 ms.
        def duration = 0
      }
      aa :: actionAreas
    }
  }

  private def drawExitCorner(graphics: CGraphics, background: CColor,
    corner: ShuckRectangle): Unit = {
    graphics.setColor(background.darker(-70))
    graphics.drawRect(corner.xOffset, corner.yOffset, corner.width, corner.height)
    val strx = corner.xOffset + 2
    val stry = corner.yOffset + 2
    graphics.setColor(background.darker(0))
    // The text starts 2 pixels in, with its baseline 12 pixels below the box top. Some(0) derives
    // the font with a zero-angle rotation.
    graphics.drawString("exit", strx, stry + 10, Some(0))
  }

}
