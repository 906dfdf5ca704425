/*
 * Moves an actor toward a target read from a stream, either along a grid path (type 0) or in a
 * straight line (type 1). setup plans the trip once, move updates x and y from the accumulated
 * elapsed time, and isArrived clears the plan once the end is reached so that the next setup plans
 * afresh.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class Mover extends Action {
	private int dy;
	private int dx;
	private double length;
	private int startY;
	private int startX;
	private long elapsed;
	public double x = 0.0D;
	public double y = 0.0D;
	public short targetY;
	private short targetX;
	private Vector path;
	public byte type;
	private int pathIndex = 0;
	public byte direction;

	public Mover(DataInputStream fin) {
		try {
			// Stream order is target x, target y, then type; on a read error the remaining fields
			// keep their defaults.
			this.targetX = fin.readShort();
			this.targetY = fin.readShort();
			this.type = fin.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setup(GameState gameState, int startX, int startY,
			int targetY) {
		boolean configured = false;
		// An existing path or a nonzero length means a trip is already planned, so later calls
		// keep it until isArrived clears it.
		if (this.type == 0) {
			if (this.path != null) {
				configured = true;
			}
		} else if ((this.type == 1) && (this.length != 0.0D)) {
			configured = true;
		}

		if (!configured) {
			this.startX = startX;
			this.startY = startY;

			if (this.type == 0) {
				GridNode sourceNode = gameState.nodeAt(startX, startY);
				// The targetY argument, not the stored field, sets the destination row.
				GridNode destNode = gameState.nodeAt(this.targetX, targetY);
				this.path = gameState.findPath(sourceNode, destNode);
			} else if (this.type == 1) {
				this.dx = (this.targetX - startX);
				this.dy = (targetY - startY);
				this.length = Math
						.sqrt(this.dx * this.dx + this.dy * this.dy);
			}
		}
	}

	public final void move(GameState gameState, int speed, long delta) {
		this.elapsed += delta;
		if ((this.type == 0) && (this.pathIndex + 1 < this.path.size())) {
			GridNode curNode = (GridNode) this.path.elementAt(this.pathIndex);
			GridNode nextNode = (GridNode) this.path
					.elementAt(this.pathIndex + 1);
			this.direction = ((byte) -1);
			if (nextNode.col - curNode.col > 0) {
				this.direction = ((byte) 3);
			} else if (nextNode.col - curNode.col < 0) {
				this.direction = ((byte) 2);
			} else if (nextNode.row - curNode.row > 0) {
				this.direction = ((byte) 1);
			} else if (nextNode.row - curNode.row < 0) {
				this.direction = ((byte) 0);
			}

			this.dx = (nextNode.col - curNode.col);
			this.dy = (nextNode.row - curNode.row);
			this.x = (curNode.col + this.dx * speed * this.elapsed
					/ (1000 * gameState.tileWidth));
			this.y = (curNode.row + this.dy * speed * this.elapsed
					/ (1000 * gameState.tileHeight));
			// A step ends once the distance covered reaches one tile along the axis moved; elapsed
			// restarts at zero, dropping any overshoot.
			if (speed * this.elapsed >= 1000 * (this.dx != 0 ? gameState.tileWidth : gameState.tileHeight)) {
				this.pathIndex += 1;
				this.elapsed = 0L;
			}
		} else if (this.type == 1) {
			// With dx 30, dy 40, length 50 and speed 100, 250 ms gives x = startX +
			// 30*100*250/50000 = startX + 15.
			this.x = (this.startX + this.dx * speed * this.elapsed
					/ (1000.0D * this.length));
			this.y = (this.startY + this.dy * speed * this.elapsed
					/ (1000.0D * this.length));
		}
	}

	public final boolean isArrived(int speed) {
		boolean arrived = false;
		if (this.type == 0) {
			if ((this.path.size() <= 1)
					|| (this.pathIndex == this.path.size() - 1))
				arrived = true;
		} else if (this.type == 1) {
			// Uses the same timing as move: the example above arrives once 100 * elapsed reaches
			// 50000, after 500 ms.
			if (speed * this.elapsed >= 1000.0D * this.length)
				arrived = true;
		}

		if (arrived) {
			this.length = 0.0D;
			this.elapsed = 0L;
			this.x = 0.0D;
			this.y = 0.0D;
			this.startX = 0;
			this.startY = 0;
			this.path = null;
			this.pathIndex = 0;
		}
		return arrived;
	}
}
