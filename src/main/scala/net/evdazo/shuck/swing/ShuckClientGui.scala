/*
 * Runs a Swing desktop client whose one window swaps between four cards: open, progress, error and
 * running. Startup copies the bundled example files into a folder under the user's home directory,
 * then shows the window on the open card. Opening reads the selected config on a pool thread. On
 * success it installs the resulting model in the controller panel and shows the running card. Any
 * failure writes its message to the error card, whose ok button leads back to the open card. All
 * panels share the mutable selection model `fs` and the single `cardPanel`.
 */
package net.evdazo.shuck.swing

import scala.concurrent.Future
import scala.swing.FileChooser
import scala.swing.FileChooser.Result
import scala.util.Failure
import scala.util.Success
import javax.swing.ImageIcon
import net.evdazo.shuck.chuck.ChuckHandler
import net.evdazo.shuck.ShuckUtil
import java.io.File
import javax.swing.filechooser.FileFilter
import scala.concurrent.ExecutionContext.Implicits.global
import scala.swing.Component
import scala.swing.Button
import scala.swing.CardPanel
import scala.swing.Dimension
import scala.swing.Label
import scala.swing.MainFrame
import scala.swing.MigPanel
import scala.swing.Panel
import scala.swing.ScrollPane
import scala.swing.Separator
import scala.swing.Swing
import scala.swing.SwingApplication
import scala.swing.TextArea
import scala.swing.TextField
import scala.swing.event.ButtonClicked
import javax.swing.border.EmptyBorder
import scala.swing.event.UIElementShown
import scala.swing.ToggleButton
import scala.util.Try

object ShuckClientGui extends SwingApplication {
  
  /**
   * Lies inside the examples folder that startup fills, so on a first run the open button can
   * point at an existing file. It is shown only until some selection succeeds.
   */
  val defaultFile = new File(System.getProperty("user.home"), "shuck-config/examples/melody/melody.shuck")
  /**
   * A var because each approved selection replaces it with the model returned by
   * reportSuccessfulConfig; its latest successful directory becomes the chooser's start folder.
   */
  var fs: FileSelectionModel = DefaultFileSelectionModel.createInitial("20394203482085", defaultFile)

  val defaultTitle = "Shuck-Halim"

  /**
   * The error callback and the exit callback handed in here only switch cards: to the error card
   * or back to the open card.
   */
  val shuckHalimPanel = new SchuckHalimControllerPanel(handleException, Some(exitAction))

  val openPanel = new OpenPanel
  val progressPanel = new ProgressPanel
  val errorPanel = new ErrorPanel
  val runningPanel = new RunningPanel

  /**
   * Cards are addressed by these one-letter names in every show call; with a name that is not
   * registered, Swing's CardLayout changes nothing.
   */
  val cardPanel = new CardPanel {
    add(runningPanel, "R")
    add(openPanel, "O")
    add(progressPanel, "P")
    add(errorPanel, "E")
  }

  val mainFrame = new MainFrame {
    cardPanel.show("O")
    contents = cardPanel
    title = defaultTitle
    // Loaded from the classpath root in several sizes so the platform can pick the best-fitting
    // icon for title bar, task bar and switcher.
    val icons = List(
      new ImageIcon(getClass.getClassLoader.getResource("logo-128.png")).getImage,
      new ImageIcon(getClass.getClassLoader.getResource("logo-100.png")).getImage,
      new ImageIcon(getClass.getClassLoader.getResource("logo-64.png")).getImage,
      new ImageIcon(getClass.getClassLoader.getResource("logo-32.png")).getImage,
      new ImageIcon(getClass.getClassLoader.getResource("logo-16.png")).getImage)
    // setIconImages takes a java.util.List, hence the conversion of the Scala list.
    peer.setIconImages(scala.collection.JavaConversions.seqAsJavaList(icons))
    size = new Dimension(700, 600)
    centerOnScreen()
  }

  override def startup(args: Array[String]) {
    // Copying runs before the frame becomes visible, so the example files exist by the time the
    // user can press open.
    val copier = new Resource2FileCopier(ShuckExamples.files, createExampleDir)
    copier.copyFiles
    mainFrame.visible = true
  }

  /**
   * Builds home/shuck-config/examples, creating missing levels with mkdirs. Existing folders are
   * left as they are.
   */
  private def createExampleDir: File = {
    val homeDirName = System.getProperty("user.home")
    val homeDir = new File(homeDirName)
    val confDir = new File(homeDir, "shuck-config")
    if (!confDir.exists) confDir.mkdirs
    val examplesDir = new File(confDir, "examples")
    if (!examplesDir.exists) examplesDir.mkdirs
    examplesDir
  }

  def exitAction() {
    cardPanel.show("O")
  }

