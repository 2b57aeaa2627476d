/*
 * Locates a four-cornered code region in a bit matrix and samples it into a regular grid. detect
 * takes the corner points from gridSampler.c() and orders them by how many colour transitions lie
 * along each edge. It then replaces the fourth corner with an estimate, pushes the corners
 * outward, and counts transitions again to choose even grid dimensions. countTransitions, a line
 * walk over image, is the measure every step relies on. The result carries the sampled bits and
 * the four expanded corners.
 */
package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

/**
 * Duyệt dòng và cột để tìm kiếm barcode
 *
 */
public final class Pdf417Detector {

  private final BitMatrix image;
  private final g40 gridSampler ;

  /**
   * @param image BitMatrix bước thực hiện trước đó
   */
  public Pdf417Detector(BitMatrix image) {
    this.image = image;
    this.gridSampler = new g40(image);
  }

  /**
   * Ước lượng góc thứ tư từ ba góc còn lại.
   */
  private ResultPoint estimateFourthCorner(ResultPoint[] p) {
    // Builds two candidates by shifting the old p[3] by a share of edge B→C or edge B→A. Each
    // share is set by the transitions from a probe point near A (for B→C) or near C (for B→A) to
    // D. If only one candidate is inside the image, it is returned; if neither is, null is
    // returned. If both are, the one with more transitions from the two probes wins, and a tie
    // picks the second.
    ResultPoint A = p[0];
    ResultPoint B = p[1];
    ResultPoint C = p[2];
    ResultPoint D = p[3];
    int leftRowTransitions = countTransitions(A, D);
    // Example: 3 transitions give (3+1)<<2 = 16, so the probe lies 1/17 of the way from A toward
    // B.
    ResultPoint top = moveToward(A, B, (countTransitions(B, D) + 1) << 2);
    ResultPoint bottom = moveToward(C, B, (leftRowTransitions + 1) << 2);
    int topColumnTransitions = countTransitions(top, D);
    int rightColumnTransitions = countTransitions(bottom, D);

    float d;
    float e;
    int topColumnTransitions1 = topColumnTransitions + 1;
    int rightColumnTransitions1 = rightColumnTransitions + 1;

    e = D.getX() + (C.getX() - B.getX()) / (topColumnTransitions1);
    d = D.getY() + (C.getY() - B.getY()) / (topColumnTransitions1);
    ResultPoint bottomRightCorner1 = new ResultPoint(e, d);
    e = D.getX() + (A.getX() - B.getX()) / (rightColumnTransitions1);
    d = D.getY() + (A.getY() - B.getY()) / (rightColumnTransitions1);
    ResultPoint bottomRightCorner2 = new ResultPoint(e, d);

    if (!isInside(bottomRightCorner1)) {
      if (isInside(bottomRightCorner2)) {
        return bottomRightCorner2;
      }
      return null;
    } else if (!isInside(bottomRightCorner2)) {
      return bottomRightCorner1;
    }
    if(countTransitions(top, bottomRightCorner1) + countTransitions(bottom, bottomRightCorner1) >
        countTransitions(top, bottomRightCorner2) + countTransitions(bottom, bottomRightCorner2)) {
      return bottomRightCorner1;
    } else {
      return bottomRightCorner2;
    }
  }

  /**
   * Xoay thứ tự 4 góc sao cho cạnh có ít lần chuyển màu nhất nằm giữa phần tử 1 và 2.
   *
   * @param patterns Mảng của bốn đối tượng ResultPoints
   * @return Mảng của bốn đối tượng ResultPoints đã xoay thứ tự
   */
  private ResultPoint[] orderCorners(ResultPoint[] patterns) {
    // The names reflect input positions, not checked geometry; each test uses strict >, so a tie
    // keeps the earlier rotation.
    ResultPoint bottomLeft = patterns[0];
    ResultPoint bottomRight = patterns[1];
    ResultPoint topLeft = patterns[3];
    ResultPoint topRight = patterns[2];

    int bottomRight2topRight = countTransitions(bottomLeft, bottomRight);
    int topRight2bottomRight = countTransitions(bottomRight, topLeft);
    int topLeft2topRight = countTransitions(topLeft, topRight);
    int topRight2BottomLeft = countTransitions(topRight, bottomLeft);

    ResultPoint[] result = {topRight, bottomLeft, bottomRight, topLeft};
    int min = bottomRight2topRight;
    if (min > topRight2bottomRight) {
      min = topRight2bottomRight;
      result[0] = bottomLeft;
      result[1] = bottomRight;
      result[2] = topLeft;
      result[3] = topRight;
    }
    if (min > topLeft2topRight) {
      min = topLeft2topRight;
      result[0] = bottomRight;
      result[1] = topLeft;
      result[2] = topRight;
      result[3] = bottomLeft;
    }
    if (min > topRight2BottomLeft) {
      result[0] = topLeft;
      result[1] = topRight;
      result[2] = bottomLeft;
      result[3] = bottomRight;
    }
    return result;
  }

