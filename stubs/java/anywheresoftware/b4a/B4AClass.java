// Stand-in for the B4A runtime's B4AClass: base of the class modules (ImplB4AClass holds the module's BA).
package anywheresoftware.b4a;

public abstract class B4AClass {
    public abstract static class ImplB4AClass extends B4AClass {
        public BA ba;

        /** The BA of the activity the class works for (the current activity of its process BA), else its own BA. */
        public BA getActivityBA() {
            if (ba == null)
                return null;
            if (ba.activity != null)
                return ba;
            BA pb = ba.processBA != null ? ba.processBA : ba;
            BA a = pb.sharedProcessBA.activityBA == null ? null : pb.sharedProcessBA.activityBA.get();
            return a != null ? a : ba;
        }

        public boolean IsInitialized() {
            return ba != null;
        }
    }
}
