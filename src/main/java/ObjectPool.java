/*
 * Keeps a fixed set of SpriteActor objects that are made up front and moved between an available
 * list and an in-use list, so sprites are reused instead of allocated. obtain configures a sprite
 * and makes it active. update ticks every active sprite and then returns those that are finished,
 * by their release rule or by no longer moving. refresh draws the active sprites.
 */
import java.util.Vector;

public final class ObjectPool {

   public Vector available;
   public Vector inUse;
   private int mode;
   private int capacity;
   private int releaseRule;

   public ObjectPool(int mode, int capacity, int releaseRule) {
      this.mode = mode;
      this.capacity = capacity;
      this.releaseRule = releaseRule;
      this.createObjects();
   }

   private void createObjects() {
      this.available = new Vector(this.capacity);
      this.inUse = new Vector(this.capacity);

      for(int i = 0; i < this.capacity; ++i) {
         SpriteActor sprite = new SpriteActor();
         this.available.addElement(sprite);
      }

   }

   /**
    * Takes the front idle sprite, so the available list must not be empty, since elementAt(0)
    * throws otherwise. reset runs before the pool's mode and rule are applied, and configure comes
    * last.
    */
   public final SpriteActor obtain(int x, int y, int targetX, int targetY) {
      SpriteActor sprite = (SpriteActor)this.available.elementAt(0);
      this.available.removeElementAt(0);
      this.inUse.addElement(sprite);
      sprite.reset();
      sprite.mode = this.mode;
      sprite.moving = true;
      sprite.releaseRule = this.releaseRule;
      sprite.configure(this.mode, x, y, targetX, targetY);
      return sprite;
   }

   /**
    * Finds the sprite by equals and ignores one that is not in use. While idle, the sprite is
    * marked as moving again.
    */
   private void release(SpriteActor sprite) {
      for(int i = 0; i < this.inUse.size(); ++i) {
         SpriteActor candidate;
         if ((candidate = (SpriteActor)this.inUse.elementAt(i)).equals(sprite)) {
            this.available.addElement(sprite);
            candidate.moving = true;
            this.inUse.removeElementAt(i);
            return;
         }
      }

   }

   public final void releaseAll() {
      // Goes backwards so that each removal leaves the unvisited lower indices in place.
      for(int i = this.inUse.size() - 1; i >= 0; --i) {
         this.release((SpriteActor)this.inUse.elementAt(i));
      }

   }

   public final void update() {
      // Every active sprite ticks once before any of them is returned, including the ones returned
      // in this same update.
      for(int i = 0; i < this.inUse.size(); ++i) {         
         ((SpriteActor)this.inUse.elementAt(i)).tick();
      }
      // Walk backwards so released sprites do not shift the remaining indices
      for(int i = this.inUse.size() - 1; i >= 0; --i) {
         SpriteActor sprite = (SpriteActor)this.inUse.elementAt(i);

         // With releaseRule 1, a sprite goes back once its animation finishes; with 2, once it
         // reaches its end slot.
         if(sprite.releaseRule == 1 && sprite.isAnimationDone()) {
            this.release(sprite);
         }
         if(sprite.releaseRule == 2 && sprite.direction != 0 && sprite.stepIndex == sprite.phase && sprite.timer == sprite.slotIndex) {
            this.release(sprite);
         }
         // A sprite can meet more than one condition; a second release call finds it gone from
         // inUse and does nothing.
         if(!sprite.moving) {
            this.release(sprite);
         }
      }

   }

   public final SpriteActor getActive(int index) {
      // An index past the end gives null, while a negative index still throws.
      return index >= this.inUse.size() ? null : (SpriteActor)this.inUse.elementAt(index);
   }

   public final void refresh() {
      // Drawn in the order the sprites were obtained.
      for(int i = 0; i < this.inUse.size(); ++i) {
         ((SpriteActor)this.inUse.elementAt(i)).draw();
      }

   }

   // Screen 22's render names the group's target actor; no screen of the game shows a change for it.
   public final void setTarget(int index) {
   }
}
