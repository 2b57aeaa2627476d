package unnamed;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.datatransport.Priority;

import java.util.HashMap;

/**
 * A class that converts from {@link Priority} to an internal integer value and back.
 */
public final class PriorityMapping {

  /**
   * The integer values identify priorities outside this class, so changing an existing number
   * changes what stored values mean.
   */
  private static SparseArray<Priority> valueToPriority = new SparseArray<>();

  private static HashMap<Priority, Integer> priorityToValue = new HashMap<>();

  static {
    priorityToValue.put(Priority.DEFAULT, 0);
    priorityToValue.put(Priority.VERY_LOW, 1);
    priorityToValue.put(Priority.HIGHEST, 2);

    for (Priority priority : priorityToValue.keySet()) {
      // HashMap order is not sorted. SparseArray.append still places each key correctly when keys
      // arrive out of order.
      valueToPriority.append(priorityToValue.get(priority), priority);
    }
  }

  /** Gets the internal integer value that identifies the passed in priority. */
  public static int getValue(@NonNull Priority priority) {
    Integer result = priorityToValue.get(priority);
    if (result == null) {
      throw new IllegalStateException(
          "PriorityMapping is missing known Priority value " + priority);
    }
    return result;
  }

  /**
   * Gets the {@link Priority} that maps to the internal integer value representation.
   */
  public static @NonNull Priority getPriority(int value) {
    // For example, 1 maps to VERY_LOW, and 3 has no entry and throws.
    Priority priority = valueToPriority.get(value);
    if (priority == null) {
      throw new IllegalArgumentException(CommonUtils.concatInt("Unknown Priority for value ", value));
    }
    return priority;
  }
}
