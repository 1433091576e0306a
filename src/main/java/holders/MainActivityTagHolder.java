package holders;

/** Type of MainActivity.sharedClient; nothing reads a member of it. */
public class MainActivityTagHolder {
}