  /**
   * Chọn góc bắt đầu bằng cách so sánh số lần chuyển màu từ hai điểm gần đầu cạnh giữa góc 1 và 2.
   *
   * @param patterns Một mảng của bốn đối tượng ResultPoint
   * @return Cùng mảng đó, giữ nguyên hoặc xoay đi một vị trí
   */
  private ResultPoint[] orderCornersByDistance(ResultPoint[] patterns) {
    ResultPoint a = patterns[0];
    ResultPoint b = patterns[1];
    ResultPoint c = patterns[2];
    ResultPoint d = patterns[3];
    // The probes start 1/(4·av+1) of the way along edge b–c from each end; a tie rotates, and the
    // input array itself is rewritten.
    int av = countTransitions(a, d) + 1;
    ResultPoint l0 = moveToward(b, c, av << 2);
    ResultPoint l1 = moveToward(c, b, av << 2);
    if (countTransitions(l0, a) <
        countTransitions(l1, d)) {
      patterns[0] = a;
      patterns[1] = b;
      patterns[2] = c;
      patterns[3] = d;
    } else {
      patterns[0] = b;
      patterns[1] = c;
      patterns[2] = d;
      patterns[3] = a;
    }
    return patterns;
  }

  private boolean isInside(ResultPoint a) {
    // Accepts x in [0, width) and y in (0, height).
    return  a.getX() >= 0.0f && a.getX() < image.getWidth() &&
        a.getY() > 0.0f && a.getY() < image.getHeight();
  }
  
  /**
   * Moves a point one pixel away from the centre on each axis, and toward positive when a
   * coordinate is equal; for example, centre (10,10) and point (4,12) give (3,13).
   */
  private static ResultPoint extrapolatePoint(ResultPoint point, float centerX, float centerY) {
    float newX = point.getX();
    float newY = point.getY();
    if (point.getX() < centerX) {
      newX -= 1.0f;
    } else {
      newX += 1.0f;
    }
    if (point.getY() < centerY) {
      newY -= 1.0f;
    } else {
      newY += 1.0f;
    }
    return new ResultPoint(newX, newY);
  }

