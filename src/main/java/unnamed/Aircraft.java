package unnamed;

/**
 * A capital ship (spawn category 1, hull variants 13 to 15). Its hit volume is a set of zones carried
 * along with it. Without a strike role it keeps to its course and leaves the fighting to its guns.
 */
public final class Aircraft extends Structure {

	private Zone[] shields = new Zone[0];

	private boolean strike = true;

	public Aircraft(int variant, int unitClass, Body body, Model model, int x, int y, int z) {
		super(variant, unitClass, body, model, x, y, z);
	}

	public final void setShields(Zone[] shields) {
		this.shields = shields;
		// The new zones are placed at the ship at once, before its next move.
		moved();
	}

	public final void setStrike(boolean strike) {
		this.strike = strike;
	}

	boolean chases() {
		return this.strike;
	}

	void moved() {
		for (int i = 0; i < this.shields.length; i++) {
			this.shields[i].setPosition(this.x, this.y, this.z);
		}
	}

	/** Tests the point in the ship's own axes against its zones. */
	boolean isHit(int px, int py, int pz) {
		// Builds the ship's own axes in 4096 fixed point: right is world up crossed with forward,
		// and up is forward crossed with right.
		Vector3 forward = new Vector3(this.heading);
		Vector3 right = new Vector3(0, 4096, 0).cross(forward, new Vector3());
		right.normalize();
		Vector3 up = forward.cross(right, new Vector3());
		long dx = px - this.x;
		long dy = py - this.y;
		long dz = pz - this.z;
		// Each offset is projected on one axis; >> 12 takes out the 4096 scale of the axis
		// vectors.
		int lx = (int) ((dx * right.x + dy * right.y + dz * right.z) >> 12);
		int ly = (int) ((dx * up.x + dy * up.y + dz * up.z) >> 12);
		int lz = (int) ((dx * forward.x + dy * forward.y + dz * forward.z) >> 12);
		for (int i = 0; i < this.shields.length; i++) {
			// The zones sit at the ship's position (moved), so the local offset is added back to
			// it.
			if (this.shields[i].contains(this.x + lx, this.y + ly, this.z + lz)) {
				return true;
			}
		}
		// A point outside every zone still gets the plain radius test.
		return super.isHit(px, py, pz);
	}
}
