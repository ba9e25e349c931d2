/*
 * Parses a line-based text configuration into a ShuckConfig. The regex-combinator grammar first
 * strips line comments, then reads leading properties and then patches into SimpleConf case
 * classes. SimpleConfigParser wraps that result in anonymous ShuckConfig, ShuckDimension and
 * ShuckInstance objects whose defs recompute from the parsed data on each call. Each patch is a
 * top-level instance, and its parameter lines form a chain of nested dimensions in which every
 * value of one parameter leads to the next parameter.
 */
package net.evdazo.shuck

import scala.util.parsing.combinator._
import java.awt.Color

class SimpleConfigParser extends ShuckConfigParser {

  def parse(input: String): ShuckConfig = {
    object P extends SimpleConfigRegexParser
    val sc = P.parse(input)
    object C {
      def convert(sc: SimpleConf) = new ShuckConfig {
        // Property names match case-insensitively and only the first match counts; with no match
        // the description is the empty string.
        def description = sc.props.filter(_.name.equalsIgnoreCase("description")) match {
          case List() => ""
          case p :: ps => p.value.trim()
        }
        def color = sc.props.filter(_.name.equalsIgnoreCase("color")) match {
          case List() => Color.WHITE
          // Color.decode throws NumberFormatException when the value is not a decimal, hex or
          // octal integer.
          case p :: ps => Color.decode(p.value)
        }
        // Defaults are 400 high and 500 wide; a non-numeric value makes toInt throw.
        def frameHeight = sc.props.filter(_.name.equalsIgnoreCase("height")) match {
          case List() => 400
          case p :: ps => p.value.toInt
        }
        def frameWidth = sc.props.filter(_.name.equalsIgnoreCase("width")) match {
          case List() => 500
          case p :: ps => p.value.toInt
        }
        def dimension = new ShuckDimension {
          def description = ""
          def instances = sc.patches.map(p => instanceFromPatch(p))
          def depth = 0
        }
      }
      def instanceFromPatch(p: Patch): ShuckInstance = new ShuckInstance {
        def description: String = p.desc
        def value: String = p.value
        def durationSeconds: Option[Int] = p.dur
        // The inner p shadows the patch and is the first Param. With params A(x|y) then B(1|2), A
        // gets depth 1, and both x and y lead to B at depth 2, whose values end the chain.
        def nextDimension: Option[ShuckDimension] = p.params match {
          case List() => None
          case p :: ps => Some(new ShuckDimension {
            def description: String = p.desc
            def instances: List[ShuckInstance] = p.values.map(v => instanceFromValue(v, ps, 2))
            def depth: Int = 1
          })
        }
      }
      def instanceFromValue(v: Paramval, params: List[Param], level: Int): ShuckInstance = new ShuckInstance {
        def description: String = v.desc
        def value: String = v.value
        def durationSeconds: Option[Int] = v.dur
        def nextDimension: Option[ShuckDimension] = params match {
          case List() => None
          case p :: ps => Some(new ShuckDimension {
            def description: String = p.desc
            def instances: List[ShuckInstance] = p.values.map(x => instanceFromValue(x, ps, level + 1))
            def depth: Int = level
          })
        }
      }
    }
    C.convert(sc)
  }

}

case class Paramval(desc: String, value: String, dur: Option[Int])
case class Param(desc: String, values: List[Paramval])
case class Patch(desc: String, value: String, dur: Option[Int], params: List[Param])

case class Propval(name: String, value: String)

case class SimpleConf(props: List[Propval], patches: List[Patch])

trait SimpleConfigRegexParser extends RegexParsers {

  /**
   * Only tabs and spaces are skipped, so newlines stay significant and separate patches from their
   * parameter lines.
   */
  protected override val whiteSpace = """[\t ]+""".r

  def parse(input: String): SimpleConf = {
    // Any result other than Success, whether Failure or Error, becomes an exception that includes
    // the parser message.
    parseAll(pSimpleConf, ShuckUtil.removeLineComments(input)) match {
      case Success(re, in) => re
      case x => throw new IllegalStateException("Could not parse simple shuck configuration. " + x)
    }
  }

