/*
 * Path-search node for one grid cell. Cost and heuristic are both Manhattan distance in col/row
 * units. Neighbours are looked up through the map's nodeAt, one step size away in each of four
 * directions.
 */
package unnamed;

import java.util.Vector;

// Tile-based pathfinding node
public final class GridNode extends PathNode {
	/**
	 * One Vector is reused per node, so a caller must copy the result before asking the same node
	 * again.
	 */
	private Vector neighbors;
	private GameState map;
	public short col;
	public short row;

	public GridNode(final GameState map, final short col, final short row) {
		this.neighbors = new Vector();
		this.map = map;
		this.col = col;
		this.row = row;
	}

	@Override
	public final int distanceTo(final PathNode other) {
		final GridNode gridOther = (GridNode) other;
		// Example: from (2,3) to (5,1) gives 3 + 2 = 5. other must be a GridNode, or the cast
		// throws.
		return Math.abs(gridOther.col - this.col) + Math.abs(gridOther.row - this.row);
	}

	/**
	 * Checks cardinal neighbors (Up, Down, Left, Right) using the map's step sizes.
	 */
	@Override
	public final Vector getNeighbors() {
		// Cleared first so stale neighbours from an earlier call are dropped; a null from nodeAt
		// adds nothing.
		this.neighbors.removeAllElements();
		GridNode n;
		
		// Up
		n = this.map.nodeAt(this.col, this.row - this.map.stepY);
		if (n != null) {
            this.neighbors.addElement(n);
        }
		
		// Down
		n = this.map.nodeAt(this.col, this.row + this.map.stepY);
		if (n != null) {
            this.neighbors.addElement(n);
        }
		
		// Left
		n = this.map.nodeAt(this.col - this.map.stepX, this.row);
		if (n != null) {
            this.neighbors.addElement(n);
        }
		
		// Right
		n = this.map.nodeAt(this.col + this.map.stepX, this.row);
		if (n != null) {
            this.neighbors.addElement(n);
        }
		
		return this.neighbors;
	}

	@Override
	public final int estimate(final PathNode target) {
		final GridNode targetGrid = (GridNode) target;
		// Same formula as distanceTo.
		return Math.abs(targetGrid.col - this.col) + Math.abs(targetGrid.row - this.row);
	}
}
