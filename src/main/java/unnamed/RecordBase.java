package unnamed;

/**
 * Base of the records the company API returns; it adds no fields of its own.
 */
public class RecordBase {
}
