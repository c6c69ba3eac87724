/**
 * Actor is an Entity with a sprite sheet and animation counters. attach() sizes its box from the
 * sprite and picks a starting state. With positive lifeTicks it starts at frame 0 with animTime
 * 12. Otherwise it starts on the sheet's first sequence frame. getHitX and getHitY offset the
 * position by the sprite origin, measuring from the right edge when mirrored.
 */
public final class Actor extends Entity
{
	public SpriteSheet sprite;
	public int animTime;
	public int frameTimer;
	public boolean mirrored;
	public int frameIndex;
	public int elapsed;
	public int lifeTicks;
	public int phase;
	public int phaseCount;

	public int getHitX()
	{
		if(this.mirrored)
		{
			return this.right - this.sprite.originX;
		}
		else
		{
			return this.x + this.sprite.originX;
		}
	}

	public int getHitY()
	{
		return this.y - this.sprite.originY;
	}

	public void attach(Entity other)
	{
		if(this.sprite == null)
		{
			state = 0;
		}
		else
		{
			this.right = x + sprite.width;
			this.bottom = y - this.sprite.height;
			this.elapsed = 0;
			this.frameTimer = 0;
			if(this.lifeTicks > 0)
			{
				// x + right is twice the box centre, so this compares centres without halving:
				// mirrored is true when other's centre lies left of this actor's centre.
				this.mirrored = other.x + other.right < this.x + this.right;
				this.frameIndex = 0;
				this.animTime = 12;
				// Starts in state 0 when already overlapping other, otherwise in state 2.
				state = (byte)(Game.collides(other, this) ? 0 : 2);
			}
			else
			{
				state = 0;
				this.frameIndex = this.sprite.frameSequence[0];
				this.animTime = 0;
			}
		}
	}

	public void updatePosition()
	{
		this.right = this.x + this.sprite.width;
		this.bottom = this.y - this.sprite.height;
	}
}
