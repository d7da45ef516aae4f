package unnamed;

import javax.microedition.lcdui.Image;

/** A fixed object of the world (scenery, a gate, an asteroid): a node with a plain body. */
public class Entity extends Actor {

	/** Billboard image of an entity drawn as a sprite (Ship). */
	Image sprite;

	/** Group node of an entity made of several models (Ship). */
	Scene scene;

	Vector3 tmp = new Vector3();

	Vector3 matrix = new Vector3();

	Vector3 pose = new Vector3();

	public Entity(int id, Model model, int x, int y, int z) {
		// Each entity gets a Body of its own, built with the same fixed values.
		super(id, new Body(1000.0F, 1, 0, 0, 0), model, x, y, z);
		// Entities are never fitted with guns.
		this.getsGuns = false;
	}
}
