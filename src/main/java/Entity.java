// A box in the world: x to right across; y is the feet line and bottom the head line above it
public class Entity
{
	public int x;
	public int y;
	public int right;
	public int bottom;
	public byte state;
}
