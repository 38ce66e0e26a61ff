package app.db;

import a1.a_2;

public final class Dimensions extends a_2 {
   public final int mode;

   /**
    * Passes (6, 7) even though mode is 0; new Dimensions(0) passes (3, 4).
    */
   public Dimensions() {
      super(6, 7);
      this.mode = 0;
   }

   public Dimensions(int mode) {
      // mode 2 passes (4, 5), mode 3 passes (5, 6), any other mode (3, 4)
      super(mode == 2 ? 4 : (mode == 3 ? 5 : 3), mode == 2 ? 5 : (mode == 3 ? 6 : 4));
      this.mode = mode;
   }
}
