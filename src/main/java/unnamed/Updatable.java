package unnamed;

public interface Updatable
{
	public Sprite2 getSprite();

	public int getWidth();

	public int getHeight();
}