  /**
   * The future runs on the global ExecutionContext. An exception from reading the config ends it
   * as a Failure, which the open button turns into the error card. Host and port are passed
   * through as typed, without checks.
   */
  def openAction(configFile: File, _host: String, _port: String): Future[ControllerPanelModel] = {
    Future {
      val fc = ShuckUtil.readFileConfig(configFile)
      val handler = new ChuckHandler {
        def path = fc.workingDirectory
        override def host = _host
        override def port = _port
      }
      ControllerPanelModel(fc.config, handler)
    }
  }

  /**
   * Ignores the file name and completes after about one second.
   */
  def closeAction(configFileName: String): Future[Unit] = {
    Future {
      Thread.sleep(1000)
    }
  }

  /**
   * Puts the message on the error card and switches to it.
   */
  def handleException(msg: String, parent: Component = null) {
    errorPanel.message =  s"$msg"
    cardPanel.show("E")
  }

  /**
   * Displays the open shuck configuration.
   */
  class OpenPanel extends MigPanel("insets 10") {

    /**
     * Evaluated once, when the panel is built; only its name is used, in the remote info text.
     */
    val ipInfo = ShuckUtil.guessLocalIp
    
    val openButton = new Button("open") {
      defaultCapable = true
      focusable = true
    }
    val selectButton = new Button("select")
    val configFileTextField = new TextField {
      editable = false
      border = new EmptyBorder(0, 0, 0, 0)
      focusable = true
      // Starts at the last successful selection, falling back to the default example config.
      val absolutePath = fs.latestSuccessful match {
        case Some(f) => f.getAbsolutePath
        case None => defaultFile.getAbsolutePath
      }
      text = absolutePath
    }

    val hostTextField = new TextField("localhost")
    val hostLabel = new Label("host")
    val portTextField = new TextField("8888")
    val portLabel = new Label("port")
    val remoteInfo = new TextField(s"host name of this computer is '${ipInfo.name}'"){
      editable = false
      border = new EmptyBorder(0, 0, 0, 0)
    }
    
    val remoteConfigButton = new ToggleButton("show"){focusable=true}

    // Must follow the field definitions above, because layoutPanel adds those fields and would
    // meet uninitialised values if called earlier.
    layoutPanel

    // The panel listens to itself so that, when shown, it can make open the window's default
    // button.
    listenTo(openButton, selectButton, remoteConfigButton, this)
    reactions += {
      case ButtonClicked(`selectButton`) => {
        // The chooser blocks on the event thread. Cancel or error comes back as a Failure and
        // lands on the error card.
        openFileSelection(fs.latestSuccessfulDirectory, OpenPanel.this) match {
          case Success(configFile: File) =>
            fs = fs.reportSuccessfulConfig(configFile)
            configFileTextField.text = fs.latestSuccessful match {
              case Some(f) => f.getAbsolutePath
              case None => ""
            }
          case Failure(ex) => {
            errorPanel.message = ex.getMessage
            cardPanel.show("E")
          }
        }
      }
      case ButtonClicked(`openButton`) => {
        // Path, host and port are read here on the event thread before the future starts. The
        // window title is derived from the config file name.
        openAction(new File(configFileTextField.text), hostTextField.text, portTextField.text) onComplete { result =>
          Swing.onEDT(result match {
            case Success(model) =>
              mainFrame.title = ShuckUtil.nameFromFileName(configFileTextField.text)
              shuckHalimPanel.model = Some(model)
              cardPanel.show("R")
            case Failure(ex) =>
              errorPanel.message = ex.getMessage
              cardPanel.show("E")
          })
        }
        // The progress card is shown as soon as the open is dispatched; the onComplete handler
        // runs on a pool thread and hands the cards to the event thread, so its running or error
        // card always comes after this one.
        cardPanel.show("P")
      }
      // The button label mirrors its state, and the whole form is rebuilt so the host and port
      // rows appear or vanish.
      case ButtonClicked(`remoteConfigButton`) => {
        if(remoteConfigButton.selected == true) {
          remoteConfigButton.text = "hide"
        } else {
          remoteConfigButton.text = "show"
        }
        layoutPanel
      }
      case x : UIElementShown => mainFrame.defaultButton = openButton
      case _ =>
    }
    
    /**
     * Clears and re-adds every component in a three-column MigLayout. The empty Panels only act as
     * vertical spacers sized by their constraints.
     */
    def layoutPanel: Unit = {
      removeAll

      add(new Panel {
      }, "wrap, w max, h 20:50:50, span 3")

      add(new Label("shuck config"), "")
      add(configFileTextField, "w max, growx")
      add(selectButton, "w 100:100:100, wrap")

      add(new Panel {
      }, "wrap, w max, h 40:40:40, span 3")
      add(new Separator {
      }, "wrap, w max, h 10:10:10, span 3")
      
      // Expanded form: host row with the toggle, port row, a spacer, then the host-name hint
      // spanning two columns.
      if(remoteConfigButton.selected==true) {
        add(hostLabel, "")
        add(hostTextField, "w 10:200:200")
        add(remoteConfigButton, "w 100:100:100, wrap")
        add(portLabel, "")
        add(portTextField, "w 10:200:200, wrap")
        add(new Panel {
        }, "wrap, w max, h 20:50:50, span 3")
        add(new Label(""), "")
        add(remoteInfo, "w max, wrap, growx, span 2")
      } else {
        add(new Label("details ..."), "span 2")
        add(remoteConfigButton, "w 100:100:100, wrap")
      }

      add(new Panel {
      }, "wrap, w max, h max, span 3")

      add(openButton, "w 100, span 3, align right")
    }

