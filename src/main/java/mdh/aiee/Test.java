package mdh.aiee;

/**
 * Marker interface.
 */
public interface Test {

}
