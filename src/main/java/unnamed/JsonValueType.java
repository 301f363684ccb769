package unnamed;

/**
 * Tags a PreferenceCache value as JSON text.
 */
public class JsonValueType {
}
