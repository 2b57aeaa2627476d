package unnamed;

/**
 * Keeps the first three entries of an x80 array; the array needs at least three elements, or the
 * constructor throws ArrayIndexOutOfBoundsException.
 */
public final class TriplePoints {

    private final x80 first;
    private final x80 second;
    private final x80 third;

    public TriplePoints(x80[] points) {
        first = points[0];
        second = points[1];
        third = points[2];
    }

    public x80 getFirst() {
        return first;
    }

    public x80 getSecond() {
        return second;
    }

    public x80 getThird() {
        return third;
    }
}
