package unnamed;

import java.util.Vector;

// A simple priority queue helper for pathfinding nodes
public final class NodeQueue extends Vector {
	/**
	 * Keeps the list in ascending cost order. A node with equal cost goes before the existing
	 * ones.
	 */
	public final void addSorted(final PathNode node) {
		for (int i = 0; i < this.size(); ++i) {
			if (node.getCost() - ((PathNode)this.elementAt(i)).getCost() <= 0) {
				this.insertElementAt(node, i);
				return;
			}
		}
		super.addElement(node);
	}
}
