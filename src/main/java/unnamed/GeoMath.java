/*
 * Static spherical-geometry helpers on angles in radians: haversine terms, Mercator latitude
 * conversion, and clamping or wrapping values into ranges.
 */
package unnamed;

/**
 * Static helpers for spherical geometry calculations.
 */
class GeoMath {
  static final double EARTH_RADIUS = 6371009.0;

  static double haversineAngle(double x) {
    return Math.asin(Math.sqrt(x)) * 2.0;
  }

  static double haversin(double x) {
    x = Math.sin(x * 0.5);
    return x * x;
  }

  static double haversineDistance(double lat1, double lat2, double dLng) {
    return GeoMath.haversin(lat1 - lat2) + GeoMath.haversin(dLng) * Math.cos(lat1) * Math.cos(lat2);
  }

  static double halfSquareRatio(double x) {
    return x * x / (Math.sqrt(1.0 - x * x) + 1.0) * 0.5;
  }

  static double mercatorYToLatitude(double y) {
    // Subtracting π/2 turns the Mercator y back into a latitude.
    return Math.atan(Math.exp(y)) * 2.0 - 1.5707963267948966;
  }

  static double latitudeToMercatorY(double lat) {
    return Math.log(Math.tan(lat * 0.5 + 0.7853981633974483));
  }

  static double chordAngle(double x) {
    return Math.sqrt((1.0 - x) * x) * 2.0;
  }

  static double chordAngleDifference(double first, double second) {
    double sqrtFirst = Math.sqrt((1.0 - first) * first);
    double sqrtSecond = Math.sqrt((1.0 - second) * second);
    return (sqrtFirst + sqrtSecond - (sqrtSecond * first + sqrtFirst * second) * 2.0) * 2.0;
  }

  /**
   * Wraps x into [min, max): x=190 in [-180, 180) gives positiveModulo(370, 360) + (-180) = -170.
   */
  static double wrapIntoRange(double x, double min, double max) {
    return x >= min && x < max ? x : GeoMath.positiveModulo(x - min, max - min) + min;
  }

  static double clampValue(double x, double low, double high) {
    if (x < low) {
      return low;
    }
    if (x > high) return high;
    return x;
  }

  /**
   * Java's % keeps the sign of x, so adding m and taking % again gives [0, m): (-10 % 360 + 360) %
   * 360 = 350.
   */
  static double positiveModulo(double x, double m) {
    return (x % m + m) % m;
  }
}
