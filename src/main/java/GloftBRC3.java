/*
 * Entry point that creates a single GameState canvas on first start, gives it a link back to this
 * midlet, runs it on its own thread and makes it the current display. Start and pause calls are
 * passed on to the canvas as showNotify and hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftBRC3 extends MIDlet {
   private static String trace = "";
   private static Display display = null;
   static GloftBRC3 instance;
   static GameState gameCanvas = null;

   public GloftBRC3() {
      instance = this;
   }

   public final void startApp() {
      trace = trace + " sA,";
      System.out.println("HI.. I am startApp");
      if(display == null) {
         display = Display.getDisplay(this);
      }

      if(gameCanvas == null) {
         gameCanvas = new GameState();
         GameState.midlet = this;
         (new Thread(gameCanvas)).start();
      }

      display.setCurrent(gameCanvas);
      // showNotify is called here unless the canvas's running flag is set, and the flag is then
      // cleared so the next start calls it again.
      if(!gameCanvas.running) {
         gameCanvas.showNotify();
      }

      gameCanvas.running = false;
   }

   public final void pauseApp() {
      trace = trace + " pA,";
      // Same pattern as startApp: hideNotify is skipped once when the hidden flag is set, and the
      // flag is then cleared.
      if(!gameCanvas.hidden) {
         gameCanvas.hideNotify();
      }

      gameCanvas.hidden = false;
   }

   public final void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }
}
