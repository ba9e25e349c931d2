package scala.swing

import java.awt.CardLayout

/**
 * A scala.swing Panel that shows one of its named cards at a time.
 */
class CardPanel extends Panel {
  private lazy val cardLayout = new CardLayout
  override lazy val peer = new javax.swing.JPanel(cardLayout) with SuperMixin

  def add(comp: Component, name: String): Unit = peer.add(comp.peer, name)

  def show(name: String): Unit = cardLayout.show(peer, name)
}
