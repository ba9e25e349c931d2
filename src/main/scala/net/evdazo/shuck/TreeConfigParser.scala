package net.evdazo.shuck

import scala.util.parsing.combinator._
import java.awt.Color

/**
 * Reads a prefix tree as shown by the example below
 *
 * The example consists of 3 dimensions d1, d2 and d3.
 * Instances connect dimensions to other dimensions.
 * An instance is printed after its dimension.
 * Though the structure starts at dimension d1 it d1 is
 * reacheable only from the i4 instance.
 *
 * d1
 * |--i4
 * d2
 * |--i1
 * |  |--i4
 * |  d1
 * |  |--i4
 * |  |  d2
 * |  |  |--i1
 * |  |  |  |--i4
 * |  |  |--i2   <------+
 * |  |--i2             |
 * |  d3                |
 * |--i2                |
 * ^                    |
 * |--i3                |
 * d3                   |
 * |--i3                |
 * d2                   |
 * |--i2----------------+
 */
class TreeConfigParser extends RegexParsers with ShuckConfigParser {

  /**
   *
   * Parses the given shuck configuration definition into a ShuckConfig object
   *
   * @param input The input containing the configuration in the shuck format
   * @return The config object if the config string was parsable.
   *         @throws IllegalArgumentException if the config def could no be parsed
   */
  def parse(input: String): ShuckConfig = {

    /**
     * The functionality to assemble the parser elements into a proper shuck config object.
     *
     * Also do needed checks on consistency and completness.
     *
     * @param elems The parser elements.
     * @return The shuck configuration defined by the parser elements.
     */
    def stickTogether(elems: List[ConfigElem]): ShuckConfig = {

      /**
       * Checks whether the dimension contains recursions between own instances and dimension.
       *
       * The routine walks through all following dimensions. Creating a dimension deeper than
       * some MAX bails out with an IllegalStateException.
       *
       * @param dim The dimension to check
       */
      def checkRecursion(dim: ShuckDimension): Unit = {
        dim.instances.foreach{d =>
          d.nextDimension match {
            case Some(dd) => checkRecursion(dd)
            case None =>
          }
        }
      }

      var icoll = new InfoCollector
      val sc = new ShuckConfig {
        val description: String = Sticker.stickDescription(elems, icoll)
        val frameWidth: Int = Sticker.stickFrameWidth(elems, icoll)
        val frameHeight: Int = Sticker.stickFrameHeight(elems, icoll)
        val color: Color = Sticker.stickColor(elems, icoll)
        val dimension: ShuckDimension = DimensionSticker.stickDimensions(elems, icoll)
      }
      checkRecursion(sc.dimension)
      sc
    }

    parseAll(config, ShuckUtil.removeLineComments(input)) match {
      case Success(r, _) => stickTogether(r)
      case x => throw new IllegalArgumentException(x.toString)
    }
  }

  protected trait ConfigElem

  /** The parser element for the description */
  protected case class PDescription(value: String) extends ConfigElem

  /** The parser element for the width of a frame */
  protected case class PFrameWidth(value: Int) extends ConfigElem

  /** The parser element for the height of a frame */
  protected case class PFrameHeight(value: Int) extends ConfigElem

  /** The parser element for the color of the background */
  protected case class PColor(value: Color) extends ConfigElem

  /**
   * The parser element for a shuck instance.
   *
   * @param value The value of the instance
   * @param desc  A description of the instance
   * @param time  The optional duration of the instance
   * @param dimName The optional name of the dimension this instance points to.
   */
  protected case class PInst(value: String, desc: String, time: Option[Int], dimName: Option[String])

  /**
   * The parser element for a shuck dimension.
   *
   * @param name The name of the dimension
   * @param desc A description of the dimension
   * @param instList The list of instances this dimension offers.
   */
  protected trait PDim {
    def name: String
    def desc: String
    def instList: List[PInst]
  }

  /**
   * The parser element for a shuck dimension.
   *
   * @param name The name of the dimension
   * @param desc A description of the dimension
   * @param instList The list of instances this dimension offers.
   */
  protected case class POrdDim(name: String, desc: String, instList: List[PInst]) extends ConfigElem with PDim

  /**
   * The parser element for a shuck start dimension.
   *
   * @param name The name of the dimension
   * @param desc A description of the dimension
   * @param instList The list of instances this dimension offers.
   */
  protected case class PStartDim(name: String, desc: String, instList: List[PInst]) extends ConfigElem with PDim

