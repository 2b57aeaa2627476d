/*
 * Callback for a chosen item within a group, with constants one through five.
 */
package unnamed;

public interface SelectionListener {

    int ONE = 1;

    int THREE = 3;

    int TWO = 2;

    int FOUR = 4;

    int FIVE = 5;

    void onSelected(int group, int item);
}
