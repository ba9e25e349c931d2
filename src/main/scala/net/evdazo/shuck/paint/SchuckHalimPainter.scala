/*
 * Paints a nested grid of cells. `paint` splits the drawing area along its longer side into one
 * cell per instance of a dimension, writes header labels and divider lines, then recurses through
 * `paintInstance` into each instance's next dimension. An instance with no next dimension becomes
 * a clickable `ActionArea` that carries the path of values from the root. `paintStatus` separately
 * draws progress bars over an action area. All drawing goes through the shared `graphics`, whose
 * color is set before each pass.
 */
package net.evdazo.shuck.paint

import net.evdazo.shuck.ShuckActionHandler
import net.evdazo.shuck.ShuckDimension
import net.evdazo.shuck.ShuckInstance
import net.evdazo.shuck.ShuckAction
import net.evdazo.shuck.ShuckUtil

case class SchuckHalimPainter(
  graphics: CGraphics,
  handler: ShuckActionHandler,
  background: CColor) extends Painter {

  case class DrawingArea(xOffset: Int, yOffset: Int, width: Int, height: Int) extends ShuckRectangle

  override def paintStatus(actionArea: ActionArea, statusList: List[ActionStatus]) = {
    val color = background.darker(-30)
    graphics.setColor(color)
    val r = actionArea.rect
    // When no status is progressing, `n` is zero but `foreach` runs over an empty list, so no
    // division by `n` happens.
    val procList = statusList.filter(e => e.isProgressing)
    val n = procList.size
    procList.zipWithIndex.foreach { z =>
      val s = z._1
      val i = z._2
      // Each progressing status gets an equal strip, inset one pixel top and bottom. With height
      // 30 and three statuses, strips are 10 high and the bars are 8 high. A bar's width is its
      // progress fraction times the area width.
      val h = r.height / n
      graphics.drawRect(r.xOffset + 1, r.yOffset + i * h + 1, (s.progress * r.width).toInt, h - 2)
    }
  }

  override def paint(
    dim: ShuckDimension,
    instList: List[ShuckInstance],
    formattingProps: FormattingProperties,
    drawingArea: ShuckRectangle): List[ActionArea] = {

    val color = background.darker(-50)
    graphics.setColor(color)
    val insts = dim.instances.zipWithIndex

    // A wide area gets columns with the header along the top. A tall area gets rows with the
    // header down the left side.
    if (drawingArea.width > drawingArea.height) {
      // Integer division: width 100 with three instances gives cells of 33, leaving one pixel
      // unused.
      val cellSize = drawingArea.width / dim.instances.size
      if (formattingProps.headerBaseLine) drawHorizontalLine(formattingProps.infoHeight, 0, 0, drawingArea)
      val y = drawingArea.yOffset + formattingProps.infoHeight - formattingProps.txtPadding
      insts.foreach(_ match {
        // Only the first label also includes the dimension's description.
        case (inst, 0) =>
          val txt = "%s %s".format(inst.description, dim.description)
          val x = drawingArea.xOffset + formattingProps.txtPadding
          graphics.drawString(txt, x, y, Some(0))
        case (inst, n) =>
          val txt = inst.description
          val x = drawingArea.xOffset + formattingProps.txtPadding + n * cellSize
          graphics.drawString(txt, x, y)
      })

      // Dividers go only between cells. With three instances and a cell size of 33, they sit at 33
      // and 66.
      val cols = (1 to (dim.instances.size - 1)).map(_ * cellSize)
      // Passed as the top gap, so each divider starts `headerOverlap` above the header's bottom
      // edge and runs to the area's end.
      val lineLength = formattingProps.infoHeight - formattingProps.headerOverlap
      cols.foreach(colX => drawVerticalLine(colX, lineLength, 0, drawingArea))

      // `flatMap` joins the leaf areas of every subtree in instance order.
      insts.flatMap(z => {
        val da = DrawingArea(
          drawingArea.xOffset + z._2 * cellSize, drawingArea.yOffset + formattingProps.infoHeight,
          cellSize, drawingArea.height - formattingProps.infoHeight)
        paintInstance(z._1, instList, formattingProps, da)
      })
    } else {
      val cellSize = drawingArea.height / dim.instances.size
      if (formattingProps.headerBaseLine) drawVerticalLine(formattingProps.infoHeight, 0, 0, drawingArea)
      val x = drawingArea.xOffset + formattingProps.infoHeight - formattingProps.txtPadding
      insts.foreach(_ match {
        case (inst, 0) =>
          val txt = "%s %s".format(inst.description, dim.description)
          // The first label is anchored near the bottom of the first row.
          val y = drawingArea.yOffset - formattingProps.txtPadding + cellSize
          graphics.drawString(txt, x, y, Some(-90))
        case (inst, n) =>
          val txt = inst.description
          val y = drawingArea.yOffset + n * cellSize + cellSize - formattingProps.txtPadding
          graphics.drawString(txt, x, y)
      })

      val cols = (1 to (dim.instances.size - 1)).map(_ * cellSize)
      val lineLength = formattingProps.infoHeight - formattingProps.headerOverlap
      cols.foreach(colY => drawHorizontalLine(colY, lineLength, 0, drawingArea))

      insts.flatMap(z => {
        val da = DrawingArea(
          drawingArea.xOffset + formattingProps.infoHeight, drawingArea.yOffset + z._2 * cellSize,
          drawingArea.width - formattingProps.infoHeight, cellSize)
        paintInstance(z._1, instList, formattingProps, da)
      })
    }
  }

  private def paintInstance(
    inst: ShuckInstance,
    instList: List[ShuckInstance],
    formattingProperties: FormattingProperties,
    drawingArea: ShuckRectangle): List[ActionArea] = {
    inst.nextDimension match {
      case Some(dim) =>
        // Prepending keeps `instList` deepest-first; leaves reverse it to get root-first order.
        paint(
          dim,
          inst :: instList,
          formattingProperties,
          drawingArea)
      case None => {
        List(new ActionArea {

          override def rect = drawingArea

          override def action =
            () => handler.handle(ShuckAction((inst :: instList).reverse.map(_.value)))

          override def duration = ShuckUtil.duration(inst :: instList)

          // Values are joined with no separator.
          override def id = (inst :: instList).reverse.map(_.value).mkString("")

        })
      }
    }
  }

  /**
   * The gaps trim the line inward from the area's left and right edges.
   */
  private def drawHorizontalLine(
    y: Int,
    leftGap: Int,
    rightGap: Int,
    drawingArea: ShuckRectangle) = {
    graphics.drawLine(
      drawingArea.xOffset + leftGap,
      drawingArea.yOffset + y,
      drawingArea.xOffset - rightGap + drawingArea.width,
      drawingArea.yOffset + y)
  }

  private def drawVerticalLine(
    x: Int,
    topGap: Int,
    bottomGap: Int,
    drawingArea: ShuckRectangle) = {
    graphics.drawLine(
      drawingArea.xOffset + x,
      drawingArea.yOffset + topGap,
      drawingArea.xOffset + x,
      drawingArea.yOffset + drawingArea.height - bottomGap)
  }

}