  /** The parser element for whitespace between other elements */
  protected case class PFill() extends ConfigElem

  override val skipWhitespace: Boolean = false

  /**
   * The base element of the config parser into which all other parser elements are nested.
   */
  protected def config: Parser[List[ConfigElem]] = rep(description | frameWidth | frameHeight | color | dim | startDim | fill)

  /** The parser for whitespace between the config elements */
  protected def fill: Parser[PFill] = """\s+""".r ^^^ PFill()

  /** The parser for the description definition */
  protected def description: Parser[PDescription] = "description" ~ """\s*=\s*""".r ~ quotedString ^^ {case _ ~ _ ~ d => PDescription(d)}

  /** The parser for the frame width definition */
  protected def frameWidth: Parser[PFrameWidth] = "frameWidth" ~ """\s*=\s*""".r ~ """\s*\d+\s*""".r ^^ {case _ ~ _ ~ p => PFrameWidth(p.trim.toInt)}

  /** The parser for the frame height definition */
  protected def frameHeight: Parser[PFrameHeight] = "frameHeight" ~ """\s*=\s*""".r ~ """\s*\d+\s*""".r ^^ {case _ ~ _ ~ p => PFrameHeight(p.trim.toInt) }

  /** The parser for the color definition */
  protected def color: Parser[PColor] = "color" ~ """\s*=\s*""".r ~ """\s*[a-f0-9]+\s*""".r ^^ {case _ ~ _ ~ p => PColor(Color.decode("#" + p.trim)) }

  /** The parser for an single shuck instance definition */
  protected def inst: Parser[PInst] = """\s*\(\s*""".r ~ quotedString ~ """\s*+""".r ~ quotedString ~ """\s+""".r ~ intOption ~ """\s+""".r ~ symOption ~ """\s*\)\s*""".r ^^ {
    case _ ~ v ~ _ ~ d ~ _ ~ dur ~ _ ~ dn ~ _ => PInst(v, d, dur, dn)
  }

  /** Either '_' for no value or a number */
  protected def intOption: Parser[Option[Int]] = intOptionNone | intOptionSome

  protected def intOptionNone: Parser[Option[Int]] = "_" ^^^ None

  protected def intOptionSome: Parser[Option[Int]] = """\d+""".r ^^ {i => Some(i.toInt)}

  /** Either '_' for no value or a symbol */
  protected def symOption: Parser[Option[String]] = symOptionNone | symOptionSome

  protected def symOptionNone: Parser[Option[String]] = "_" ^^^ None

  protected def symOptionSome: Parser[Option[String]] = """[a-z]\w*""".r ^^ {s => Some(s)}

  /** Helper parser to match an explicit quoted string */
  protected def quotedString: Parser[String] = "\"" ~ """[[^"]|\s]*""".r ~ "\"" ^^ {case _ ~ s ~ _ => s}

  /** Helper parser to match everything up to the next quote. Leading and trailing whitespaces are excluded from the result */
  protected def sym: Parser[String] = """[[^"]|\s]*""".r ^^ {s => s.trim}

  /** The parser for an single shuck dimension definition */
  protected def dim: Parser[POrdDim] = """\s*dim\s+""".r ~ sym ~ """\s*""".r ~ quotedString ~ """\s*\[\s*""".r ~ rep(inst) ~ "]".r ^^ {
    case _ ~ n ~ _~ d ~ _ ~ il ~ _ => POrdDim(n, d, il)
  }

  /** The parser for an single shuck start dimension definition */
  protected def startDim: Parser[PStartDim] = """\s*start_dim\s+""".r ~ sym ~ """\s*""".r ~ quotedString ~ """\s*\[\s*""".r ~ rep(inst) ~ "]".r ^^ {
    case _ ~ n ~ _~ d ~ _~ il ~ _ => PStartDim(n, d, il)
  }

  /** A simple utility class that is used to collect the information about sticking problems during the transformation */
  protected class InfoCollector {
    var infos: List[String] = Nil
    def add(info: String): Unit = infos = info :: infos
  }

  protected case class StickingFailure(errorMessage : String) extends RuntimeException(errorMessage)

  /** Implements the transformation of the parser elements to a proper shuck config */
  protected object Sticker {

