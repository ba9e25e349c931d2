/*
 * Implements ShuckConfigParser by handing each input to a fresh SimpleConfigParser.
 */
package net.evdazo.shuck

class DefaultShuckConfigParser extends ShuckConfigParser {

  override def parse(input: String): ShuckConfig = (new SimpleConfigParser).parse(input)
}
