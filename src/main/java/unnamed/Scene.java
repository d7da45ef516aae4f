package unnamed;

/**
 * A group node of the 3D scene: a position, orientation and scale in its parent, models drawn with it,
 * and attached child nodes. refresh() works out where the node lies in the world.
 */
public class Scene {

	int x;

	int y;

	int z;

	final Orientation orientation = new Orientation();

	/**
	 * 4096 stands for 1.0, the same 12-bit fixed point the orientation math shifts by.
	 */
	private int scaleX = 4096;

	private int scaleY = 4096;

	private int scaleZ = 4096;

	private boolean visible = true;

	private Scene parent;

	private Scene[] children = new Scene[0];

	private Model[] models = new Model[0];

	/** The node's place in the world, as of the last refresh. */
	int worldX;

	int worldY;

	int worldZ;

	final Orientation worldOrientation = new Orientation();

	public final void add(Model model) {
		// Each add copies into a new array, so an array taken from getModels earlier does not see
		// the new model.
		Model[] grown = new Model[models.length + 1];
		System.arraycopy(models, 0, grown, 0, models.length);
		grown[models.length] = model;
		models = grown;
	}

	public final void attach(Scene child) {
		Scene[] grown = new Scene[children.length + 1];
		System.arraycopy(children, 0, grown, 0, children.length);
		grown[children.length] = child;
		children = grown;
		// From the next refresh on, the child's world place follows this node.
		child.parent = this;
	}

	public final void setPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void setPosition(Vector3 position) {
		setPosition(position.x, position.y, position.z);
	}

	/** A new vector holding the position. */
	public final Vector3 getPosition() {
		return new Vector3(x, y, z);
	}

	public final void setRotation(int pitch, int yaw, int roll) {
		orientation.setEuler(pitch, yaw, roll);
	}

	/** Sets the orientation from its three axes (fixed-point directions). */
	public final void apply(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis) {
		orientation.setAxes(xAxis, yAxis, zAxis);
	}

	public final void setScale(int sx, int sy, int sz) {
		scaleX = sx;
		scaleY = sy;
		scaleZ = sz;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	final boolean isVisible() {
		return visible;
	}

	final Model[] getModels() {
		return models;
	}

	/** Works out the node's world place from its parent's; with children true, theirs too. */
	public final void refresh(boolean children) {
		if (parent == null) {
			worldX = x;
			worldY = y;
			worldZ = z;
			worldOrientation.set(orientation);
		} else {
			// The local position is turned by the parent's world orientation and then offset by
			// its world position. This reads the parent's last refresh, so a child refreshed alone
			// lags a parent that moved.
			Vector3 p = new Vector3(x, y, z);
			parent.worldOrientation.apply(p);
			worldX = parent.worldX + p.x;
			worldY = parent.worldY + p.y;
			worldZ = parent.worldZ + p.z;
			// Parent first, then local, so the node turns within its parent's frame.
			worldOrientation.multiply(parent.worldOrientation, orientation);
		}
		if (children) {
			for (int i = 0; i < this.children.length; i++) {
				this.children[i].refresh(true);
			}
		}
	}
}
