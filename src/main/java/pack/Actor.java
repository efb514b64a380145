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

    public final void configure(int x,int y, int width,int height,
    int dx, int dy, boolean visible,float scale){
        this.x=x;
        this.y=y;
        this.width=width;
        this.height=height;
        this.dx=dx;
        this.dy=dy;
        this.visible=visible;
        this.scale=scale;
    }

}
