/*
 * Starts the Swing client: scopt parses the command line, a configuration file is read, and the
 * main window is built around a controller panel. The configuration supplies the handler's working
 * directory, the panel model and the frame size. Any exception during startup is printed to the
 * console and no window appears. handleException is passed to the panel so that its errors are
 * shown as error dialogs.
 */
package net.evdazo.shuck.swing

import scala.swing.SwingApplication
import scala.swing.MainFrame
import java.awt.Dimension
import java.io.File
import net.evdazo.shuck.chuck.ChuckHandler
import net.evdazo.shuck.ShuckUtil
import scala.swing.Dialog
import scala.swing.Component
import javax.swing.ImageIcon

import scala.collection.JavaConversions.seqAsJavaList

object ShuckClientMain extends SwingApplication {

  /*
   * @param shuckConfig Path to the file with the shuck configuration
   */
  case class ScoptConfig(shuckConfig: String = "", openOnStartup: Boolean = false)

  def scoptParser: scopt.OptionParser[ScoptConfig] = new scopt.OptionParser[ScoptConfig]("shuck") {
    head("shuck")
    opt[String]('c', "shuckConfigFile") action { (value, c) =>
      c.copy(shuckConfig = value)
    } text ("Pathe to the shuck configuration file")
    // The flag takes no value; its presence alone sets openOnStartup to true.
    opt[Unit]('o', "openOnStartup") action { (value, c) =>
      c.copy(openOnStartup = true)
    } text ("Opens the configuration on startup")

  }

  override def startup(args: Array[String]): Unit = {

    try {
      // A failed parse yields None, which is turned into an exception so the catch below reports
      // it before any window is built.
      val sc = scoptParser.parse(args, ScoptConfig()) match {
        case None =>
          throw new IllegalStateException(s"Unknown error parsing the commandline ${args.toList}")
        case Some(sc) => sc
      }

      val top = new MainFrame {

        val fc = ShuckUtil.readFileConfig(new File(sc.shuckConfig))

        val handler = new ChuckHandler {
          override def path = fc.workingDirectory
        }

        val model = new ControllerPanelModel(fc.config, handler)

        val shPanel = new SchuckHalimControllerPanel(
          handleException, None)

        // The panel is built without a model and receives one here, after construction.
        shPanel.model = Some(model)

        contents = shPanel
        title = "Shuck-Halim"

         val icons = List(
          new ImageIcon(getClass().getClassLoader().getResource("logo-128.png")).getImage(), 
          new ImageIcon(getClass().getClassLoader().getResource("logo-100.png")).getImage(), 
          new ImageIcon(getClass().getClassLoader().getResource("logo-64.png")).getImage(), 
          new ImageIcon(getClass().getClassLoader().getResource("logo-32.png")).getImage(), 
          new ImageIcon(getClass().getClassLoader().getResource("logo-16.png")).getImage())
         // Several sizes are supplied so the platform can choose the best-fitting image for each
         // place it shows the window icon.
         peer.setIconImages(seqAsJavaList(icons))  
        size = new Dimension(fc.config.frameWidth, fc.config.frameHeight)
        // Centering uses the size set just above, so it must come after the size assignment.
        centerOnScreen
        visible = true
      }

    } catch {
      case e: Exception => {
        println(s"Could not start shuck. ${e.getMessage()}")
      }
    }

  }

  /**
   * With the default null parent, the dialog is not tied to any window.
   */
  def handleException(msg: String, parent: Component = null): Unit = {
    Dialog.showMessage(parent, msg, "Shuck ERROR", Dialog.Message.Error)
  }

}
