package object.p2pipcam.adapter;

/**
 * Told which entry of a list was tapped, by its index and its text.
 */
public interface AdapterItemClick {
    void itemClick(int index, String text);
}
