// Stand-in for the B4X date utilities code module: the project only names the type and runs its
// process globals, which hold nothing here.
package b4a.example;

public class dateutils {
    public static String _process_globals() throws Exception {
        return "";
    }
}