  private static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft,
      ResultPoint bottomLeft, ResultPoint bottomRight, ResultPoint topRight,
      int dimensionX, int dimensionY) {

     // The destination cell centres (0.5,0.5), (dimX-0.5,0.5), (dimX-0.5,dimY-0.5) and
     // (0.5,dimY-0.5) are listed in the same order as the source points topLeft, topRight,
     // bottomRight and bottomLeft.
     PerspectiveTransformFactory transformFactory = PerspectiveTransformFactory.getInstance();
    float dimMinusThreeQuarters = dimensionY - 0.5f;
    float dimMinusThreeQuarters1 = dimensionX - 0.5f;
    return transformFactory.sampleGrid(image, dimensionX, dimensionY,
        0.5f, 0.5f, dimMinusThreeQuarters1, 0.5f, dimMinusThreeQuarters1,
        dimMinusThreeQuarters, 0.5f, dimMinusThreeQuarters, topLeft.getX(),
        topLeft.getY(), topRight.getX(), topRight.getY(), bottomRight.getX(),
        bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY());
  }

  /**
   * Returns a + (b − a)/(e + 1), so e = 0 gives the midpoint, and a (0,0), b (17,34), e 16 give
   * (1,2); float division keeps fractional positions.
   */
  private static ResultPoint moveToward(ResultPoint a, ResultPoint b, int e) {
    return new ResultPoint(a.getX() + (b.getX() - a.getX()) / (e + 1),
                           a.getY() + (b.getY() - a.getY()) / (e + 1));
  }

  private ResultPoint[] expandCorners(ResultPoint[] p) {
    // Counts transitions from two probe points to p[3] and rounds each count plus one up to an
    // even number. Every corner is pushed one pixel outward from the centroid, then moved toward
    // its neighbour on one edge and then toward its neighbour on the other. Example: 7 transitions
    // become 8, the shift is 32, and each move covers 1/33 of the gap.
    ResultPoint bottomLeft = p[0];
    ResultPoint bottomRight = p[1];
    ResultPoint topRight = p[2];
    ResultPoint topLeft = p[3];
    int dimension = countTransitions(bottomLeft, topLeft) + 1;
    ResultPoint top = moveToward(bottomLeft, bottomRight, (countTransitions(topRight, topLeft) + 1) << 2);
    ResultPoint left = moveToward(topRight, bottomRight, dimension << 2);

    int bottomLeft2bottomRight = countTransitions(top, topLeft);
    int bottomRight2right = countTransitions(left, topLeft);

    bottomLeft2bottomRight++;
    bottomRight2right++;

    if ((bottomLeft2bottomRight & 0x01) == 1) {
      bottomLeft2bottomRight += 1;
    }
    if ((bottomRight2right & 0x01) == 1) {
      bottomRight2right += 1;
    }

    float centerX = (bottomLeft.getX() + bottomRight.getX() + topRight.getX() + topLeft.getX()) / 4.0f;
    float centerY = (bottomLeft.getY() + bottomRight.getY() + topRight.getY() + topLeft.getY()) / 4.0f;
    final ResultPoint newBottomLeft = extrapolatePoint(bottomLeft, centerX, centerY);
    final ResultPoint newBottomRight = extrapolatePoint(bottomRight, centerX, centerY);
    final ResultPoint newTopRight = extrapolatePoint(topRight, centerX, centerY);
    final ResultPoint newTopLeft = extrapolatePoint(topLeft, centerX, centerY);

    return new ResultPoint[]{moveToward(moveToward(newBottomLeft, newBottomRight, bottomRight2right << 2),
            newTopLeft, bottomLeft2bottomRight << 2),
        moveToward(moveToward(newBottomRight, newBottomLeft, bottomRight2right << 2),
            newTopRight, bottomLeft2bottomRight << 2),
        moveToward(moveToward(newTopRight, newTopLeft, bottomRight2right << 2),
            newBottomRight, bottomLeft2bottomRight << 2),
        moveToward(moveToward(newTopLeft, newTopRight, bottomRight2right << 2),
            newBottomLeft, bottomLeft2bottomRight << 2)};
  }

  /**
   * Đếm số lần chuyển đổi màu từ đen trắng, trắng đen giữa điểm a, b
   * @param a  điểm đầu tiên
   * @param b  điểm thứ hai
   * @return số lần chuyển đổi màu từ đen trắng, trắng đen
   */
  private int countTransitions(ResultPoint a, ResultPoint b) {
    int x0 = (int) a.getX();
    int y0 = (int) a.getY();
    int x1 = (int) b.getX();
    int y1 = (int) b.getY();
    // Bresenham walk: axes are swapped for steep lines so x is the major axis, and image.get
    // receives the coordinates swapped back; the endpoints are truncated to ints.
    int steep = Math.abs(y1 - y0) > Math.abs(x1 - x0) ? 1 : 0;
    if (steep == 1) {
      int temp = x0;
      x0 = y0;
      y0 = temp;

      temp = x1;
      x1 = y1;
      y1 = temp;
    }
    final int dx = Math.abs(x1 - x0);
    final int dy = Math.abs(y1 - y0);
    int error = -dx / 2;
    final int yStep = y0 < y1 ? 1 : -1;
    final int xStep = x0 < x1 ? 1 : -1;
    int transitions = 0;
    // Seeding with the start pixel means the first loop sample never counts, and the loop stops
    // before x1, so points in one column give 0. Example: white, white, black, black and white
    // along the line give 2.
    boolean inBlack = image.get(steep == 1 ? y0 : x0, steep == 1 ? x0 : y0);
    for (int x = x0, y = y0; x != x1; x += xStep) {
      final boolean isBlack = image.get((steep == 1 ? y : x), (steep == 1 ? x : y));
      if (isBlack != inBlack) {
        transitions++;
        inBlack = isBlack;
      }
      error += dy;
      if (error > 0) {
        if (y == y1) {
          break;
        }
        y += yStep;
        error -= dx;
      }
    }
    return transitions;
  }
  /**
   * <p>Tìm vùng mã trong ảnh và lấy mẫu lưới bit của nó.</p>
   *
   * @return {@link DecodeResultBundle} lưới bit và bốn góc của mã trong ảnh
   */
  public DecodeResultBundle detect() throws NotFoundException {
      // Tìm góc và bỏ qua nếu không có
      ResultPoint[] patterns = orderCornersByDistance(orderCorners(gridSampler.c()));
      // The fourth point from orderCornersByDistance is replaced by an estimate, and if no
      // estimate lies inside the image no code is reported.
      patterns[3] = estimateFourthCorner(patterns);
      if (patterns[3] == null) {
       throw NotFoundException.getNotFoundInstance();
      }
      // Mở rộng đường biên
      patterns = expandCorners(patterns);
     ResultPoint bottomLeft = patterns[0];
     ResultPoint bottomRight = patterns[1];
     ResultPoint topRight = patterns[2];
     ResultPoint topLeft = patterns[3];
      int dimension1Down = countTransitions(bottomLeft, topLeft) + 1;
      int dimension2Down = countTransitions(topRight, topLeft) + 1;
      // Làm tròn lên số chẵn
      if ((dimension1Down & 0x01) == 1) {
        ++dimension1Down;
      }
      if ((dimension2Down & 0x01) == 1) {
        ++dimension2Down;
      }
      // Nếu hai chiều gần bằng nhau thì dùng lưới vuông
      if (4 * dimension1Down < 7 * dimension2Down &&
          4 * dimension2Down < 7 * dimension1Down) {
        dimension1Down = Math.max(dimension1Down, dimension2Down);
        dimension2Down = dimension1Down;
      }
      // The arguments are positional. p[0] maps to the first grid cell, p[3] to the far end of
      // that row, p[2] to the opposite corner and p[1] to the start of the last row. This matches
      // dimension1Down, counted along p[0]→p[3], and dimension2Down, counted along p[2]→p[3].
      BitMatrix bits = sampleGrid(image,
          bottomLeft,
          bottomRight,
          topRight,
          topLeft,
          dimension1Down,
          dimension2Down);
      return new DecodeResultBundle(bits, new ResultPoint[]{bottomLeft, bottomRight, topRight, topLeft});
  }
}
