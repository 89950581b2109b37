package raj.model;

/**
 * Freight attached to a customer (Cliente.frete, null until a freight is chosen). No code reads
 * anything from it yet.
 */
public class Frete {
}
