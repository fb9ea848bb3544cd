/**
 * A maze grid cell with coordinates, a visited flag and four wall flags, where 1 means the wall
 * stands. Judging by the neighbour checks, index 0 faces x-1, 1 faces y-1, 2 faces x+1 and 3 faces
 * y+1. chooseDirection reads the shared GameState.cells grid and records a pair of adjacent sides
 * in fromWall and toWall.
 */
public final class MazeCell {

   int x = 0;
   int y = 0;
   boolean visited = false;
   boolean done;
   int fromWall;
   int toWall;
   /**
    * Every cell starts with all four walls standing.
    */
   int walls[] = new int[]{1, 1, 1, 1};

   public final void chooseDirection() {
      // Marks sides whose neighbouring cell still has the facing wall
      int[] walledNeighbours = new int[]{0, 0, 0, 0};
      if(this.x > 0 && GameState.cells[this.x - 1][this.y].walls[2] == 1) {
         walledNeighbours[0] = 1;
      }
      if(this.x < GameState.gridCols - 1  && GameState.cells[this.x + 1][this.y].walls[0] == 1) {
         walledNeighbours[2] = 1;
      }
      if(this.y > 0  && GameState.cells[this.x][this.y - 1].walls[3] == 1) {
         walledNeighbours[1] = 1;
      }
      if(this.y < GameState.gridRows - 1 &&  GameState.cells[this.x][this.y + 1].walls[1] == 1) {
         walledNeighbours[3] = 1;
      }
      // Takes the first standing wall i whose next or previous side is open here and has no facing
      // wall next door. For example, walls {1,0,1,1} with no walled neighbours gives fromWall 0
      // and toWall 1. If nothing matches, done, fromWall and toWall keep their old values.
      for(int i = 0; i <= 3; ++i) {
         if(this.walls[i] == 1) {
            if(this.walls[(i + 1) % 4] == 0 && walledNeighbours[(i + 1) % 4] == 0) {
               this.fromWall = i;
               this.toWall = (i + 1) % 4;
               this.done = true;
               return;
            }

            if(this.walls[(i + 3) % 4] == 0 && walledNeighbours[(i + 3) % 4] == 0) {
               this.fromWall = i;
               this.toWall = (i + 3) % 4;
               this.done = true;
               return;
            }
         }
      }

   }
}
