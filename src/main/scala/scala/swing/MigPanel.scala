package scala.swing

import net.miginfocom.swing.MigLayout

/**
 * A scala.swing Panel laid out by MigLayout; constraints are MigLayout's strings.
 */
class MigPanel(layoutConstraints: String = "") extends Panel {
  override lazy val peer = new javax.swing.JPanel(new MigLayout(layoutConstraints)) with SuperMixin

  def add(comp: Component): Unit = peer.add(comp.peer)

  def add(comp: Component, constraints: String): Unit = peer.add(comp.peer, constraints)

  def removeAll: Unit = {
    peer.removeAll()
    peer.revalidate()
    peer.repaint()
  }
}
