package com.peltafen.sdriver.search;

/**
 * Chieu tim kiem
 */
public enum SearchDirection {
  /**
   * Sent as a Serializable intent extra, so both ends need the same constants.
   */
  FROM,
  TO;
}
