package unnamed;

/**
 * Extra information a trip carries; nothing reads its content yet.
 */
public class ExtraInfo {
}
