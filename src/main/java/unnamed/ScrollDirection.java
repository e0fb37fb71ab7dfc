/*
 * Plain enum with four scroll-direction constants and no fields or methods.
 */
package unnamed;

public enum ScrollDirection {
    R2L, L2R, T2B, B2T
}
