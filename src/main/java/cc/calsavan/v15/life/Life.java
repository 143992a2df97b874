/*
 * Runs a cellular automaton on a wrap-around grid and draws it in a Swing window, inside an
 * endless loop in the constructor. Each generation compares every cell's cached neighbour count
 * with the config's survive and birth tables. Births and deaths are gathered into lists and
 * applied only after the scan, so every decision uses the previous generation. State keeps the
 * board and neighbour counts in step through setCell, and BoardPanel paints an offscreen image one
 * cell at a time. Random cells are added when nothing changes, after a click, or when a sampled
 * board repeats.
 */
package cc.calsavan.v15.life;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Life {
   private static final long serialVersionUID = 1L;
   LifeConfig     LC;
   JFrame         Frame;
   BoardPanel     Pan;
   State          StateA;
   Random         R;
   HashSet<String> RecentStates; //Contains states to check for loops. Automatically turns spawns when loop found.
   
   
   
   public static void main(String[] args) {
      new Life(new LifeConfig());
   }
   
   boolean ClickSpawn = false;
   
   public Life(LifeConfig LC) {
      this.LC = LC;
      R = new Random();
      RecentStates = new HashSet<String>(LC.MaxRecentStates, 0.5F);
      // StateA is built before BoardPanel because the panel's constructor reads StateA.Board.
      StateA  = new State();
      Frame   = new JFrame("Life");
      
      Pan      = new BoardPanel();
      
      Frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      Pan.addMouseListener(new Clicker());
      
      Frame.setContentPane(new JPanel(new GridBagLayout()));
      GridBagConstraints c = new GridBagConstraints();
      c.gridheight = 1;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.insets = new Insets(0,0,0,0);
      c.anchor = GridBagConstraints.WEST;
      Frame.getContentPane().add(Pan, c);
      
      Frame.pack();
      Frame.setVisible(true);
      
      LinkedList<Point> Born = new LinkedList<Point>();
      LinkedList<Point> Dead = new LinkedList<Point>();
      // This loop never exits, so the constructor does not return; the frame's EXIT_ON_CLOSE
      // setting ends the process.
      while (true) {
         long A = System.currentTimeMillis();
         Born.clear();
         Dead.clear();
         for (int i=0; i<LC.XCells; i++) {
            for (int j=0; j<LC.YCells; j++) {
               if (StateA.Board[i][j] == 1) { //Live cell
                  // NCount holds 0 to 8 living neighbours, which indexes the nine-entry Live
                  // table; under the default 23/3 rule a live cell with 2 neighbours stays because
                  // Live[2] is true.
                  if (LC.Live[StateA.NCount[i][j]] == false) { //Kill the cell
                     Dead.add(new Point(i,j));
                  }
               }
               else if (StateA.Board[i][j] == 0) { //Dead cell
                  if (LC.Spawn[StateA.NCount[i][j]] == true) { //Resurrect it!
                     Born.add(new Point(i,j));
                  }
               }
            }
         }
         if (Dead.size()+Born.size() == 0) {
            // Dead is empty in this branch, so replacing Born loses nothing.
            Born = spawn(); //Dead state detected! Spawn in new cells.
         }
         else if (ClickSpawn == true) {
        	 ClickSpawn = false;
        	 Born.addAll(spawn());
         }
         else if (R.nextDouble() <= LC.StateCheckPercent) {
        	 //Check recent states
        	 String S = StateA.toString();
        	 if (RecentStates.contains(S)) {
        		 Born.addAll(spawn());
        		 RecentStates.clear();
        	 }
        	 else {
        		 RecentStates.add(S);
        		 // Once MaxRecentStates strings are held the history is emptied, so a cycle longer
        		 // than that window can go unseen.
        		 if (RecentStates.size() >= LC.MaxRecentStates) {
        			 RecentStates.clear();
        		 }
        	 }
         }
         // Births go before deaths, so a spawned point that is also in Dead ends up dead. A
         // spawned cell that is already alive is a no-op in setCell but is still drawn.
         for (Point P : Born) {
            StateA.setCell(P.x, P.y, 1);
            Pan.updateSpot(P.x, P.y, 1);
         }
         for (Point P : Dead) {
            StateA.setCell(P.x, P.y, 0);
            Pan.updateSpot(P.x, P.y, 0);
         }
         Pan.repaint();
         long B = System.currentTimeMillis();
         // Sleeps out the rest of MinFrameTime; for example, 30 ms of work against the default 100
         // leaves a 70 ms sleep.
         if (B-A < LC.MinFrameTime) {
            long S = (LC.MinFrameTime)-(B-A);
            try {Thread.sleep(S);}
            catch (InterruptedException I) {}
         }
      }
   }
   
   /**
    * Picks each cell independently with probability SpawnPercent, whether alive or dead, giving
    * about 2000 points at the default 0.05 on 200 by 200.
    */
   private LinkedList<Point> spawn() {
	   LinkedList<Point> L = new LinkedList<Point>();
	   for (int i=0; i<LC.XCells; i++) {
		   for (int j=0; j<LC.YCells; j++) {
			   double d = R.nextDouble();
			   if (d <= LC.SpawnPercent) L.add(new Point(i,j));
		   }
	   }
	   return L;
   }
   
   
   //BoardPanel creates the interactive graphics display of the cell board.
   class BoardPanel extends JPanel {
      BufferedImage Img;
      private static final long serialVersionUID = 4816256449493938254L;
      
      BoardPanel() {
         // One DispSize square per cell, so 200 cells of 5 pixels gives a 1000 pixel side.
         Img = new BufferedImage(LC.XCells*LC.DispSize, LC.YCells*LC.DispSize, BufferedImage.TYPE_4BYTE_ABGR);
         Graphics g = Img.getGraphics();
         g.setColor(Color.BLACK);
         g.fillRect(0, 0, LC.XCells*LC.DispSize, LC.YCells*LC.DispSize);
         g.setColor(Color.RED);
         for (int i=0; i<LC.XCells; i++) {
            for (int j=0; j<LC.YCells; j++) {
               if (StateA.Board[i][j] == 1 )
                  g.fillRect(i*LC.DispSize, j*LC.DispSize, LC.DispSize, LC.DispSize);
            }
         }
         repaint();
      }
      
      /**
       * Draws into the image only, and the caller must repaint for the change to show. Being
       * synchronized on the panel keeps paintComponent from reading the image mid-update.
       */
      public synchronized void updateSpot(int x, int y, int State) {
         Rectangle R = new Rectangle(x*LC.DispSize, y*LC.DispSize, LC.DispSize, LC.DispSize);
         Graphics g = Img.getGraphics();
         if (State == 1) g.setColor(Color.BLUE);
         else g.setColor(Color.BLACK);
         g.fillRect(R.x, R.y, R.width, R.height);
         g.dispose();
      }
   
      protected synchronized void paintComponent(Graphics g) {
         Graphics2D g2 = (Graphics2D) g;
         Rectangle R = g.getClip().getBounds();
         // Copies only the clip rectangle, with the same source and destination coordinates, so a
         // partial repaint redraws only that area.
         g2.drawImage(Img, R.x, R.y, R.x+R.width, R.y+R.height, R.x, R.y, R.x+R.width, R.y+R.height, null);
      }
   
      /**
       * Maximum, minimum and preferred sizes all equal the image size, so the layout neither
       * stretches nor shrinks the panel.
       */
      public Dimension getMaximumSize() {
         return getPreferredSize();
      }

      public Dimension getMinimumSize() {
         return getPreferredSize();
      }

      public Dimension getPreferredSize() {
         return new Dimension(LC.XCells*LC.DispSize,LC.YCells*LC.DispSize);
      }
   }
   
   class Clicker implements MouseListener {
      @Override
      public void mouseClicked(MouseEvent arg0) {
    	  // Only sets a flag. The generation loop clears it and adds a spawn on its next pass that
    	  // has changes.
    	  ClickSpawn = true;
      }
      @Override
      public void mousePressed(MouseEvent arg0) {}
      @Override
      public void mouseReleased(MouseEvent arg0) {}
      @Override
      public void mouseEntered(MouseEvent arg0) {}
      @Override
      public void mouseExited(MouseEvent arg0) {}
   }
   
   /**
    * Board holds 0 or 1 per cell, and NCount holds each cell's live neighbours excluding itself.
    * setCell keeps NCount current instead of recounting each generation.
    */
   class State {
      int[][] Board;
      int[][] NCount;
      
      public State() {
         Board  = new int[LC.XCells][LC.YCells];
         NCount = new int[LC.XCells][LC.YCells];
      }
      
      public void setCell(int i, int j, int newValue) {
         // Returning on an unchanged value keeps neighbours from being counted twice.
         if (Board[i][j] == newValue) return;
         int NC = NCount[i][j];
         Board[i][j] = newValue;
         // Walks the wrapped 3 by 3 block; for example, i = 0 on 200 columns touches rows 199, 0
         // and 1. The block includes the cell itself, so its own count is saved first and restored
         // after.
         for (int row = i-1; row<=i+1; row++) {
            int rowA = row;
            if (rowA < 0) rowA += LC.XCells;
            else if (rowA >= LC.XCells) rowA -= LC.XCells;
            for (int col = j-1; col<=j+1; col++) {
               int colA = col;
               if (colA < 0) colA += LC.YCells;
               else if (colA >= LC.YCells) colA -= LC.YCells;
               if (newValue == 0) //Dying
                  NCount[rowA][colA]--;
               else NCount[rowA][colA]++;
            }
         }
         NCount[i][j] = NC;
      }
   
      public String toString() {
         // Room for each row of digits plus its newline, 201 times 200 by default.
         StringBuilder SB = new StringBuilder((LC.XCells+1)*LC.YCells);
         for (int j=0; j<LC.YCells; j++) {
            for (int i=0; i<LC.XCells; i++) {
               SB.append(Board[i][j]);
            }
            SB.append('\n');
         }
         return SB.toString();
      }
   }
}
