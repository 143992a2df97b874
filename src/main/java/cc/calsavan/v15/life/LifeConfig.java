package cc.calsavan.v15.life;

public class LifeConfig {
   int      XCells = 200;
   int      YCells = 200;
   int      DispSize = 5;
   boolean[] Live = new boolean[9];
   boolean[] Spawn = new boolean[9];
   long     MinFrameTime = 100; //This is the minimum frame time, in ms. Set to 0 to disable.
   double   SpawnPercent = 0.05; //this is a number from 0 to 1, denoting chance of spawn for each cell when a spawn occurs.
   double   StateCheckPercent = 0.1; //this determines how often the state is checked to see if it has been seen before.
   int      MaxRecentStates = 1000; //# of states to store to check for loops.
   
   public LifeConfig() {
      //Various config goes here:
      
      String Def = "23/3"; //This is the standard classic default state.
      resolveString(Def);
   }
   
   /**
    * Digits before the slash are survival counts, digits after are birth counts: "23/3" survives
    * on 2 or 3, births on 3. Digits must be 0 to 8.
    */
   void resolveString(String Def) {
      boolean BeforeSlash = true;
      for (int i=0; i<Def.length(); i++) {
         char c = Def.charAt(i);
         if (c=='/') {
            BeforeSlash = false;
            continue;
         }
         int n = c-'0';
         if (BeforeSlash == true) Live[n] = true;
         else Spawn[n] = true;
      }
   }
}
