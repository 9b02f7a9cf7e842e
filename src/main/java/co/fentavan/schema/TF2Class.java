package co.fentavan.schema;

/**
 * A TF2 Class type, plus All for items usable by every class
 * Warning: Do not rearrange--uses ordinals
 */
public enum TF2Class {
    /**
     * Ordinal is the class bit, so All is ordinal 9 with bit value 512.
     */
    Scout, Soldier, Pyro, Demoman, Heavy, Engineer, Medic, Sniper, Spy, All
}
