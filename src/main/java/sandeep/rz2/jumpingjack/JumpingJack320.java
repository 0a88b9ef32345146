/*
 * MIDlet lifecycle that builds the game canvas once, shows it on each start, calls its hideNotify
 * on pause or destroy, and stops its timer on destroy.
 */
package sandeep.rz2.jumpingjack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JumpingJack320 extends MIDlet
{

    private GameScreen canvas;
    private Display display;
    
    public void startApp() 
    {
        // The null check keeps one canvas across pause and resume.
        if (canvas == null) 
        {
            canvas = new GameScreen(this);
        }
        
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }
    
    public void pauseApp()
    {
        if( canvas != null ){
            canvas.hideNotify();
        }
    }
    
    public void destroyApp(boolean unconditional) 
    {
        if( canvas != null )
        {
            canvas.hideNotify();
            canvas.stopTimer();
        }
    }

    public void vibra(int time)
    {
        // Needs startApp to have run first so that display is set.
        display.vibrate(time);
    }    
}
