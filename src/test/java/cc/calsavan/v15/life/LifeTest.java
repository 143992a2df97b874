/*
 * Checks LifeConfig's rule tables and that a Life window opens at the board size and draws live
 * cells.
 */
package cc.calsavan.v15.life;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;

import org.junit.Test;

public class LifeTest {

   @Test
   public void ruleStrings() {
      LifeConfig LC = new LifeConfig();
      for (int n=0; n<9; n++) {
         // The defaults are the standard rule: survive with 2 or 3 neighbours, be born with
         // exactly 3.
         assertEquals("live " + n, n == 2 || n == 3, LC.Live[n]);
         assertEquals("spawn " + n, n == 3, LC.Spawn[n]);
      }
      // Clearing the tables first proves the true entries below come from resolveString, with
      // survive counts before the slash and birth counts after.
      LC.Live = new boolean[9];
      LC.Spawn = new boolean[9];
      LC.resolveString("1357/1357");
      for (int n=0; n<9; n++) {
         assertEquals("live " + n, n % 2 == 1, LC.Live[n]);
         assertEquals("spawn " + n, n % 2 == 1, LC.Spawn[n]);
      }
   }

   @Test(timeout = 60000)
   public void windowOpensAtBoardSizeAndShowsLiveCells() throws Exception {
      final LifeConfig LC = new LifeConfig();
      LC.XCells = 40;
      LC.YCells = 30;
      LC.DispSize = 3;
      LC.MinFrameTime = 10;
      Thread T = new Thread() {
         // The constructor runs on its own daemon thread so the test can poll the window and the
         // JVM can still exit afterwards.
         public void run() { new Life(LC); }
      };
      T.setDaemon(true);
      T.start();

      Life.BoardPanel Pan = null;
      // Polls until a showing frame titled Life appears, taking its content pane's first component
      // as the board panel.
      while (Pan == null) {
         Thread.sleep(50);
         for (Frame F : Frame.getFrames()) {
            if (F.isShowing() && "Life".equals(F.getTitle())) {
               Component C = ((javax.swing.JFrame) F).getContentPane().getComponent(0);
               Pan = (Life.BoardPanel) C;
            }
         }
      }
      // Panel size is cells times DispSize: 40 by 3 gives 120, 30 by 3 gives 90.
      assertEquals(40*3, Pan.getWidth());
      assertEquals(30*3, Pan.getHeight());

      int Blue = Color.BLUE.getRGB();
      boolean Live = false;
      // Polls the panel image until any pixel is blue, which is the colour live cells are drawn
      // in; the test timeout bounds this loop.
      while (!Live) {
         Thread.sleep(50);
         for (int x=0; x<Pan.Img.getWidth(); x++)
            for (int y=0; y<Pan.Img.getHeight(); y++)
               if (Pan.Img.getRGB(x, y) == Blue) Live = true;
      }
   }
}
