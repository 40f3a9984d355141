/**
 * Wraps its own copy of an actor so it can switch animations and test that actor's collision box,
 * shifted by offsetX and offsetY, against a sprite's rectangle.
 */
public final class Sprite2
{

    public Sprite2(Actor source, int i)
    {
        actor = new Actor(source);
        actor.setPosition(0, 0);
        actor.setAnimation(i);
        actor.setFrame(0);
        width = actor.getCollisionWidth(0);
        actor.getCollisionHeight(0);
        visible = true;
    }

    public final void setAnimation(int i)
    {
        // Only a real change resets the frame, so repeated calls do not restart the animation.
        if(actor.animation != i)
        {
            actor.setAnimation(i);
            actor.setFrame(0);
        }
    }

    public final boolean collides(int i, int j, Sprite sprite, int k)
    { 
    	try {
			int boxX = actor.getCollisionX(k);
			int boxY = actor.getCollisionY(k);
			int boxWidth = actor.getCollisionWidth(k);
			int boxHeight = actor.getCollisionHeight(k);
			if(!visible)
			    return false;
			// Strict comparisons mean boxes that only touch at an edge do not collide, and any
			// exception while reading box k gives false.
			return boxX + offsetX < i + sprite.width && boxX + boxWidth + offsetX > i && boxY + offsetY < j + sprite.height && boxY + boxHeight + offsetY > j;
		} catch (Exception e) {
			return false;
		}
    }

    int offsetX;
    int offsetY;
    int width;
    boolean visible;
    Actor actor;
}
