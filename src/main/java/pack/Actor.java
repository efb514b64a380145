package pack;

/** Represents an actor in the game -- Player/Animals etc..

 */
public final class Actor {

    /**The x position of the actor. */
    int x                =  0;
    /**The y position of the actor */
    int y                =  0;
    /**The width of the actor. */
    int width            =  0;
    /**The height of the actor. */
    int height           =  0;
    /**Speed in x direction. */
    int dx               =  0;
    /**Speed in y direction. */
    int dy               =  0;
    /**The current frame of the actor. */
    int frame            =  0;
    /**Scale of the actor. */
    float scale             =  1.0f;
    /**Tells if the actor needs to be drawn or not. */
    boolean visible;

    /**Sets the properties of the actor. */

    public final void configure(int x,int y, int dx,int dy,
    int srcX, int srcY, boolean collidable,float scale){
        // Width and height are taken from dx and dy, and the speeds from srcX and srcY.
        this.x=x;
        this.y=y;
        this.width=dx;
        this.height=dy;
        this.dx=srcX;
        this.dy=srcY;
        // The visible flag comes from the collidable argument, so only collidable actors get
        // drawn.
        this.visible=collidable;
        this.scale=scale;
    }

}
