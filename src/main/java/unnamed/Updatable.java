/*
 * Exposes a sprite and its x and y position.
 */
package unnamed;

public interface Updatable
{
	public Sprite2 getSprite();

	public int getX();

	public int getY();
}
