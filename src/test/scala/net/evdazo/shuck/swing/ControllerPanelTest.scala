/*
 * Paints a fixed config with SchuckHalimPainter into an off-screen image and checks the action
 * areas it returns. It then drives a SchuckHalimControllerPanel with synthetic paints and mouse
 * clicks. The recorder handler and the errors and exits fields collect what the handlers and
 * callbacks receive, and each test reads them after acting.
 */
package net.evdazo.shuck.swing

import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import net.evdazo.shuck._
import net.evdazo.shuck.paint._
import org.junit.Test
import org.junit.Assert._

object ControllerPanelTest {
  /**
   * Two top-level patches: melody with two notes of 2 seconds each, and drums with no duration and
   * no nested dimension.
   */
  val config = new DefaultShuckConfigParser().parse("color: #c0c0c0\nmelody.ck:Melody:2\nnote (60:C|62:D)\ndrum.ck:Drums")

  /**
   * Paints the whole w-by-h image with FormattingProperties(15, 2, 5, false) and returns the
   * clickable leaf areas; ChuckHandlerTest reuses this.
   */
  def paintAreas(cfg: ShuckConfig, handler: ShuckActionHandler, w: Int, h: Int): List[ActionArea] = {
    val g = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).createGraphics
    SchuckHalimPainter(SwingGraphics(g), handler, SwingColor(cfg.color))
      .paint(cfg.dimension, Nil, FormattingProperties(15, 2, 5, false), new ShuckRectangle {
        def xOffset = 0; def yOffset = 0; def width = w; def height = h
      })
  }
}

class ControllerPanelTest {
  import ControllerPanelTest._

  private var calls = List.empty[List[String]]
  private var errors = List.empty[String]
  private var exits = 0
  private val recorder = new ShuckActionHandler { def handle(a: ShuckAction) = calls = calls :+ a.call }

  private def rect(r: ShuckRectangle) = (r.xOffset, r.yOffset, r.width, r.height)

  @Test def painterLaysOutColumnsWhenWideAndRowsWhenTall(): Unit = {
    val wide = paintAreas(config, recorder, 400, 200)
    assertEquals(List("melody.ck60", "melody.ck62", "drum.ck"), wide.map(_.id))
    // At 400 by 200 the patches split into 200-wide columns. Melody's notes split its column into
    // two 100-wide cells, which start 30 px down below two header rows, while drum starts 15 px
    // down below one.
    assertEquals(List((0, 30, 100, 170), (100, 30, 100, 170), (200, 15, 200, 185)), wide.map(a => rect(a.rect)))
    // A leaf without a duration gets Integer.MAX_VALUE.
    assertEquals(List(2, 2, Integer.MAX_VALUE), wide.map(_.duration))
    val tall = paintAreas(config, recorder, 200, 400)
    // When taller than wide, the same layout swaps axes, so the header offsets move to x.
    assertEquals(List((30, 0, 170, 100), (30, 100, 170, 100), (15, 200, 185, 200)), tall.map(a => rect(a.rect)))
    tall.foreach(_.action())
    // An area's id joins its call parts ("melody.ck60"), while its action sends the call to the
    // handler as a list.
    assertEquals(List(List("melody.ck", "60"), List("melody.ck", "62"), List("drum.ck")), calls)
  }

  private def panel(handler: ShuckActionHandler) = {
    val p = SchuckHalimControllerPanel((msg, _) => errors = errors :+ msg, Some(() => exits += 1))
    p.model = Some(ControllerPanelModel(config, handler))
    p.peer.setSize(400, 200)
    p
  }

  private def paint(p: SchuckHalimControllerPanel) = {
    val image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB)
    p.paint(image.createGraphics)
    image
  }

  private def click(p: SchuckHalimControllerPanel, x: Int, y: Int) =
    p.peer.dispatchEvent(new MouseEvent(p.peer, MouseEvent.MOUSE_CLICKED, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1))

  @Test def clickPlaysLeafAndDrawsItsBar(): Unit = {
    val p = panel(recorder)
    // The pixel at (5, 100) sits in the first note cell and shows the plain background before
    // anything plays.
    assertEquals(0xc0c0c0, paint(p).getRGB(5, 100) & 0xffffff)
    click(p, 50, 100)
    assertEquals(List(List("melody.ck", "60")), calls)
    // The status stores the duration in milliseconds: 2 seconds becomes 2000.
    assertEquals(List(FixedProgressTimeActionStatus(2000)), p.actionStatusMap("melody.ck60"))
    val bar = paint(p).getRGB(5, 100) & 0xffffff
    // While the note plays, its bar is drawn in the config colour passed through darker(-30).
    assertEquals(SwingColor(config.color).darker(-30).asInstanceOf[SwingColor].col.getRGB & 0xffffff, bar)
    // The bottom-right corner falls inside the drum cell, yet it triggers the exit callback and
    // makes no call.
    click(p, 390, 195)
    assertEquals((1, 1), (exits, calls.size))
  }

  @Test def failedPlayIsReportedAndRecordsNoStatus(): Unit = {
    val p = panel(new ShuckActionHandler { def handle(a: ShuckAction) = throw new IllegalStateException("no VM") })
    paint(p)
    // The click lands in the drum cell. The handler's exception message goes to the error
    // callback, and no status entry is kept.
    click(p, 300, 100)
    assertEquals((List("no VM"), Map()), (errors, p.actionStatusMap))
  }
}