    /**
     * Opens a file selection dialog and returns that file.
     */
    def openFileSelection(startDirectory: File, parent: Component): Try[File] = {
      // The path suffix test has no dot, so it accepts "melody.shuck" and also a name like
      // "fooshuck". Directories always pass so the user can navigate.
      val chooser = new FileChooser(startDirectory)
      chooser.fileFilter = new FileFilter {
        override def accept(pathname: File) = pathname.isDirectory || pathname.getAbsolutePath.endsWith("shuck")
        override def getDescription(): String = "shuck configuration *.shuck"
      }
      val result = chooser.showOpenDialog(parent)
      // Only Approve yields a Success. Both other results become a Failure whose message reaches
      // the error card.
      result match {
        case Result.Approve => Success(chooser.selectedFile)
        case Result.Error => Failure(new IllegalStateException("An unknown error occured during file selection"))
        case Result.Cancel => Failure(new IllegalStateException("File selection was canceled by the user"))
      }
    }

  }

  class ProgressPanel extends MigPanel {
    add(new Label("progressing..."))
  }

  /**
   * Displays the actual running configuration.
   */
  class RunningPanel extends MigPanel("insets 0") {

    
    // The controller panel fills the whole card, with no insets.
    add(shuckHalimPanel, "w 100:max:max, h 100%:max:max, wrap")

    listenTo(this)
    reactions += {
      // Clears the default button, so Enter on this card no longer triggers the open button.
      case x : UIElementShown => mainFrame.defaultButton = None
    }
  }

  /**
   * Displays an exception
   */
  class ErrorPanel extends MigPanel {

    val okButton = new Button("ok")

    val errorText = new TextArea("ERROR"){
      editable = false
      // Takes its background from a fresh Panel so the read-only text blends into the card.
      background = (new Panel{}).background
      border = new EmptyBorder(10, 10, 10, 10)
    }

    /**
     * Together with the getter below, this allows the errorPanel.message = text syntax used across
     * the object.
     */
    def message_=(txt: String) {
      errorText.text = txt
    }
    
    def message = errorText.text
    
    // Long messages wrap even inside one word, and the scroll pane handles any overflow.
    errorText.wordWrap = true
    errorText.charWrap = true
    add(new ScrollPane(errorText){
      border = new EmptyBorder(0, 0, 0, 0)
    }, "wrap, w max, h max")
    add(okButton, "w 100, align right")

    listenTo(okButton, this)
    reactions += {
      // Returns to the open card, where the previous selection is still in place.
      case ButtonClicked(`okButton`) => cardPanel.show("O")
      case x : UIElementShown => mainFrame.defaultButton = okButton
    }

  }

}

/**
 * The example files that ShuckClientGui copies from the classpath on startup.
 */
object ShuckExamples {
  /**
   * Each entry names a subdirectory under the examples folder and a file name; only the wav
   * entries pass true as a third argument.
   */
  val files = List(
    FileDesc("melody", "melody.ck"),
    FileDesc("melody", "percussion.ck"),
    FileDesc("melody", "melody.shuck"),
    FileDesc("otf", "otf_01.ck"),
    FileDesc("otf", "otf_02.ck"),
    FileDesc("otf", "otf_03.ck"),
    FileDesc("otf", "otf_04.ck"),
    FileDesc("otf", "otf_05.ck"),
    FileDesc("otf", "otf_06.ck"),
    FileDesc("otf", "otf_07.ck"),
    FileDesc("otf/data", "hihat-open.wav", true),
    FileDesc("otf/data", "hihat.wav", true),
    FileDesc("otf/data", "kick.wav", true),
    FileDesc("otf/data", "snare.wav", true),
    FileDesc("otf/data", "snare-chili.wav", true),
    FileDesc("otf/data", "snare-hop.wav", true),
    FileDesc("otf", "otf.shuck"),
    FileDesc("saxoflutes", "inst.ck"),
    FileDesc("saxoflutes", "pfast.ck"),
    FileDesc("saxoflutes", "pslow.ck"),
    FileDesc("saxoflutes", "saxoflutes.shuck"),
    FileDesc("triade", "triad.ck"),
    FileDesc("triade", "triad.shuck"))
}