    def stickDescription(elems: List[ConfigElem], icoll: InfoCollector): String = {
      def f(es: List[ConfigElem]): List[PDescription] = es match {
        case Nil => Nil
        case (e: PDescription) :: r => e :: f(r)
        case _ :: r => f(r)
      }
      f(elems) match {
        case Nil =>
          icoll.add("No description 'description=...' defined. Using default description ''")
          ""
        case e :: Nil => e.value
        case e :: es =>
          icoll.add("More than one description 'description=...' defined'")
          e.value
      }
    }

    def stickFrameWidth(elems: List[ConfigElem], icoll: InfoCollector): Int = {
      def f(es: List[ConfigElem]): List[PFrameWidth] = es match {
        case Nil => Nil
        case (e: PFrameWidth) :: r => e :: f(r)
        case _ :: r => f(r)
      }
      f(elems) match {
        case Nil =>
          icoll.add("No frame width 'frameWidth=...' defined. Using default frame width 500px")
          500
        case e :: Nil => e.value
        case e :: es =>
          icoll.add("More than one frame width 'frameWidth=...' defined'")
          e.value
      }
    }

    def stickFrameHeight(elems: List[ConfigElem], icoll: InfoCollector): Int = {
      def f(es: List[ConfigElem]): List[PFrameHeight] = es match {
        case Nil => Nil
        case (e: PFrameHeight) :: r => e :: f(r)
        case _ :: r => f(r)
      }
      f(elems) match {
        case Nil =>
          icoll.add("No frame height 'frameHeight=...' defined. Using default frame height 500px")
          500
        case e :: Nil => e.value
        case e :: es =>
          icoll.add("More than one frame height 'frameHeight=...' defined'")
          e.value
      }
    }

    def stickColor(elems: List[ConfigElem], icoll: InfoCollector): Color = {
      def f(es: List[ConfigElem]): List[PColor] = es match {
        case Nil => Nil
        case (e: PColor) :: r => e :: f(r)
        case _ :: r => f(r)
      }
      f(elems) match {
        case Nil =>
          icoll.add("No background color 'color=...' defined. Using default color")
          Color.YELLOW
        case e :: Nil => e.value
        case e :: es =>
          icoll.add("More than one background color 'color=...' defined'")
          e.value
      }
    }

  }

  /** Implements the transformation of the parser elements of the dimension definitions to proper shuck dimensions */
  protected object DimensionSticker {

    def stickDimensions(elems: List[ConfigElem], icoll: InfoCollector): ShuckDimension = {

      def fDim(es: List[ConfigElem]): List[POrdDim] = es match {
        case Nil => Nil
        case (d: POrdDim) :: r => d :: fDim(r)
        case _ :: r => fDim(r)
      }

      def fStartDim(es: List[ConfigElem]): List[PStartDim] = es match {
        case Nil => Nil
        case (d: PStartDim) :: r => d :: fStartDim(r)
        case _ :: r => fStartDim(r)
      }

      def makeInstReal(inst: PInst, dm: Map[String, PDim], _depth: Int): ShuckInstance = new ShuckInstance {
        val value: String = inst.value
        val description: String = inst.desc
        val durationSeconds: Option[Int] = inst.time
        val nextDimension = inst.dimName match {
          case None => None
          case Some(name) => Some(makeDimReal(dm(name), dm, _depth+1))
        }
      }

      def makeDimReal(dim: PDim, dm: Map[String, PDim], _depth: Int): ShuckDimension = {
        val MAX_DEPTH = 100
        if(_depth > MAX_DEPTH) {
          throw new IllegalStateException(s"Recursion in shuck config. Depth > $MAX_DEPTH")
        }
        new ShuckDimension {
          def description: String = dim.desc
          def instances: List[ShuckInstance] = dim.instList.map(i => makeInstReal(i, dm, depth))
          def depth: Int = _depth
        }
      }

      fStartDim(elems) match {
        case Nil => throw StickingFailure("No start dimension 'start_dimension=...' defined")
        case ds :: Nil =>
          val dimMap: Map[String, PDim] = (ds :: fDim(elems)).map(d => (d.name, d)).toMap
          makeDimReal(ds, dimMap, 0)
        case ds :: dss => throw StickingFailure("More than one start dimension 'start_dimension=...' defined")
      }

    }

  }

}
