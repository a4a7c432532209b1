package unnamed;

/**
 * Marker of the model side of a contract.
 */
public interface BaseModel {
}
