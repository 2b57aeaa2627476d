/*
 * Finds regions in a bit matrix that have the START_PATTERN run sequence on the left and
 * STOP_PATTERN on the right. detect searches the t30 from image.b() and, only if nothing turns up,
 * searches once more on a clone after calling o() on it; the a80 gets whichever matrix was
 * searched last. findCandidates walks down the rows calling findCorners, which uses findSides for
 * each pattern. findSides follows a pattern across rows with scanPattern, and patternVariance
 * accepts or rejects the run widths.
 */
package unnamed;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class BarcodeLocator {

    /**
     * patternVariance thresholds: the average deviation per pixel must stay under 0.42, and no run
     * may be off by more than 0.8 module widths.
     */
    private static final float MAX_AVG_VARIANCE = 0.42F;
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.8F;

    /**
     * Most columns scanPattern backs up from its start while e() is true there.
     */
    private static final int MIN_SKIP = 3;

    /**
     * Row step of the coarse search in findSides, and also the largest drift in columns allowed
     * for either end between consecutive rows.
     */
    private static final int SKIP_STEP = 5;

    /**
     * findSides stops after more than this many consecutive unmatched rows.
     */
    private static final int MAX_SKIP = 25;

    private static final int SKIP_INCREMENT = 5;

    /**
     * Patterns spanning fewer rows than this are dropped.
     */
    private static final int MIN_SIZE = 10;

    // slots of the eight-point result that receive the points found for each pattern
    private static final int[] LEFT_INDEX_MAP = {
            0, 4, 1, 5
    };
    private static final int[] RIGHT_INDEX_MAP = {
            6, 2, 7, 3
    };

    /**
     * Run widths in modules; START_PATTERN sums to 17 and STOP_PATTERN to 18.
     */
    private static final int[] START_PATTERN = {
            8, 1, 1, 1, 1, 1, 1, 3
    };
    private static final int[] STOP_PATTERN = {
            7, 1, 1, 3, 1, 1, 1, 2, 1
    };
    private BarcodeLocator() {
        // can't instantiate
    }

    private static void assignByIndex(ResultPoint[] points, ResultPoint[] newPoints, int[] indexMap) {
        for (int i = 0; i < indexMap.length; i++) {
            points[indexMap[i]] = newPoints[i];
        }
    }

    public static a80 detect(com.google.zxing.c image, Map<DecodeHintType, ?> hints, boolean multi) {
        t30 matrix = image.b();
        List<ResultPoint[]> martcodes = findCandidates(multi, matrix);
        if (martcodes.isEmpty()) {
            matrix = matrix.clone();
            matrix.o();
            martcodes = findCandidates(multi, matrix);
        }
        return new a80(matrix, martcodes);
    }

    private static List<ResultPoint[]> findCandidates(boolean multi, t30 matrix) {
        List<ResultPoint[]> martcodes = new ArrayList<>();
        int y = 0;
        int x = 0;
        boolean foundInRow = false;
        while (y < matrix.h()) {
            ResultPoint[] corners = findCorners(matrix, y, x);
            if (corners[0] == null && corners[3] == null) {
                if (!foundInRow) {
                    // A miss before any candidate in the current band ends the search.
                    break;
                }
                foundInRow = false;
                x = 0;
                // continue below the lowest point found so far
                for (ResultPoint[] prevCorners : martcodes) {
                    // Bottom edges sit in slots 1 and 3; e.g. bottoms at rows 40 and 52 resume the
                    // search at row 57.
                    if (prevCorners[1] != null) {
                        y = (int) Math.max(y, prevCorners[1].getY());
                    }
                    if (prevCorners[3] != null) {
                        y = Math.max(y, (int) prevCorners[3].getY());
                    }
                }
                y += SKIP_INCREMENT;
                continue;
            }
            // we found the start/stop pattern
            martcodes.add(corners);
            if (!multi) {
                break;
            }
            // corners[2] is null only when the stop pattern is missing, and then slot 0 must be
            // set to pass the test above, which means slot 4 is set too.
            if (corners[2] != null) {
                x = (int) corners[2].getX();
                y = (int) corners[2].getY();
            } else {
                x = (int) corners[4].getX();
                y = (int) corners[4].getY();
            }
            foundInRow = true;
        }
        return martcodes;
    }

    /**
     * Looks for the pattern in one row from column s up to w and returns {start column, end
     * column} or null, leaving the run widths in overflow. A pixel whose e() differs from black
     * widens the current run; otherwise the run closes and black flips.
     */
    private static int[] scanPattern(t30 h, int s, int row, int w, boolean black, int[] pattern, int[] overflow) {

        Arrays.fill(overflow, 0, overflow.length, 0);
        int patternStart = s;
        int pixelSkip = 0;
        while (h.e(patternStart, row) && patternStart > 0 && pixelSkip++ < MIN_SKIP) {
            patternStart--;
        }
        int x = patternStart;
        int patternLength = pattern.length;
        int patternIndex = 0;
        for (; x < w; x++) {
            if (h.e(x, row) != black) {
                overflow[patternIndex]++;
            } else {
                if (patternIndex == patternLength - 1) {
                    if (patternVariance(overflow, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                        return new int[]{patternStart, x};
                    }
                    // No match: drop the first two runs and shift the rest left, so the window
                    // slides by one run pair while the open run keeps counting.
                    patternStart += overflow[0] + overflow[1];
                    System.arraycopy(overflow, 2, overflow, 0, patternLength - 2);
                    overflow[patternLength - 2] = 0;
                    overflow[patternLength - 1] = 0;
                    patternIndex--;
                } else {
                    patternIndex++;
                }
                overflow[patternIndex] = 1;
                black = !black;
            }
        }


        if (patternIndex == patternLength - 1) {
            if (patternVariance(overflow, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                return new int[] { patternStart, x - 1 };
            }
        }
        return null;
    }


    /**
     * xStart is a row and yStart a column here; maxTries bounds the rows and maxSkip the columns.
     * Returns {top start, top end, bottom start, bottom end}.
     */
    private static ResultPoint[] findSides(t30 image, int maxTries, int maxSkip, int xStart, int yStart, int[] pattern) {
        ResultPoint[] points = new ResultPoint[4];
        int[] counters = new int[pattern.length];
        boolean found = false;
        for (; xStart < maxTries; xStart += SKIP_STEP) {

            int[] loc = scanPattern(image, yStart, xStart, maxSkip, false, pattern, counters);
            if (loc != null) {

                // move up to the first row that still matches
                while (xStart > 0) {
                    xStart--;
                    int[] newLoc = scanPattern(image, yStart, xStart, maxSkip, false, pattern, counters);
                    if (newLoc != null) {
                        loc = newLoc;
                    } else {
                        // Step back onto the last matching row.
                        xStart++;
                        break;
                    }
                }
                points[0] = new ResultPoint(loc[0], xStart);
                points[1] = new ResultPoint(loc[1], xStart);
                found = true;
                break;
            }
        }

        int x = xStart + 1;

        if (found) {
            int skippedSteps = 0;
            int[] loc = { (int) points[0].getX(), (int) points[1].getX() };
            for (; x < maxTries; x++) {
                // Each later row is scanned from the last start column and kept only if both ends
                // moved by less than SKIP_STEP columns.
                int[] newLoc = scanPattern(image, loc[0], x, maxSkip, false, pattern, counters);
                if (newLoc != null &&
                        Math.abs(loc[0] - newLoc[0]) < SKIP_STEP &&
                        Math.abs(loc[1] - newLoc[1]) < SKIP_STEP) {
                    loc = newLoc;
                    skippedSteps = 0;
                } else {
                    if (skippedSteps > MAX_SKIP) {
                        break;
                    }
                    skippedSteps++;
                }
            }
            // Back up to the last matching row: with the last match at 100 and misses from 101,
            // the loop breaks at 127 with skippedSteps 26, and 127 - 27 = 100.
            x -= skippedSteps + 1;
            points[2] = new ResultPoint(loc[0], x);
            points[3] = new ResultPoint(loc[1], x);
        }

        if (x - xStart < MIN_SIZE) {
            Arrays.fill(points, null);
        }
        return points;
    }

    /**
     * s is the row and y the column to start from; when the start pattern is found, the stop
     * pattern is searched from its top end in slot 4.
     */
    private static ResultPoint[] findCorners(t30 matrix, int s, int y) {
        int w = matrix.h();
        int h = matrix.l();

        ResultPoint[] points = new ResultPoint[8];
        ResultPoint[] startPoints = findSides(matrix, w, h, s, y, START_PATTERN);
        assignByIndex(points, startPoints, LEFT_INDEX_MAP);
        if (points[4] != null) {
            y = (int) points[4].getX();
            s = (int) points[4].getY();
        }
        ResultPoint[] endPoints = findSides(matrix, w, h, s, y, STOP_PATTERN);
        assignByIndex(points, endPoints, RIGHT_INDEX_MAP);

        return points;
    }
    /**
     * Example with START_PATTERN: a total of 34 gives a unit of 2 and a per-run limit of 1.6.
     * Counters {17,2,2,2,2,2,2,5} are off by 1 twice, 2/34 ≈ 0.06 < 0.42, while any run off by 2
     * returns infinity.
     */
    private static float patternVariance(int[] counters, int[] pattern, float overflow) {
        int numCounters = counters.length;
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        float unitBarWidth = (float) total / patternLength;
        overflow *= unitBarWidth;

        float totalVariance = 0.0f;
        for (int x = 0; x < numCounters; x++) {
            int counter = counters[x];
            float scaledPattern = pattern[x] * unitBarWidth;
            float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > overflow) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }

}
