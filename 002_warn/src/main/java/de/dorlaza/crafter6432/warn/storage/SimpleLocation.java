package de.dorlaza.crafter6432.warn.storage;

/**
 * A world name and a block position, as a warning stores it. A world starting with "/" marks a
 * warning without a location.
 */
public class SimpleLocation {
	private String world;
	private int x, y, z;

	public SimpleLocation(String world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}
}
