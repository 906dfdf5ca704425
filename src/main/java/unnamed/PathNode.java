package unnamed;

import java.util.Vector;

// A node of the A* search (GameState.findPath)
public abstract class PathNode {
	PathNode pathParent;
	int costFromStart;
	int estimatedCostToGoal;

	public int getCost() {
		return this.costFromStart + this.estimatedCostToGoal;
	}

	public abstract int distanceTo(PathNode other);

	public abstract Vector getNeighbors();

	public abstract int estimate(PathNode target);
}