  def pSimpleConf: Parser[SimpleConf] = rep(pProp) ~ pPatches ^^ {
    case c ~ p => SimpleConf(c, p)
  }

  /**
   * pPatch2 is tried first because pPatch1 matches its prefix; in the other order a patch would
   * stop at its value and leave its parameter lines unattached.
   */
  def pPatches: Parser[List[Patch]] = rep(pPatch2 | pPatch1)

  def pPatch1: Parser[Patch] = """\s*""".r ~ pValue ^^ {
    case x ~ pvalue => Patch(pvalue.desc, pvalue.value, pvalue.dur, List())
  }

  def pPatch2: Parser[Patch] = """\s*""".r ~ pValue ~ "\n" ~ pParams ^^ {
    case x ~ pvalue ~ nl ~ params => Patch(pvalue.desc, pvalue.value, pvalue.dur, params)
  }
  
  def pParams: Parser[List[Param]] = rep(pParam1 | pParam0)

  /**
   * The trailing regex consumes spaces and an optional newline, so consecutive parameter lines
   * chain.
   */
  def pParam0: Parser[Param] = pName ~ "(" ~ pValues ~ """\)\s*\n?""".r ^^ {
    case desc ~ p ~ values ~ x => Param(desc, values)
  }

  def pParam1: Parser[Param] = "(" ~ pValues ~ """\)\s*\n?""".r ^^ {
    case p ~ values ~ x => Param("", values)
  }

  def pValues: Parser[List[Paramval]] = rep1sep(pValue, "|")

  /**
   * Longer forms come first because alternation keeps the first success. "x:Label:30" fails
   * pValue3a, which needs "::", then pValue3 gives desc Label, value x, 30 seconds. "x::30" gives
   * desc and value x.
   */
  def pValue: Parser[Paramval] = pValue3a | pValue3 | pValue4 | pValue2 | pValue1a | pValue1b | pValue1
  
  def pValue1: Parser[Paramval] = pName ^^ { case name => Paramval(name, name, None) }

  def pValue1a: Parser[Paramval] = pName ~ ":" ~ ":" ^^ { 
    case value ~ c ~ c1 => Paramval(value, value, None) 
  }

  def pValue1b: Parser[Paramval] = pName ~ ":" ^^ { 
    case value ~ c => Paramval(value, value, None) 
  }
  
  def pValue2: Parser[Paramval] = pName ~ ":" ~ pName ^^ { 
    case value ~ c ~ desc => Paramval(desc, value, None) 
  }
    
  def pValue3: Parser[Paramval] = pName ~ ":" ~ pName ~ ":" ~ pName ^^ { 
    case value ~ c ~ desc ~ c1 ~ dur => Paramval(desc, value, Some(dur.toInt)) 
  }
  
  def pValue3a: Parser[Paramval] = pName ~ ":" ~ ":" ~ pName ^^ { 
    case value ~ c ~ c1 ~ dur => Paramval(value, value, Some(dur.toInt)) 
  }
  
  def pValue4: Parser[Paramval] = pName ~ ":" ~ pName ~ ":" ^^ { 
    case value ~ c ~ desc ~ c1 => Paramval(desc, value, None) 
  }
  
  def pName: Parser[String] = pNameQuoted | pNameSimple

  /**
   * Stops at a colon, newline, parenthesis, pipe or caret, and trims the result.
   */
  def pNameSimple: Parser[String] = """[^:^\n^\(^\)^|]+""".r ^^ { case s => s.trim() }

  /**
   * Quoted names may contain those separators and are not trimmed.
   */
  def pNameQuoted: Parser[String] = "'" ~ """[^']+""".r ~ "'" ^^ {
    case q1 ~ s ~ q2 => s
  }

  /**
   * Keywords match here only in lower case, and because properties are parsed before patches, a
   * patch line starting with one is read as a property.
   */
  def pProp: Parser[Propval] = """color|width|height|description""".r ~ ":" ~ pName ~ """\s*\n?""".r ^^ {
    case name ~ c ~ value ~ rest => Propval(name, value)
  }

}
